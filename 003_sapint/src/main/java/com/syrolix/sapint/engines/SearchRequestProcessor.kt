/*
 * Adds a text search to list queries when the request carries an available "search" parameter, the
 * endpoint spec has a text search root, and the datasource is a SparqlSource; in every other case
 * the query comes back unchanged.
 */
package com.syrolix.sapint.engines

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import org.springframework.stereotype.Component

@Component
class SearchRequestProcessor : RequestProcessor {

    val P_SEARCH = "search"

    override fun getOrder() = 50

    override fun process(call: Call, query: Query): Query {
        val spec = call.endpointSpec
        val request = call.request
        val datasource = call.datasource
        if ( spec is ListEndpointSpec && query is ListQueryImpl && request.hasAvailableParameter(P_SEARCH)
                && datasource is SparqlSource
                && spec.textSearchRoot != null) {
            val lucene = request.getAsLuceneQuery(P_SEARCH)
            // Marks the parameter as consumed once it has been read as a Lucene query.
            request.consume(P_SEARCH)
            query.textSearch(lucene)
            return query
        }
        return query
    }
}
