/*
 * Binds request parameters to a template query: each variable of a TemplateQueryImpl whose name is
 * an available parameter is bound to that parameter read as an RDF node, and the parameter is
 * consumed.
 */
package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.TemplateQueryImpl
import org.springframework.stereotype.Component

@Component
class TemplateBindProcessor: RequestProcessor {

    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        if (query is TemplateQueryImpl) {
            val request = call.request
            // Variables without a matching parameter stay unbound.
            for (variable in query.variables) {
                if (request.hasAvailableParameter(variable)) {
                    val r = request.getAsRDFNode(variable)
                    query.bind(variable, r)
                    request.consume(variable)
                }
            }
        }

        return query
    }
}
