/*
 * Defines a single, non-streamed result: an RDF resource plus its converted ResultValue. JSON
 * output writes that value using the call's view. asJSON goes through writeJSON with a
 * tree-building writer, so streamed and tree JSON share one code path.
 */
package com.syrolix.sapint.results

import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.util.JsonWriter
import com.syrolix.util.TreeJsonWriter
import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.Resource

/**
 * Abstract definition of a result from implementing API calls.
 */
interface Result: ResultOrStream {

    override val isStream: Boolean get() = false

    val resource: Resource

    val value: ResultValue

    /**
     * Copies every statement of the resource's own model into the target model. It then returns
     * the same node as seen from that model.
     */
    fun asResourceIn(model: Model) : Resource {
        model.add(resource.model)
        return resource.inModel(model)
    }

    /**
     * Write the value as a JSON stream
     */
    fun writeJSON(out: JsonWriter) {
        value.writeJSON(out, call.view)
    }

    fun asJSON() : JsonNode {
        val writer = TreeJsonWriter()
        writeJSON(writer)
        return writer.tree
    }
}
