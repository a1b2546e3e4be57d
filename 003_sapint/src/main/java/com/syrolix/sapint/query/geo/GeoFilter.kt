package com.syrolix.sapint.query.geo

/**
 * Designed to facilitate filtering of triples based on their spatial relationship to a set of given points.
 * These will be injected as RDF statements into a query pre-postgres filtering.
 */
interface GeoFilter {
    /**
     * Name of the variable to be bound with the resulting items
     */
    val toBind: String

    /**
     * Returns a String representing a Postgres Query to execute returns a list of URIs that satisfy the geo filter
     * @param queryName: identifier for the query being created
     */
    fun postgisQuery(queryName: String) : String
}
