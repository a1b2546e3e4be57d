/*
 * Spring component that builds a ConfigEngine from each JSON node given to create, passing
 * "engine" to GenericResolver. Every engine it builds gets the injected initializer,
 * request-processor and query-processor lists.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.config.GenericResolver
import com.syrolix.sapint.engines.QueryInitializer
import com.syrolix.sapint.engines.QueryProcessor
import com.syrolix.sapint.engines.RequestProcessor
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class ConfigEngineResolver(
        val initializers: List<QueryInitializer>,
        val requestProcessors: List<RequestProcessor>,
        val queryProcessors: List<QueryProcessor>
) : GenericResolver<ConfigEngine>("engine"), SpecResolver {

    /**
     * Each call makes a new BaseEngine, but all engines share the same injected list instances.
     */
    override fun create(json: JsonNode): ConfigEngine =
            ConfigEngine(BaseEngine(initializers, requestProcessors, queryProcessors), json)
}
