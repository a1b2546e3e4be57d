package com.syrolix.sapint.viewmapping

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer

/**
 * Reads an array of property specs as a ClassSpec with no class URI. Prefixed names are left as
 * written, for the view context to expand.
 */
class InlineClassSpecDeserializer(vc: Class<*>? = null) : StdDeserializer<ClassSpec>(vc) {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): ClassSpec {
        val json: JsonNode = jp.codec.readTree(jp)
        val model = ModelSpec()
        val spec = ClassSpec()
        json.forEach { PropertySpec.parse(it, model).let { prop -> spec.properties[prop.name] = prop } }
        return spec
    }
}
