package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query

/**
 * Processes an incoming Request, altering the Query structure
 * as appropriate for the Request parameters.
 */
interface RequestProcessor {

    /** The order in which calls to RequestProcessors should be made */
    fun getOrder(): Int

    /**
     * Returns a Query structure, possibly the one that was
     * passed in, modified by the Request's parameters.
     */
    fun process(call: Call, query: Query): Query

}
