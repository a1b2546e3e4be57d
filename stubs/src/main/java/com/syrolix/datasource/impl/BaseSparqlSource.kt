// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
package com.syrolix.datasource.impl

import com.syrolix.datasource.SparqlSource
import org.apache.jena.graph.Graph
import org.apache.jena.graph.GraphUtil
import org.apache.jena.query.QueryExecution
import org.apache.jena.query.ResultSet
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.sparql.graph.GraphFactory

/**
 * The queries of a [SparqlSource], run through the query executions that a subclass makes.
 */
abstract class BaseSparqlSource : SparqlSource {

    /** Runs [action] on an execution of [query], and closes the execution. */
    protected abstract fun <T> exec(query: String, action: (QueryExecution) -> T): T

    override fun ask(query: String): Boolean = exec(query) { it.execAsk() }

    override fun construct(query: String): Graph = exec(query) { it.execConstruct().graph }

    override fun describe(query: String): Graph = exec(query) { it.execDescribe().graph }

    override fun describeAll(vararg queries: String): Graph =
        GraphFactory.createDefaultGraph().also { graph -> queries.forEach { GraphUtil.addInto(graph, describe(it)) } }

    override fun describeEach(vararg queries: String): List<Graph> = queries.map { describe(it) }

    override fun select(query: String): ResultSet = exec(query) { it.execSelect().materialise() }

    @Suppress("UNCHECKED_CAST")
    override fun <T> selectVar(query: String, varName: String, clazz: Class<T>): List<T> =
        select(query).asSequence().mapNotNull { it.get(varName) }.map {
            clazz.cast(if (RDFNode::class.java.isAssignableFrom(clazz)) it.`as`(clazz as Class<RDFNode>) else it.asLiteral().value)
        }.toList()
}
