/*
 * Turns a list query into a SPARQL SELECT string and then streams its results from a SPARQL data
 * source. buildQuery runs a chain of SelectBuilder extension functions to build an inner query.
 * The chain adds injected patterns, text search, a geo filter, pre-filters, the base query, the
 * other filters, sorts, and limit and offset. It then cuts the inner projection down to ?id and
 * nests it in an outer SELECT, which the class spec expands into the view's graph pattern.
 * runQuery takes the built string and wraps the data source's streamable select in a result
 * stream.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.core.ConfigProperties
import com.syrolix.sapint.datasources.RemoteSparqlDataSource
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.engines.SimpleQueryProcessor
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.ListQuery
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.geo.GeoFilter
import com.syrolix.sapint.query.geo.PointFilter
import com.syrolix.sapint.query.impl.Filter
import com.syrolix.sapint.query.impl.FilterExists
import com.syrolix.sapint.query.impl.FilterSet
import com.syrolix.sapint.query.impl.FilterValue
import com.syrolix.sapint.query.impl.Limit
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.query.impl.PreFilterValue
import com.syrolix.sapint.query.impl.Sort
import com.syrolix.sapint.query.impl.TextFilter
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStreamSparqlSelect
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.sapint.viewmapping.ViewPath
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.apache.jena.arq.querybuilder.ExprFactory
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.NodeFactory
import org.apache.jena.graph.Triple
import org.apache.jena.query.QueryFactory
import org.apache.jena.query.SortCondition
import org.apache.jena.shared.PrefixMapping
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.expr.ExprList
import org.apache.jena.sparql.syntax.Element
import org.springframework.stereotype.Component

/**
 * Spring creates this as a bean, and configProperties decides whether non-optional bindings are
 * added to the inner query.
 */
@Component
class SparqlListQueryProcessor(val configProperties: ConfigProperties) : SimpleQueryProcessor {

    /**
     * Accepts only list queries aimed at a SparqlSource; buildQuery and runQuery cast to these
     * types on that basis.
     */
    override fun canProcess(call: Call, query: Query): Boolean {
        return query is ListQuery && call.datasource is SparqlSource
    }

    /**
     * Requires a ListQueryImpl whose view and nested view are non-null, a ModelSpec context and a
     * ListEndpointSpec; otherwise a cast or !! throws.
     */
    override fun buildQuery(call: Call, query: Query): String {

        val listQuery = query as ListQueryImpl
        val classSpec = listQuery.view!!.view!!
        val prefixes = listQuery.view!!.prefixes

        val spec = call.endpointSpec as ListEndpointSpec
        // Looks up the endpoint's class in the model; this may be null, and it serves filters on
        // paths that are not projected.
        val sourceClassSpec = (listQuery.view!!.context as ModelSpec).getClassSpec(spec.className)

        val datasource = call.datasource as SparqlSource

        // The endpoint's distinct flag applies only to this inner query.
        val q = SelectBuilder().setDistinct(spec.distinct);

        // Every step mutates the same builder, so WHERE elements appear in this order. Pre-filters
        // come before the base query, while the other filters come after it, once ?id is
        // projected. hasBinding then sees ?id and skips adding a pattern for it.
        val subQuery =
            q.addInjected(listQuery.injected, prefixes)
                .addTextSearch(listQuery.textSearch, spec, prefixes)
                .addGeoFilter(listQuery.geoFilter, classSpec, datasource, prefixes)
                .addPreFilters(listQuery.filters, classSpec, sourceClassSpec)
                .addBaseQuery(listQuery.baseQuery, prefixes)
                .addFilters(listQuery.filters, classSpec, sourceClassSpec)
                .addSorts(listQuery.sorts, classSpec)
                .addLimitAndOffset(listQuery.limitOffset)

        // This is only done when configuration turns it on.
        if (configProperties.checkNonOptionalBindings) {
            classSpec.addNonOptionalToGraphPattern(subQuery)
        }

        // Resets the inner projection to ?id alone, so only ids leave the subquery. Ordering,
        // limit and offset stay inside, so paging selects ids before the view is expanded.
        subQuery.clearVars()

        // The outer query projects ?id with the view's prefixes, and the class spec then adds its
        // pattern in either union style or plain style, as the endpoint asks.
        val outer = SelectBuilder()
            .addPrefixes(prefixes.nsPrefixMap)
            .addVar(NodeFactory.createVariable("id"))
            .addSubQuery(subQuery)

        if (spec.unionStyle) {
            classSpec.addToGraphPatternUnionStyle(outer)
        } else {
            classSpec.addToGraphPattern(outer)
        }


        // The geo fetch is added last, on the outer query after the view pattern.
        outer.addGeoFetch(listQuery.geoFetch, datasource, prefixes)

        return outer.buildString()
    }


