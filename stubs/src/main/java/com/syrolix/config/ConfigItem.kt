// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode

/**
 * A named, typed item of configuration, with the JSON tree it was read from.
 */
interface ConfigItem {
    val name: String
    val type: String
    val json: JsonNode?
}
