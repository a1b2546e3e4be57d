/*
 * Supplies a PostGIS filter from an arbitrary JSON shape. The shape is serialised into a
 * single-quoted literal in the same PG_Select pattern that point filters use.
 */
package com.syrolix.sapint.query.geo

import com.fasterxml.jackson.databind.JsonNode

/**
 * Geo filter that passes a JSON shape to a PostGIS query.
 */
class PolygonFilter(
        override val toBind: String,
        val shape: JsonNode
): GeoFilter {
    override fun postgisQuery(queryName: String): String {
        return ("?u <http://postgres.syrolix.com/spatial#PG_Select> ('$queryName' '${escapeLiteral(shape.toString())}')." +
                " bind( iri(?u) as ?$toBind )")
    }

    /**
     * Backslashes are doubled first so the escapes added afterwards are not doubled again; for
     * example, it's becomes it\'s.
     */
    private fun escapeLiteral(s: String): String =
            s.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
}