    /**
     * Projects ?id and appends the base query text, parsed against the view's prefixes, as one
     * WHERE element.
     */
    fun SelectBuilder.addBaseQuery(query: String, prefixes: PrefixMapping): SelectBuilder {
        this.addVar(NodeFactory.createVariable("id"))
        val element = parseStringToElement(query, prefixes)
        this.whereHandler.clause.addElement(element)
        return this
    }

    /**
     * Each injected string becomes its own WHERE element in list order, and an empty list adds
     * nothing.
     */
    fun SelectBuilder.addInjected(queries: List<String>, prefixes: PrefixMapping): SelectBuilder {
        queries.forEach { q ->
            val element = parseStringToElement(q, prefixes)
            this.whereHandler.clause.addElement(element)
        }
        return this
    }

    /**
     * A null filter leaves the builder unchanged. With filterDistinct the search goes into a
     * SELECT DISTINCT on the search root variable, so repeated matches collapse to one row before
     * joining. Otherwise the search pattern is added straight to this query.
     */
    fun SelectBuilder.addTextSearch(textFilter: TextFilter?, spec: ListEndpointSpec, prefixes: PrefixMapping): SelectBuilder {

        textFilter?.let { t ->
            if (spec.filterDistinct) {
                val prequery = SelectBuilder()
                    .setDistinct(true)
                    .addVar(NodeFactory.createVariable(spec.textSearchRoot))

                val searchSubQuery = prequery.addSearchTriple(t, spec, prefixes)

                this.addSubQuery(searchSubQuery)

            } else {
                this.addSearchTriple(t, spec, prefixes)
            }
        }
        return this
    }

    /**
     * Writes the pattern as text and parses it. propURL is expanded through the prefixes, and
     * cutoff is appended as is, or omitted when null.
     */
    fun makePropertySearchElement(t: TextFilter, spec: ListEndpointSpec, prefixes: PrefixMapping): Element {

        // Escape the search text so it stays inside the single-quoted SPARQL literal
        val search = t.search.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r")
        val sb = StringBuffer()
        sb.append("{ ").append(
            NodeFactory.createVariable(spec.textSearchRoot)
                .toString()
        ).append(" <http://jena.apache.org/text#query> ").append("( <")
            .append(prefixes.expandPrefix(t.propURL)).append("> '").append(search).append("' ")
            .append(t.cutoff ?: "").append(" ) }")
        return QueryFactory.createElement(sb.toString())
    }

    /**
     * With a propURL the property-specific group is added. Otherwise a single triple is added
     * whose object is the search string as a plain literal, binding the search root variable.
     */
    fun SelectBuilder.addSearchTriple(textFilter: TextFilter, spec: ListEndpointSpec, prefixes: PrefixMapping): SelectBuilder {

        if (textFilter.propURL != null) {
            val queryElement = makePropertySearchElement(textFilter, spec, prefixes)
            this.whereHandler.clause.addElement(queryElement)
        } else {
            this.addWhere(
                Triple(
                    NodeFactory.createVariable(spec.textSearchRoot),
                    NodeFactory.createURI("http://jena.apache.org/text#query"),
                    NodeFactory.createLiteral(textFilter.search)
                )
            )
        }
        return this
    }

