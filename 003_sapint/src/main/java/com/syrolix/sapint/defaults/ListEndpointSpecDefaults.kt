package com.syrolix.sapint.defaults

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

/**
 * This class serves as a simple model of possible default values for the list-endpoint-specific
 * properties of an endpoint spec, bound from the `sapi-nt.defaults.spec.endpoint.list` configuration properties.
 */
@Component
@ConfigurationProperties("sapi-nt.defaults.spec.endpoint.list")
class ListEndpointSpecDefaults {
    /**
     * Each field can be overridden by the matching property under the bound prefix; these values
     * apply otherwise.
     */
    var distinct: Boolean = false
    var filterDistinct: Boolean = true
    var unionStyle: Boolean = false
}
