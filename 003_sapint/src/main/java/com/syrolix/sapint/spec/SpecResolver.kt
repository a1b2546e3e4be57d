package com.syrolix.sapint.spec

import com.fasterxml.jackson.databind.JsonNode

/**
 * Interface for resolving [Spec] implementations from a JSON spec.
 */
interface SpecResolver {
    /** The type of spec this was created for. */
    val type: String

    /**
     * Create a [Spec] for a JSON structure.
     */
    fun create(json: JsonNode): Spec
}
