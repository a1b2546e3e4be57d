// Stand-in for the maker's geo library (com.syrolix.geo), not served by any registry: called members only.
package com.syrolix.geo

import org.locationtech.proj4j.CRSFactory
import org.locationtech.proj4j.CoordinateTransformFactory
import org.locationtech.proj4j.ProjCoordinate

/**
 * A point of the British National Grid (EPSG:27700), in whole metres.
 */
open class OsGridRef(val easting: Long, val northing: Long) {

    fun toLatLon(): LatLonE {
        val c = transform("EPSG:27700", "EPSG:4326", easting.toDouble(), northing.toDouble())
        return LatLonE(c.y, c.x)
    }
}

private val crsFactory = CRSFactory()
private val transformFactory = CoordinateTransformFactory()

/** Projects x, y (longitude, latitude for EPSG:4326) from one coordinate system to another, through proj4j. */
internal fun transform(from: String, to: String, x: Double, y: Double): ProjCoordinate =
    transformFactory.createTransform(crsFactory.createFromName(from), crsFactory.createFromName(to))
        .transform(ProjCoordinate(x, y), ProjCoordinate())
