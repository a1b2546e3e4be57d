package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query

/**
 * Creates the query object for a call.
 */
interface QueryInitializer {
    /**
     * A null result means no query object was created for the call.
     */
    fun initQuery(call: Call): Query?
}
