/*
 * Maps each _sort value on a list query to a path in the query's view and adds it as a sort key,
 * in the order the values appear.
 */
package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component

@Component
class SortRequestProcessor: RequestProcessor {

    val SORT = "_sort"

    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {

        if (query is ListQueryImpl) {
            val request = call.request
            if (!request.hasAvailableParameter(SORT)) return query

            // Without a view, _sort is left unconsumed and no sorting is added.
            val viewSpec = query.view ?: return query

            for (sortParam in request.get(SORT) ?: listOf<String>()) {
                val sort: String
                var down = false
                // A leading + or - is stripped and the rest trimmed, with - meaning descending, so
                // "-name" sorts on name descending; a value with no sign is used as is, untrimmed.
                if (sortParam.startsWith("+")) {
                    sort = sortParam.substring(1).trim()
                } else if (sortParam.startsWith("-")) {
                    down = true
                    sort = sortParam.substring(1).trim()
                } else {
                    sort = sortParam
                }
                val path = viewSpec.pathTo(sort)
                if (path != null) {
                    query.sort(path, down)
                    request.consume(SORT)
                } else {
                    // One unrecognised field rejects the whole request with status 422.
                    throw WebException("Did not recognize parameter to sort on => $sort", HttpStatus.UNPROCESSABLE_ENTITY)
                }
            }
        }

        return query
    }

}
