package com.syrolix.sapint.defaults

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

/**
 * This class serves as a simple model of possible default values for the general properties of a
 * property spec, bound from the `sapi-nt.defaults.spec.property` configuration properties.
 */
@Component
@ConfigurationProperties("sapi-nt.defaults.spec.property")
class PropertySpecDefaults {
    /**
     * Each field can be overridden by the matching property under the bound prefix; these values
     * apply otherwise.
     */
    var filterable: Boolean = true
    var optional: Boolean = false
    var external: Boolean = false
    var multi: Boolean = false
    var hide: Boolean = false
}
