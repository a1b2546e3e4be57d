package com.syrolix.sapint.query

import com.syrolix.sapint.viewmapping.ViewSpec

/**
 * Base of item, list and template queries; view may be null.
 */
interface Query {

    /**
     * The view to be used to constrain items and values returned by the query.
     */
    var view: ViewSpec?

}
