/*
 * Adds one spatial filter to list queries against a RemoteSparqlDataSource, built from whichever
 * request parameter set is present. A lat/long or easting/northing point with a distance becomes a
 * CircleFilter or BoxFilter, and a within geometry parsed as JSON becomes a PolygonFilter. The
 * endpoint's geoFilters list gates the feature and picks the point filter's shape, and its
 * geoParameter goes into each filter built here; the parameters used are consumed.
 */
package com.syrolix.sapint.engines

import com.syrolix.config.BaseConfigManager
import com.syrolix.geo.GeoPoint
import com.syrolix.geo.LatLonE
import com.syrolix.geo.OsGridRef
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.datasources.RemoteSparqlDataSource
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.geo.BoxFilter
import com.syrolix.sapint.query.geo.CircleFilter
import com.syrolix.sapint.query.geo.PolygonFilter
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.requests.Request
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class GeoFilterRequestProcessor: RequestProcessor {

    private val P_LAT = "lat"
    private val P_LONG = "long"
    private val P_DIST = "dist"

    private val P_EASTING = "easting"
    private val P_NORTHING = "northing"

    private val P_WITHIN = "within"

    private val order = 50

    override fun getOrder() = order

    override fun process(call: Call, query: Query): Query {
        val spec = call.endpointSpec
        val source = call.datasource
        val request = call.request

        if (spec is ListEndpointSpec && source is RemoteSparqlDataSource) {
            var point: GeoPoint? = null
            var distance: Long? = null
            var jsonGeometry: JsonNode? = null

            if (query is ListQueryImpl && spec.geoFilters.isNotEmpty()) {
                // The parameter sets are tried in this order, and only the first complete set is
                // read and consumed; for example, lat, long, dist and within together give a point
                // filter and leave within available.
                if (request.hasAvailableParameter(P_LAT) && request.hasAvailableParameter(P_LONG) && request.hasAvailableParameter(P_DIST)) {
                    point = GeoPoint(LatLonE(request.getAsDouble(P_LAT)!!, request.getAsDouble(P_LONG)!!))
                    distance = getDistance(request)
                    request.consume(P_LAT)
                    request.consume(P_LONG)
                    request.consume(P_DIST)
                }
                else if (request.hasAvailableParameter(P_EASTING) && request.hasAvailableParameter(P_NORTHING) && request.hasAvailableParameter(P_DIST)) {
                    // Easting and northing are read as whole numbers, unlike lat and long, which
                    // are doubles.
                    point = GeoPoint(OsGridRef(request.getAsLong(P_EASTING)!!, request.getAsLong(P_NORTHING)!!))
                    distance = getDistance(request)
                    request.consume(P_EASTING)
                    request.consume(P_NORTHING)
                    request.consume(P_DIST)
                }
                else if (request.hasAvailableParameter(P_WITHIN)) {
                    // Only the first within value is parsed, and it must be JSON text the shared
                    // mapper can read.
                    jsonGeometry = BaseConfigManager.mapper.readTree(request.getFirst(P_WITHIN))
                    request.consume(P_WITHIN)
                }

                if (point != null && distance != null) {
                    // CircleFilter takes priority when both shapes are listed; a list naming
                    // neither shape makes a point request fail.
                    val geoFilter = if (spec.geoFilters.contains("CircleFilter")) {
                        CircleFilter(spec.geoParameter, point, distance)
                    }
                    else if (spec.geoFilters.contains("BoxFilter")) {
                        BoxFilter(spec.geoParameter, point, distance)
                    }
                    else {
                        throw WebException("This endpoint doesn't support geo filters: ${spec.name}")
                    }

                    query.geoFilter(geoFilter)
                }
                else if (jsonGeometry != null) {
                    val geoFilter = PolygonFilter(spec.geoParameter, jsonGeometry)
                    query.geoFilter(geoFilter)
                }
            }
        }

        return query
    }

    /**
     * Multiplies dist by 1000 and truncates toward zero, so dist=2.5 gives 2500 and dist=0.0004
     * gives 0.
     */
    private fun getDistance(request: Request): Long {
        return (request.getAsNumber(P_DIST)!!.toDouble() * 1000.0).toLong()
    }
}
