package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.results.ResultOrStream

/**
 * Helper default implementation of a query processor for cases when
 * we are simply converting a query into a query string.
 * For more complex cases, you may need to
 * implement `QueryProcessor` instead
 */
interface SimpleQueryProcessor : QueryProcessor {

    /** Build a text representation of the query */
    fun buildQuery(call: Call, query: Query): String

    /**
     * Receives the exact text produced by buildQuery for the same call.
     */
    fun runQuery(call: Call, query: String): ResultOrStream

    /**
     * Build and run a query representing the request.
     */
    override fun execQuery(call: Call, query: Query): ResultOrStream {
        // The whole query is rendered to text before anything runs. A failure in building means
        // runQuery is never called.
        val sparql = buildQuery(call, query)
        return runQuery(call, sparql)
    }


}
