// Stand-in for the maker's geo library (com.syrolix.geo), not served by any registry: called members only.
package com.syrolix.geo

import kotlin.math.roundToLong

/**
 * A point given by a grid reference or by latitude and longitude, held as its grid reference.
 */
class GeoPoint(gridRef: OsGridRef) : OsGridRef(gridRef.easting, gridRef.northing) {

    constructor(latLon: LatLonE) : this(transform("EPSG:4326", "EPSG:27700", latLon.lon, latLon.lat)
        .let { OsGridRef(it.x.roundToLong(), it.y.roundToLong()) })
}