    /**
     * A null filter is a no-op, and any data source other than RemoteSparqlDataSource raises
     * WebException. The path to bind is added first unless it is "id", which the base query
     * already projects.
     */
    fun SelectBuilder.addGeoFilter(geoFilter: GeoFilter?, classSpec: ClassSpec, datasource: SparqlSource, prefixes: PrefixMapping): SelectBuilder {

        geoFilter?.let { f ->

            if (datasource !is RemoteSparqlDataSource) {
                throw WebException("Geo filters not supported on non remote sparql data sources")
            }

            // Make sure we've bound the variable
            if (f.toBind != "id") {
                val viewPath = ViewPath.fromVariableName(f.toBind)
                classSpec.addViewPathToGraphPattern(viewPath, this)
            }

            // The template is keyed by the filter's simple class name. With a template, the filter
            // renders its own query text, which is parsed as a WHERE element. Without one, only a
            // PointFilter falls back to its own graph pattern, and any other filter type raises
            // WebException.
            if (datasource.postgisSupported.containsKey(f::class.java.simpleName)) {
                val template = datasource.postgisSupported[f::class.java.simpleName]!!
                val queryString = f.postgisQuery(template)
                val element = parseStringToElement(queryString, prefixes)
                this.whereHandler.clause.addElement(element)
            } else {
                if (f is PointFilter) {
                    f.addFilterQueryToGraphPattern(this)
                } else {
                    throw WebException("Data source doesn't support postgis query for PolygonFilter")
                }
            }
        }

        return this
    }

    /**
     * A null Limit adds nothing. When a Limit is present its offset is always set, while a null
     * limit adds no LIMIT.
     */
    fun SelectBuilder.addLimitAndOffset(limitOffset: Limit?): SelectBuilder {
        limitOffset?.let { l ->
            l.limit?.let { l2 ->
                this.setLimit(l2)
            }
            this.setOffset(l.offset)
        }
        return this
    }


    /**
     * Each sort binds its path before ordering on that path's variable. Conditions are appended in
     * collection order, so the first sort is the primary key.
     */
    fun SelectBuilder.addSorts(sorts: Collection<Sort>, classSpec: ClassSpec): SelectBuilder {

        sorts.forEach { s ->
            classSpec.addViewPathToGraphPattern(s.path, this)
            if (s.down) {
                this.addOrderBy(SortCondition(Var.alloc(s.path.asVariableName()), org.apache.jena.query.Query.ORDER_DESCENDING))
            } else {
                this.addOrderBy(SortCondition(Var.alloc(s.path.asVariableName()), org.apache.jena.query.Query.ORDER_ASCENDING))
            }
        }
        return this
    }


    /**
     * Only PreFilterValue entries are used here, and each becomes an equality FILTER.
     */
    fun SelectBuilder.addPreFilters(filters: Collection<Filter>, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        filters.filter { it -> it is PreFilterValue }.forEach { f ->
            this.addPreFilter(f as PreFilterValue, classSpec, sourceClassSpec)
        }

        return this
    }

    /**
     * Remaining entries are dispatched by type, and an entry that is none of the three types is
     * ignored.
     */
    fun SelectBuilder.addFilters(filters: Collection<Filter>, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        filters.filter { it -> it !is PreFilterValue }.forEach { f ->
            if (f is FilterSet) {
                this.addFilterSet(f, classSpec, sourceClassSpec)
            } else if (f is FilterValue) {
                this.addFilterValue(f, classSpec, sourceClassSpec)
            } else if (f is FilterExists) {
                this.addFilterExists(f, classSpec, sourceClassSpec)
            }
        }
        return this
    }

