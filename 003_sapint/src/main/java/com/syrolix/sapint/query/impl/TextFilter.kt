package com.syrolix.sapint.query.impl

/**
 * Text search on the search root, on propURL when given, with an optional score cutoff.
 */
data class TextFilter(
    val search: String,
    val propURL: String? = null,
    val cutoff: Int? = null
) {
}
