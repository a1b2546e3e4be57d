/*
 * Maps a JSON tree to a ForwardEndpointSpec with the shared ymapper. It then stores the source
 * tree on the spec, because the json field is skipped during mapping.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class ForwardEndpointSpecResolver
    : GenericResolver<EndpointSpec>("forward"), SpecResolver {
    override fun create(json: JsonNode): ForwardEndpointSpec {
        val spec = BaseConfigManager.ymapper.treeToValue(json, ForwardEndpointSpec::class.java)
        spec.json = json
        return spec
    }
}
