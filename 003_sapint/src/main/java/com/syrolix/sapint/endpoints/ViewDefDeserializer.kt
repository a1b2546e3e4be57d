/*
 * Chooses a ViewDef implementation from the JSON shape of a view definition, checking an array
 * first, then an object with class, then a string.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.viewmapping.ClassSpec
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import org.springframework.http.HttpStatus

class ViewDefDeserializer(vc: Class<*>? = null) : StdDeserializer<ViewDef>(vc) {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): ViewDef {
        val json: JsonNode = jp.codec.readTree(jp)
        
        if (json.isArray) {
            // The whole array is read as one ClassSpec.
            val cs = BaseConfigManager.mapper.treeToValue(json, ClassSpec::class.java)
            return InlineViewDef(cs)
        } else if (json.isObject && json.hasNonNull("class")) {
            val s = json.get("class").asText()
            // A missing projection passes null, but an explicit JSON null becomes the text "null".
            return ProjectedViewDef(s, json.get("projection")?.asText())
        } else if (json.isTextual) {
            val s = json.asText()
            return NamedViewDef(s)
        } else {
            // Numbers, booleans and objects without a non-null class all fail with status 500.
            throw WebException("Could not parse view definition: " + json, HttpStatus.INTERNAL_SERVER_ERROR)
        }
    }
}
