package com.syrolix.sapint.engines.impl

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.results.GEOMETRY_VAR
import com.syrolix.sapint.results.ROOT_VAR
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.NodeFactory
import org.apache.jena.query.Query
import org.apache.jena.query.QueryFactory
import org.apache.jena.query.Syntax
import org.apache.jena.shared.PrefixMapping
import org.apache.jena.sparql.core.TriplePath
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.path.PathFactory
import org.apache.jena.sparql.syntax.Element

/**
 * GeoSPARQL: an item's geometry carries its shape as a GeoJSON literal.
 */
private const val GEO = "http://www.opengis.net/ont/geosparql#"

/**
 * Parses the body of a group graph pattern, such as `?id a :Station`, with the given prefixes.
 */
fun parseStringToElement(query: String, prefixes: PrefixMapping): Element {
    val q = Query()
    q.setPrefixMapping(prefixes)
    QueryFactory.parse(q, "SELECT * WHERE { $query }", null, Syntax.syntaxARQ)
    return q.queryPattern
}

/**
 * With geoFetch, optionally binds ?geometry to the GeoJSON literal of the ?id item's geometry.
 */
fun SelectBuilder.addGeoFetch(geoFetch: Boolean, datasource: SparqlSource, prefixes: PrefixMapping): SelectBuilder {
    if (geoFetch) {
        val path = PathFactory.pathSeq(
            PathFactory.pathLink(NodeFactory.createURI("${GEO}hasGeometry")),
            PathFactory.pathLink(NodeFactory.createURI("${GEO}asGeoJSON")))
        addVar(Var.alloc(GEOMETRY_VAR))
        addOptional(TriplePath(Var.alloc(ROOT_VAR), path, Var.alloc(GEOMETRY_VAR)))
    }
    return this
}

fun addGeoFetch(builder: SelectBuilder, geoFetch: Boolean, datasource: SparqlSource, prefixes: PrefixMapping) {
    builder.addGeoFetch(geoFetch, datasource, prefixes)
}
