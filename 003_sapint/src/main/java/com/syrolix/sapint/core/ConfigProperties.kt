/*
 * Holds settings that Spring binds from properties under the sapi-nt.config prefix; each field
 * keeps its default when its property is absent.
 */
package com.syrolix.sapint.core

import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

@Component
@ConfigurationProperties("sapi-nt.config")
class ConfigProperties {
    var loadSpecPath: String = "classpath:endpointSpecs"
    var docSpecPath: String? = null
    var checkNonOptionalBindings: Boolean = false
    var enableSpecMonitoring: Boolean = false
    var staticResourcesUrlPath: String = "/public"
    /**
     * Each alias pairs a URL context path with the resource locations served under it.
     */
    var contextAliases: List<ContextAlias> = ArrayList()

    class ContextAlias {
        var contextPath: String = ""
        var aliases: MutableList<String> = ArrayList()
    }
}
