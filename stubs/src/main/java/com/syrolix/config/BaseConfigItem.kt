// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode

/**
 * Takes its name and type from the `name` and `type` fields of its JSON tree ("" when absent).
 */
abstract class BaseConfigItem(json: JsonNode) {
    val name: String = json.path("name").asText()
    val type: String = json.path("type").asText()
}
