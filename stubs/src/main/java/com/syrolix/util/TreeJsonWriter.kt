// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.util.TokenBuffer

/**
 * Writes JSON into memory; [tree] is what has been written.
 */
class TreeJsonWriter : JsonWriter(TokenBuffer(null, false)) {
    val tree: JsonNode
        get() = ObjectMapper().readTree((delegate as TokenBuffer).asParser())
}
