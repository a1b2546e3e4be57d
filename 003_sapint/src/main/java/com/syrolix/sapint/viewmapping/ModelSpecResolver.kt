package com.syrolix.sapint.viewmapping

import com.syrolix.config.GenericResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class ModelSpecResolver : GenericResolver<ModelSpec>("model") {

    /**
     * Builds a ModelSpec from a model config node.
     */
    override fun create(json: JsonNode): ModelSpec = ModelSpec.parse(json)
}
