// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode

/**
 * Builds the object that a config item of its [type] stands for.
 */
interface ConfigResolver<T> {
    val type: String
    fun create(json: JsonNode): T
}
