/*
 * Builds a ListEndpointSpec from a configuration node by Jackson binding and keeps the raw node on
 * the spec. It then reads the textSearch key by hand, because textSearchRoot is marked JsonIgnore
 * on the spec and binding never sets it.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
open class ListEndpointSpecResolver() : GenericResolver<EndpointSpec>("list"), SpecResolver {

    val TEXT_SEARCH = "textSearch"

    override fun create(json: JsonNode): ListEndpointSpec {
        val spec = BaseConfigManager.ymapper.treeToValue(json, ListEndpointSpec::class.java)
        spec.json = json
        if (json.has(TEXT_SEARCH)) {
            val node = json[TEXT_SEARCH]
            setTextSearch(spec, node)
        }
        return spec
    }

    fun setTextSearch(spec: ListEndpointSpec, textValue: JsonNode) {
        // Only true maps to root "id", and a string is used as given. Anything else throws
        // WebException, including false, a number or an explicit null, so textSearch: false fails
        // rather than turning search off.
        if (textValue.isBoolean && textValue.asBoolean()) spec.textSearchRoot = "id"
        else if (textValue.isTextual) spec.textSearchRoot = textValue.asText() else
            throw WebException("Could not parse textSearch specification, must be boolean or a string given the variable to search on")
    }
}
