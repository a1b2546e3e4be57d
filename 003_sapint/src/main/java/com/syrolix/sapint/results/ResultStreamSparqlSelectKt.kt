package com.syrolix.sapint.results

/**
 * Rows are grouped into one result by this variable's binding. When it is unbound, each row stands
 * alone.
 */
const val ROOT_VAR = "id"
const val ROOT_LITERAL_VAR = "id_literal"
const val GEOMETRY_VAR = "geometry"
