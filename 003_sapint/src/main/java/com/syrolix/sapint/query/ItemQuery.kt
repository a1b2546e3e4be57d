package com.syrolix.sapint.query

/**
 * Item queries add an item URI and geo fetching to the shared view.
 */
interface ItemQuery : Query {
    val uri: String

    /**
     * Used to request geo-coordinates and any geo-spatial bindings such as distance from a given point.
     */
    fun geoFetch(geoFetch: Boolean)
}
