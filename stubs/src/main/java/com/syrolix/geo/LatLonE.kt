// Stand-in for the maker's geo library (com.syrolix.geo), not served by any registry: called members only.
package com.syrolix.geo

/**
 * A latitude and longitude in degrees on the WGS84 ellipsoid (EPSG:4326).
 */
class LatLonE(val lat: Double, val lon: Double)
