/*
 * Turns a true with-geometry request parameter into a geometry fetch on list or item queries. The
 * request is rejected with a WebException when the datasource is not a RemoteSparqlDataSource,
 * when the query kind is wrong, or when the endpoint spec lacks geoFetchSupported.
 */
package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.datasources.RemoteSparqlDataSource
import com.syrolix.sapint.endpoints.ItemEndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.ItemQuery
import com.syrolix.sapint.query.ListQuery
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ItemQueryImpl
import org.springframework.stereotype.Component

@Component
class GeoFetchRequestProcessor: RequestProcessor {

    private val P_WITH_GEOMETRY = "with-geometry"

    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        val spec = call.endpointSpec
        val source = call.datasource
        val request = call.request

        // Both the presence check and a true value are needed; a parameter given as false skips
        // the whole block and is not consumed.
        if (request.hasAvailableParameter(P_WITH_GEOMETRY) && request.getAsBoolean(P_WITH_GEOMETRY, false)) {
            // Datasource and query kind are checked before endpoint support, so this message is
            // the one reported when both fail.
            if (source !is RemoteSparqlDataSource || (query !is ListQuery && query !is ItemQuery)) {
                throw WebException("Geojson data is only available on list and item queries against a remote sparql datasources")
            }
            if (!spec.geoFetchSupported) {
                throw WebException("Endpoint spec does not support geo fetch queries")
            }
            geoFetch(query, true)
            // Geometry comes from a select, so describe is turned off for this query.
            if (spec is ItemEndpointSpec) {
                (query as ItemQueryImpl).describe = false
            }
            request.consume(P_WITH_GEOMETRY)
        }

        return query
    }

    /**
     * Dispatches on the query kind; a query that is neither a ListQuery nor an ItemQuery is left
     * unchanged.
     */
    fun geoFetch(query: Query, geoFetch: Boolean) {
        if (query is ListQuery) {
            query.geoFetch(geoFetch)
        } else if (query is ItemQuery) {
            query.geoFetch(geoFetch)
        }
    }
}
