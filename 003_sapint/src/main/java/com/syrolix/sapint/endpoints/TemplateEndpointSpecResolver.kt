/*
 * Spring component that binds a configuration node to a TemplateEndpointSpec with the shared
 * Jackson mapper. It records the source node on the spec and does no further processing.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
open class TemplateEndpointSpecResolver : GenericResolver<EndpointSpec>("template"), SpecResolver {

    override fun create(json: JsonNode): TemplateEndpointSpec {
        val spec = BaseConfigManager.ymapper.treeToValue(json, TemplateEndpointSpec::class.java)
        spec.json = json
        return spec
    }
}
