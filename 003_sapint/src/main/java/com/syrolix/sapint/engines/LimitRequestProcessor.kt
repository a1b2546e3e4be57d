/*
 * Sets the page of a list query from the _limit and _offset parameters, then consumes both so that
 * later processors never see them. Queries that are not ListQueryImpl, or endpoints that are not
 * lists, pass through unchanged.
 */
package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.Limit
import com.syrolix.sapint.query.impl.ListQueryImpl
import org.springframework.stereotype.Component

@Component
class LimitRequestProcessor: RequestProcessor {

    val LIMIT = "_limit"
    val OFFSET = "_offset"

    /**
     * Lower than the 60 of FilterRequestProcessor.
     */
    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        val spec = call.endpointSpec
        if (spec is ListEndpointSpec && query is ListQueryImpl) {
            val request = call.request
            val limit = request.getAsInt(LIMIT)
            // The soft limit applies when no _limit is asked; a _limit over the hard limit is a 400.
            if (limit != null && spec.hardLimit != null && limit > spec.hardLimit) {
                throw WebException("$LIMIT may not be over ${spec.hardLimit}")
            }
            // A missing _limit takes softLimit, which may be null for no limit, and a missing
            // _offset takes 0. For example, hardLimit 100 and _limit=150 throws, while
            // _limit=20&_offset=40 gives Limit(20, 40).
            query.limitOffset = Limit(limit ?: spec.softLimit, request.getAsInt(OFFSET) ?: 0)
            request.consume(LIMIT, OFFSET)
        }
        return query
    }
}