    /**
     * Projected filters resolve their path against the view, others against sourceClassSpec. A
     * path pattern is added only if its variable is not yet projected, and when sourceClassSpec is
     * null no pattern is added, though the FILTER still is. The op supplies a function from
     * variable and value to an expression.
     */
    fun SelectBuilder.addFilterValue(filterValue: FilterValue, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        val viewToUse = if (filterValue.isProjected) classSpec else sourceClassSpec
        if (!this.hasBinding(filterValue.path.asVariableName())) {
            viewToUse?.addViewPathToGraphPattern(filterValue.path, this)
        }
        val op = filterValue.op.asExprBuilder()
        this.addFilter(op(
            NodeFactory.createVariable(filterValue.path.asVariableName()),
            filterValue.value
        ))
        return this
    }

    /**
     * Follows the same binding rule as addFilterValue, but the test is always equality.
     */
    fun SelectBuilder.addPreFilter(filterValue: PreFilterValue, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        val viewToUse = if (filterValue.isProjected) classSpec else sourceClassSpec
        if (!this.hasBinding(filterValue.path.asVariableName())) {
            viewToUse?.addViewPathToGraphPattern(filterValue.path, this)
        }
        val op = ExprFactory()
            .eq(
                NodeFactory.createVariable(filterValue.path.asVariableName()),
                filterValue.value
            )
        this.addFilter(op)
        return this
    }

    /**
     * Builds an IN test over the set, so values a and b give FILTER(?v IN (a, b)), where ?v is the
     * path's variable.
     */
    fun SelectBuilder.addFilterSet(filterSet: FilterSet, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        val viewToUse = if (filterSet.isProjected) classSpec else sourceClassSpec
        if (!this.hasBinding(filterSet.path.asVariableName())) {
            viewToUse?.addViewPathToGraphPattern(filterSet.path, this)
        }
        val exprFactory = ExprFactory()
        val exprList = ExprList()
        filterSet.value.forEach { f ->
            exprList.add(exprFactory.asExpr(f))
        }
        this.addFilter(exprFactory.`in`(NodeFactory.createVariable(filterSet.path.asVariableName()), exprList))
        return this
    }

    /**
     * The path pattern is added without a hasBinding check and with an extra true argument.
     * exists=true gives FILTER(bound(?v)) and exists=false gives FILTER(!bound(?v)).
     */
    fun SelectBuilder.addFilterExists(filterExists: FilterExists, classSpec: ClassSpec, sourceClassSpec: ClassSpec?): SelectBuilder {
        val viewToUse = if (filterExists.isProjected) classSpec else sourceClassSpec
        viewToUse?.addViewPathToGraphPattern(filterExists.path, this, true)
        val exprFactory = ExprFactory()
        val filter = if (filterExists.exists) {
            exprFactory.bound(NodeFactory.createVariable(filterExists.path.asVariableName()))
        } else {
            exprFactory.not(exprFactory.bound(NodeFactory.createVariable(filterExists.path.asVariableName())))
        }
        this.addFilter(filter)
        return this
    }

    /**
     * Drops every projected variable and keeps only ?id.
     */
    fun SelectBuilder.clearVars(): SelectBuilder {
        this.vars.clear()
        this.addVar("?id")
        return this
    }

    /**
     * Checks only the projected variable list, so a variable that is matched in WHERE but not
     * projected counts as unbound.
     */
    fun SelectBuilder.hasBinding(parameter: String): Boolean {
        return this.vars.contains(Var.alloc(parameter))
    }

    /**
     * Logs the whole query at info level, then wraps the data source's streamable select in a
     * result stream tied to the call.
     */
    override fun runQuery(call: Call, query: String): ResultOrStream {
        log.info("Running sparql query:\n${query}")
        val datasource = call.datasource as SparqlSource
        val rs = datasource.streamableSelect(query)
        return ResultStreamSparqlSelect(call, rs)
    }

    /**
     * A single logger is shared by all instances.
     */
    companion object {
        val log: Log = LogFactory.getLog(SparqlListQueryProcessor::class.java)
    }
}
