/*
 * Runs a call through pluggable steps: the injected initializers build a starting query, the
 * request processors rewrite it in order, and the query processors execute it. getMetadata
 * describes the response from the API properties and the query. execQuery reads call.query rather
 * than calling generateQuery, so the query must already be on the call when execQuery runs.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.sapint.core.APIProperties
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.engines.Engine
import com.syrolix.sapint.engines.QueryInitializer
import com.syrolix.sapint.engines.QueryProcessor
import com.syrolix.sapint.engines.RequestProcessor
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.results.Metadata
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.util.URLBuilder

import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component

@Component
open class BaseEngine(
        val initializers: List<QueryInitializer>,
        val requestProcessors: List<RequestProcessor>,
        val queryProcessors: List<QueryProcessor>
) : Engine {

    /**
     * Tries the initializers in list order and returns the first non-null query, or null when none
     * of them recognises the call.
     */
    fun initQuery(call: Call): Query? {
        for (init in initializers) {
            val query = init.initQuery(call)
            if (query != null) {
                return query
            }
        }
        return null
    }

    /**
     * Processors are applied in ascending getOrder, and each one receives the query returned by
     * the previous one; if initQuery yields null, the !! throws before any processor runs.
     */
    override fun generateQuery(call: Call): Query? =
            requestProcessors.sortedWith(compareBy { it.getOrder() })
                    .fold(initQuery(call)!!) { q, p -> p.process(call, q) }

    override fun execQuery(call: Call): ResultOrStream {
        val q: Query = call.query ?:
                throw WebException(
                        "Could not create query for this call",
                        HttpStatus.INTERNAL_SERVER_ERROR)
        // Every request parameter must have been consumed by earlier steps; any leftovers become a
        // 400 response that lists them.
        if (!call.request.remainingParameters().isEmpty())
            throw WebException("These parameters haven't been recognized: ${call.request.remainingParameters()}", HttpStatus.BAD_REQUEST)
        // Only the first processor whose canProcess accepts the call runs, so list order decides
        // when several could handle it.
        queryProcessors.forEach {
            if (it.canProcess(call, q)) {
                return it.execQuery(call, q)
            }
        }
        throw WebException("No query processors found for query", HttpStatus.INTERNAL_SERVER_ERROR)
    }

    override fun getMetadata(call: Call, skipFormats: List<String>): Metadata? {
        val md = ResultValue.makeNode(call.request.fullURI)
        val apiProperties = call.api.apiProperties
        md.add("publisher", ResultValue.value(apiProperties.publisher))
        md.add("license", ResultValue.value(apiProperties.licenseURI))
        md.add("licenseName", ResultValue.value(apiProperties.licenseName))
        md.add("comment", ResultValue.value(apiProperties.comment))
        md.add("version", ResultValue.value(apiProperties.version))
        for (format in getFormats(call.request.fullURI, skipFormats)) {
            md.add("hasFormat", ResultValue.value(format))
        }

        /* Add basic metadata about a query if it is a list query */
        if (call.query is ListQueryImpl) {
            (call.query as ListQueryImpl).limitOffset.let {
                // Limit is reported only when it is set, and offset only when it is not zero, so a
                // default first page carries no offset entry.
                if (it?.limit != null) {
                    md.add("limit", ResultValue.value(it.limit))
                }
                if (it != null && it.offset != 0) {
                    md.add("offset", ResultValue.value(it.offset))
                }
            }
        }
        return Metadata(md)
    }

    /**
     * Builds one link per key of APIProperties.extensionMap by swapping the extension of the
     * request URI, leaving out any key listed in skipFormats.
     */
    private fun getFormats(requestURI: String, skipFormats: List<String>): List<String> {
        val formats = mutableListOf<String>()
        for (fmt in APIProperties.extensionMap.keys) {
            if (!skipFormats.any { it == fmt }) {
                formats.add(
                        URLBuilder(requestURI).setExtension(fmt).toString())
            }
        }
        return formats
    }
}
