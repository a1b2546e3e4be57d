/*
 * On time-series endpoints, turns the EARLIEST_FILTER and LATEST_FILTER flag parameters of a list
 * query into filters that require a boolean true at a view path of the same name.
 */
package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.engines.impl.EARLIEST_FILTER
import com.syrolix.sapint.engines.impl.LATEST_FILTER
import com.syrolix.sapint.query.ListQuery
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.requests.Request
import com.syrolix.sapint.viewmapping.ViewPath
import org.apache.jena.rdf.model.ResourceFactory
import org.springframework.stereotype.Component

@Component
class TimeseriesRequestProcessor: RequestProcessor {

    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        if (call.endpointSpec is TimeSeriesEndpointSpec && query is ListQuery) {
            val request = call.request
            // Each flag is checked separately, so a request may set both, and only a flag's
            // presence matters, not its value.
            processFlagFilter(EARLIEST_FILTER, request, query)
            processFlagFilter(LATEST_FILTER, request, query)
        }

        return query
    }

    private fun processFlagFilter(param: String, request: Request, query: ListQuery) {
        if (request.hasAvailableParameter(param)) {
            val path = ViewPath.fromDotted(param)
            query.filter(path, TRUE)
            request.consume(param)
        }
    }

    companion object {
        /**
         * One typed boolean true literal, shared by all instances, is the value every flag filter
         * matches.
         */
        private val TRUE = ResourceFactory.createTypedLiteral(true)
    }
}
