/*
 * Holds the grid vocabulary, fixed query variables and expression factory used by the box and
 * circle filters, which add their own query patterns through addFilterQueryToGraphPattern. It also
 * supplies the PostGIS form of a point filter, converting the grid reference to latitude and
 * longitude for that side.
 */
package com.syrolix.sapint.query.geo

import com.syrolix.geo.OsGridRef

import org.apache.jena.arq.querybuilder.ExprFactory
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.Node
import org.apache.jena.graph.NodeFactory

abstract class PointFilter(
        override val toBind: String,
        private val referencePoint: OsGridRef,
        private val dist: Long
): GeoFilter {
    val spatialRelations = "http://data.ordnancesurvey.co.uk/ontology/spatialrelations/"
    val eastingProp: Node = NodeFactory.createURI("${spatialRelations}easting")
    val northingProp: Node = NodeFactory.createURI("${spatialRelations}northing")
    val eastingVar: Node = NodeFactory.createVariable("easting")
    val northingVar: Node = NodeFactory.createVariable("northing")
    val distanceVar: Node = NodeFactory.createVariable("distance")

    val expr = ExprFactory()

    abstract fun addFilterQueryToGraphPattern(builder: SelectBuilder)

    /**
     * The text calls PG_Select with the query name, longitude, latitude and dist in that order,
     * then turns each returned ?u into an IRI bound to ?toBind.
     */
    override fun postgisQuery(queryName: String): String {
        val latLon = referencePoint.toLatLon()

        return("?u <http://postgres.syrolix.com/spatial#PG_Select> ('$queryName' ${latLon.lon} ${latLon.lat} $dist)." +
                " bind( iri(?u) as ?$toBind )")
    }
}
