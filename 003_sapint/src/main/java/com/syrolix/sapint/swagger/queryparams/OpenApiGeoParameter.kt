/*
 * Declares the numeric geographic query parameters: two coordinate pairs, lat/long and
 * easting/northing, each meant to be used with dist, as their descriptions state. All of them are
 * offered only on list endpoints whose geoFilters is non-empty. The override repeats the inherited
 * list-type check rather than calling it, so an endpoint that is not a list never gets them.
 */
package com.syrolix.sapint.swagger.queryparams

import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.endpoints.ListEndpointSpec
import io.swagger.v3.oas.models.media.NumberSchema
import org.springframework.stereotype.Component

abstract class OpenApiGeoParameter (id: String) : OpenApiListParameter(id) {
    init {
        // Every subclass keeps this NumberSchema, so the coordinates and dist admit decimal
        // values.
        schema = NumberSchema()
    }
    /**
     * The smart cast that follows the is check is what lets geoFilters be read here.
     */
    override fun isSupported(spec: EndpointSpec): Boolean {
        return spec is ListEndpointSpec && spec.geoFilters.isNotEmpty()
    }

    @Component
    class Latitude : OpenApiGeoParameter("lat") {
        init {
            description = "Should be used in combination with \"long\" and \"dist\": lat={x}&long={y}&dist={d}"
        }
    }

    @Component
    class Longitude : OpenApiGeoParameter("long") {
        init {
            description = "Should be used in combination with \"lat\" and \"dist\": lat={x}&long={y}&dist={d}"
        }
    }

    @Component
    class Easting : OpenApiGeoParameter("easting") {
        init {
            description = "Should be used in combination with \"northing\" and \"dist\": easting={x}&northing={y}&dist={d}"
        }
    }

    @Component
    class Northing : OpenApiGeoParameter("northing") {
        init {
            description = "Should be used in combination with \"easting\" and \"dist\": easting={x}&northing={y}&dist={d}"
        }
    }

    @Component
    class Distance : OpenApiGeoParameter("dist") {
        init {
            description = "Should be used in combination with \"lat\" and \"long\": lat={x}&long={y}&dist={d}, " +
                "or \"easting\" and \"northing\": easting={x}&northing={y}&dist={d}"
        }
    }
}
