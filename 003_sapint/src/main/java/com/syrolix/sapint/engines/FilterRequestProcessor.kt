package com.syrolix.sapint.engines

import com.syrolix.rdfutil.TypeUtil
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.query.ListQuery
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.viewmapping.PropertySpec
import org.apache.jena.datatypes.TypeMapper
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.ResourceFactory
import org.apache.jena.vocabulary.XSD
import org.springframework.stereotype.Component

/**
 * Filters a list on each parameter, path variables included, that names a filterable property of
 * the view: by name, dotted path or an alias of the endpoint. One value is an EQ filter and several
 * a set.
 */
@Component
class FilterRequestProcessor: RequestProcessor {

    /**
     * After the view is set, and after the processors of parameters with fixed names.
     */
    private val order = 60

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        val spec = call.endpointSpec
        val view = query.view
        if (spec is ListEndpointSpec && query is ListQuery && view != null) {
            val request = call.request
            for (param in request.remainingParameters()) {
                val path = view.pathTo(spec.aliases[param] ?: param) ?: continue
                val prop = view.findEntry(path)
                if (prop == null || !prop.filterable) continue
                val values = request.get(param)!!.map { prop.asValue(it) }
                if (values.size == 1) query.filter(path, values[0]) else query.filter(path, values)
                request.consume(param)
            }
        }
        return query
    }

    /**
     * A resource under the property's valueBase, a literal of its XSD type, or else as the text reads.
     */
    private fun PropertySpec.asValue(value: String): RDFNode = when {
        valueBase != null -> ResourceFactory.createResource(valueBase + value)
        type != null && type.startsWith(XSD.NS) ->
            ResourceFactory.createTypedLiteral(value, TypeMapper.getInstance().getSafeTypeByName(type))
        else -> TypeUtil.asTypedValue(value)
    }
}
