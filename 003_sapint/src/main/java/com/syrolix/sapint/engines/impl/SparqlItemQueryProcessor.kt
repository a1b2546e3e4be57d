/*
 * Turns an item request against a SPARQL datasource into a query string and runs it, and
 * canProcess accepts only calls whose datasource is a SparqlSource and whose query is an
 * ItemQuery. buildQuery picks one of three shapes: the endpoint's own query with the view prefixes
 * and an injected ?id binding from bindQuery, a built DESCRIBE, or a built SELECT, each binding
 * ?id to the checked item URI. runQuery repeats buildQuery's describe test so the string reaches
 * describe or streamableSelect to match how it was built.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.ItemEndpointSpec
import com.syrolix.sapint.engines.SimpleQueryProcessor
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.ItemQuery
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ItemQueryImpl
import com.syrolix.sapint.results.RDFResult
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStreamSparqlSelect
import com.syrolix.sapint.util.trimExtension
import org.apache.jena.arq.querybuilder.DescribeBuilder
import org.apache.jena.arq.querybuilder.ExprFactory
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.NodeFactory
import org.apache.jena.rdf.model.ModelFactory
import org.apache.jena.sparql.core.Var
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component

@Component
class SparqlItemQueryProcessor: SimpleQueryProcessor {
    override fun canProcess(call: Call, query: Query) =
        (call.datasource is SparqlSource && query is ItemQuery)

    /**
     * Casts the query and endpoint spec to the item types without checking, so a call that passed
     * canProcess must also carry an ItemEndpointSpec and an ItemQueryImpl.
     */
    override fun buildQuery(call: Call, query: Query): String {
        val itemQuery = query as ItemQueryImpl
        val endpointSpec = call.endpointSpec as ItemEndpointSpec
        // The check runs before any branch, so the custom-query branch is covered too; an item URI
        // containing a space or "<" is rejected with 400 here.
        val trimmedUri = checkIri(itemQuery.uri.trimExtension())
        val queryString = if (endpointSpec.query != null) {
            val sb = StringBuilder()
            call.view?.prefixes?.nsPrefixMap?.forEach {
                // Each view prefix becomes one PREFIX line ahead of the bound query, so a prefix
                // "ex" can be used as ex: in the endpoint's query text.
                sb.append("PREFIX  ${it.key}: <${it.value}>")
                    .appendln()
            }
            sb.append(bindQuery(call))
                .appendln()
            sb.toString()
        } else {
            val datasource = call.datasource as SparqlSource
            // A view is required here; a null view fails with a NullPointerException.
            val viewSpec = itemQuery.view!!
            val classSpec = viewSpec.view
            val prefixes = viewSpec.prefixes
            // DESCRIBE is used only when the endpoint allows it and the query asks for it;
            // runQuery applies the same test, and the two must stay in step.
            if (endpointSpec.isDescribe && itemQuery.describe) {
                val describeBuilder = DescribeBuilder()
                    .addVar(NodeFactory.createVariable("id"))
                    .addBind(
                        ExprFactory.asExpr(NodeFactory.createURI(trimmedUri), prefixes),
                        NodeFactory.createVariable("id")
                    )
                    .addPrefixes(prefixes.nsPrefixMap)
                // Without a class spec the query holds only the ?id binding.
                classSpec?.addToGraphPattern(describeBuilder)
                describeBuilder.buildString()
            } else {
                val selectBuilder = SelectBuilder()
                    .addVar(Var.alloc("id"))
                    .addBind(
                        ExprFactory.asExpr(NodeFactory.createURI(trimmedUri), prefixes),
                        NodeFactory.createVariable("id")
                    )
                    .addPrefixes(prefixes.nsPrefixMap)
                classSpec?.addToGraphPattern(selectBuilder)
                // addGeoFetch is applied only to the SELECT form.
                addGeoFetch(selectBuilder, itemQuery.geoFetch, datasource, prefixes)
                selectBuilder.buildString()
            }
        }
        println(queryString)
        return queryString
    }

    override fun runQuery(call: Call, query: String): ResultOrStream {
        val datasource = call.datasource as SparqlSource
        val endpointSpec = call.endpointSpec as ItemEndpointSpec

        if (endpointSpec.isDescribe && (call.query as ItemQueryImpl).describe) {
            val graph = datasource.describe(query)
            val model = ModelFactory.createModelForGraph(graph)
            // An empty described graph is reported as 404 rather than an empty result.
            if (model.isEmpty) throw WebException("No results found", HttpStatus.NOT_FOUND)
            // The root resource is looked up by the same trimExtension form of the URI that
            // buildQuery bound to ?id.
            val root = model.getResource((call.query as ItemQuery).uri.trimExtension())
            return RDFResult(call, root)
        } else {
            val result = datasource.streamableSelect(query)

            // Only the first item of the select results is returned; none is reported as 404.
            return ResultStreamSparqlSelect(call, result).firstOrNull() ?: throw WebException("No results found", HttpStatus.NOT_FOUND)
        }
    }

    // Accepts only characters permitted inside a SPARQL IRIREF
    private fun checkIri(uri: String): String {
        // Code points at or below the space character, which cover space and the control
        // characters, are rejected together with the listed delimiters.
        if (uri.any { it <= ' ' || it in "<>\"{}|^`\\" }) {
            throw WebException("Invalid item URI", HttpStatus.BAD_REQUEST)
        }
        return uri
    }

    // Binds ?id to the item URI at the start of the endpoint query's WHERE clause
    fun bindQuery(call: Call): String {
        val query = call.endpointSpec.query!!
        // buildQuery has checked this URI.
        val trimmedUri = (call.query as ItemQuery).uri.trimExtension()
        // Splits at the first "{" that opens the WHERE clause, with or without the keyword "WHERE"
        // in any case before it.
        val querySplit = query.split("(\\bWHERE\\s*)?\\{".toRegex(RegexOption.IGNORE_CASE), 2)
        val boundQueryBuilder = StringBuilder()
        boundQueryBuilder.append(querySplit[0])
            .appendln()
        boundQueryBuilder.append("WHERE {")
            .appendln()
        boundQueryBuilder.append("BIND(<${trimmedUri}> AS ?id)")
            .appendln()
        boundQueryBuilder.append(querySplit[1])
            .appendln()
        return boundQueryBuilder.toString()
    }
}
