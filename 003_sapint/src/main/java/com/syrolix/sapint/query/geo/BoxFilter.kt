/*
 * Restricts matches of the toBind variable to a square on the easting/northing grid centred on the
 * reference point. Easting and northing are joined in as pattern triples, and each axis gets its
 * own inclusive range filter, so dist is half the side of the square.
 */
package com.syrolix.sapint.query.geo

import com.syrolix.geo.OsGridRef

import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.Triple
import org.apache.jena.graph.NodeFactory
import org.apache.jena.datatypes.xsd.impl.XSDBaseNumericType
import org.apache.jena.sparql.core.Var

/**
 * Add a geo-spatial filter by a box
 * with opposing corners at referencePoint +/- dist
 */
class BoxFilter(
        override val toBind: String,
        private val referencePoint: OsGridRef,
        private val dist: Long
): PointFilter(toBind, referencePoint, dist) {
    override fun addFilterQueryToGraphPattern(builder: SelectBuilder) {
        val bindParam = Var.alloc(toBind)
        val x = referencePoint.easting
        val y = referencePoint.northing
        val r = dist

        // Both triples use the fixed ?easting and ?northing variables from PointFilter, so every
        // filter added to the same builder constrains the same values.
        builder.addWhere(Triple(bindParam, eastingProp, eastingVar))
        builder.addWhere(Triple(bindParam, northingProp, northingVar))

        val xLiteral = NodeFactory.createLiteralByValue(x, XSDBaseNumericType("long"))
        val yLiteral = NodeFactory.createLiteralByValue(y, XSDBaseNumericType("long"))
        val radius = NodeFactory.createLiteralByValue(r, XSDBaseNumericType("long"))

        // The bounds are computed by the query engine, not in Kotlin. With easting 400000 and dist
        // 500, the easting must fall between 399500 and 400500 inclusive.
        val xMinusR = expr.subtract(xLiteral, radius)
        val xPlusR = expr.add(xLiteral, radius)
        val yMinusR = expr.subtract(yLiteral, radius)
        val yPlusR = expr.add(yLiteral, radius)

        val eastingGE = expr.ge(eastingVar, xMinusR)
        val eastingLE = expr.le(eastingVar, xPlusR)
        val northingGE = expr.ge(northingVar, yMinusR)
        val northingLE = expr.le(northingVar, yPlusR)

        builder.addFilter(expr.and(eastingGE, eastingLE))
        builder.addFilter(expr.and(northingGE, northingLE))
    }
}
