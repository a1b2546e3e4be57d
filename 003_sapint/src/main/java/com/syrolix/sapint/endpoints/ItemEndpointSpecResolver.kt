/*
 * Builds an ItemEndpointSpec from a configuration node by Jackson tree-to-object binding through
 * BaseConfigManager.ymapper, then keeps the original node on the spec's json field.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
open class ItemEndpointSpecResolver: GenericResolver<EndpointSpec>("item"), SpecResolver {

    override fun create(json: JsonNode): ItemEndpointSpec {
        val spec = BaseConfigManager.ymapper.treeToValue(json, ItemEndpointSpec::class.java)
        spec.json = json
        return spec
    }
}
