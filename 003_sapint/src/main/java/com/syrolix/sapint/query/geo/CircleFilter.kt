/*
 * Keeps only items whose grid position lies within dist of the reference point, measured as
 * straight-line distance on easting and northing. The squared offsets are summed in the query and
 * passed to the ARQ sqrt function. The result is bound to ?distance and compared against dist.
 */
package com.syrolix.sapint.query.geo

import com.syrolix.geo.OsGridRef

import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.graph.Triple
import org.apache.jena.graph.NodeFactory
import org.apache.jena.datatypes.xsd.impl.XSDBaseNumericType
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.expr.ExprList

/**
 * Add a geo-spatial filter that returns just points within dist
 * of referencePoint.
 */
class CircleFilter(
        override val toBind: String,
        private val referencePoint: OsGridRef,
        private val dist: Long
): PointFilter(toBind, referencePoint, dist) {
    private val AFN = "http://jena.hpl.hp.com/ARQ/function#"
    private val sqrt = NodeFactory.createURI("${AFN}sqrt")

    override fun addFilterQueryToGraphPattern(builder: SelectBuilder) {
        val bindParam = Var.alloc(toBind)
        val x = referencePoint.easting.toLong()
        val y = referencePoint.northing.toLong()
        val r = dist

        builder.addWhere(Triple(bindParam, eastingProp, eastingVar))
        builder.addWhere(Triple(bindParam, northingProp, northingVar))

        val xLiteral = NodeFactory.createLiteralByValue(x, XSDBaseNumericType("long"))
        val yLiteral = NodeFactory.createLiteralByValue(y, XSDBaseNumericType("long"))
        val radius = NodeFactory.createLiteralByValue(r, XSDBaseNumericType("long"))

        val xdiff = expr.subtract(eastingVar, xLiteral)
        val ydiff = expr.subtract(northingVar, yLiteral)
        val xl2 = expr.multiply(xdiff, xdiff)
        val yl2 = expr.multiply(ydiff, ydiff)
        val sum = expr.add(xl2, yl2)
        val exprList: ExprList = expr.list()
        exprList.add(sum)
        // The function is named by its URI in the ARQ function namespace and takes its single
        // argument as an ExprList.
        val root = expr.function(sqrt.uri, exprList)

        // ?distance is bound rather than inlined, so the computed value can be selected alongside
        // the item as well as filtered.
        builder.addBind(root, distanceVar)
        // An item 300 east and 400 north of the point gets ?distance 500. It passes only when dist
        // is at least 500, because the comparison is inclusive.
        builder.addFilter(expr.le(distanceVar, radius))
    }
}
