// Stand-in for the maker's spatial property function <http://postgres.syrolix.com/spatial#PG_Select> (a named PostGIS query), not served by any registry.
package com.syrolix.spatial

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import org.apache.jena.graph.Node
import org.apache.jena.graph.NodeFactory
import org.apache.jena.sparql.core.Var
import org.apache.jena.sparql.engine.ExecutionContext
import org.apache.jena.sparql.engine.QueryIterator
import org.apache.jena.sparql.engine.binding.Binding
import org.apache.jena.sparql.engine.binding.BindingFactory
import org.apache.jena.sparql.engine.iterator.QueryIterPlainWrapper
import org.apache.jena.sparql.pfunction.PFuncSimpleAndList
import org.apache.jena.sparql.pfunction.PropFuncArg
import org.apache.jena.sparql.pfunction.PropertyFunctionRegistry

/**
 * `?u PG_Select ('query' lon lat dist)` binds ?u to the URI, as a string, of each resource whose point geometry
 * (geo:hasGeometry/geo:asGeoJSON) lies within dist metres of the point; `?u PG_Select ('query' 'geojson')` to each
 * one inside the GeoJSON polygon. The name of the query is not used. Registered by [init] (Fuseki's ja:loadClass).
 */
class PGSelect : PFuncSimpleAndList() {

    override fun execEvaluated(binding: Binding, subject: Node, predicate: Node, args: PropFuncArg, execCxt: ExecutionContext): QueryIterator {
        val values = args.argList.map { it.literalValue }
        val keep: (Double, Double) -> Boolean = if (values.size == 4) {
            val (lon, lat, dist) = values.drop(1).map { (it as Number).toDouble() }
            fun(x, y) = metres(lon, lat, x, y) <= dist
        } else {
            val rings = mapper.readTree(values[1] as String)["coordinates"]
            fun(x, y) = inside(rings, x, y)
        }
        val graph = execCxt.activeGraph
        val found = graph.find(Node.ANY, NodeFactory.createURI("${GEO}hasGeometry"), Node.ANY).toList().filter { t ->
            graph.find(t.`object`, NodeFactory.createURI("${GEO}asGeoJSON"), Node.ANY).toList().any {
                val point = mapper.readTree(it.`object`.literalLexicalForm)["coordinates"]
                keep(point[0].asDouble(), point[1].asDouble())
            }
        }
        return QueryIterPlainWrapper.create(found.map {
            BindingFactory.binding(binding, Var.alloc(subject), NodeFactory.createLiteral(it.subject.uri))
        }.iterator(), execCxt)
    }

    companion object {
        const val URI = "http://postgres.syrolix.com/spatial#PG_Select"
        private const val GEO = "http://www.opengis.net/ont/geosparql#"
        private val mapper = ObjectMapper()

        @JvmStatic
        fun init() = PropertyFunctionRegistry.get().put(URI, PGSelect::class.java)

        /** The great-circle distance in metres between two longitude, latitude points. */
        private fun metres(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
            val (p1, p2) = Math.toRadians(lat1) to Math.toRadians(lat2)
            val h = sin((p2 - p1) / 2).pow(2) + cos(p1) * cos(p2) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
            return 2 * 6371008.8 * asin(sqrt(h))
        }

        /** Even-odd ray casting over all the polygon's rings, so a point in a hole is outside. */
        private fun inside(rings: JsonNode, x: Double, y: Double): Boolean = rings.sumOf { ring ->
            ring.zipWithNext().count { (a, b) ->
                val (ax, ay, bx, by) = listOf(a[0].asDouble(), a[1].asDouble(), b[0].asDouble(), b[1].asDouble())
                (ay > y) != (by > y) && x < ax + (y - ay) * (bx - ax) / (by - ay)
            }
        } % 2 == 1
    }
}
