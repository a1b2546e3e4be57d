package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.results.ResultOrStream

/**
 * Processes a Query object and returns the result data in the form of a Stream.
 */
interface QueryProcessor {

    /**
     * Returns true if this processor can handle the given data view and query type.
     */
    fun canProcess(call: Call, query: Query): Boolean

    /**
     * Returns a result Stream for the given Request
     * with its associated View.
     */
    fun execQuery(call: Call, query: Query): ResultOrStream

}
