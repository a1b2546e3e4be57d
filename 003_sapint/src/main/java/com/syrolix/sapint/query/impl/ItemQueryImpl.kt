package com.syrolix.sapint.query.impl

import com.syrolix.sapint.query.ItemQuery
import com.syrolix.sapint.viewmapping.ViewSpec

/**
 * Query for the single item at uri; view stays null until set.
 */
class ItemQueryImpl(override val uri: String): ItemQuery {
    override var view: ViewSpec? = null

    override fun geoFetch(geoFetch: Boolean) {
        this.geoFetch = geoFetch
    }
    var geoFetch = false

    /** Turned off for this query alone when the response needs a select rather than a describe. */
    var describe = true
}
