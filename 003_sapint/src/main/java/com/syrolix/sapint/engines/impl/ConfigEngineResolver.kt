package com.syrolix.sapint.engines.impl

import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

/**
 * Registered as a Spring bean by component scanning.
 */
@Component
class ConfigEngineResolver : GenericResolver<ConfigEngine>("engine"), SpecResolver {

    override fun create(json: JsonNode): Void {
        TODO("implement instantiation of base engine")
    }
}
