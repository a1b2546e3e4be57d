/*
 * Spring component that binds a configuration node to a TimeSeriesEndpointSpec through
 * BaseConfigManager.ymapper and keeps the node in json. It does not read textSearch, so
 * textSearchRoot stays null.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
open class TimeSeriesEndpointSpecResolver: GenericResolver<EndpointSpec>("timeseries"), SpecResolver {

    override fun create(json: JsonNode): TimeSeriesEndpointSpec {
        val spec = BaseConfigManager.ymapper.treeToValue(json, TimeSeriesEndpointSpec::class.java)
        spec.json = json
        return spec
    }
}
