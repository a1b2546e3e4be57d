/*
 * Serializes a ResultValue tree as nested JSON objects, with URI ids under "@id" and property keys
 * in sorted order. For each key it looks up a PropertySpec, first in the class spec and then in
 * the context. That spec decides between a single value and an array and supplies the class spec
 * for nested objects.
 */
package com.syrolix.sapint.viewmapping

import com.syrolix.util.JsonWriter

const val LANGUAGE_FIELD = "@language"
const val VALUE_FIELD = "@value"
const val ID_FIELD = "@id"
const val LABEL_FIELD = "label"
val LABEL_FIELDS = arrayOf("prefLabel", "label", "name")

fun writeJSON(value: ResultValue, jg: JsonWriter, context: ViewContext?, spec: ClassSpec?) {
    jg.writeStartObject()
    if (value.id != null && value.id.isURIResource) {
        jg.writeStringField(ID_FIELD, value.id.asResource().uri)
    }
    for (key in value.values.keys.sorted()) {
        val policy = spec?.properties?.get(key) ?: context?.find(key)
        val vs = value.values[key]!!
        if (vs.isNotEmpty()) {
            jg.writeFieldName(key)
            // One value becomes a bare value unless its policy is multi. For example, one value
            // with multi true is written as [x], and two values always form an array.
            if (vs.size <= 1 && (policy == null || !policy.multi)) {
                writeJSON(vs.first(), jg, context, policy)
            } else {
                jg.writeStartArray()
                for (it in vs) writeJSON(it, jg, context, policy)
                jg.writeEndArray()
            }
        }
    }
    jg.writeEndObject()
}

/**
 * Leaves are written by JsonWriter, showing language tags only if the context asks for them.
 * Nested nodes recurse with the policy's nested class spec.
 */
private fun writeJSON(value: ResultNode, jg: JsonWriter, context: ViewContext?, spec: PropertySpec?) {
    when (value) {
        is RDFValue -> jg.writeRDFNode(value.value, context?.showLangTags ?: false)
        is ResultValue -> writeJSON(value, jg, context, spec?.nested)
    }
}
