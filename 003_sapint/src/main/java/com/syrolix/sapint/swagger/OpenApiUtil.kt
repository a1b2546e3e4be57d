/*
 * Translates a vocabulary type name into an OpenAPI schema: plain strings short-circuit, XSD
 * datatypes map to integer, number, boolean or string by local name, and any other type becomes a
 * string flagged as a resource unless it is a plain or language-tagged literal. The result is
 * wrapped in TypeSchema, which callers turn into either a parameter schema labelled with the
 * original type or a property schema where resources become object schemas from OpenApiItemSchema.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.doctool.vocab.Vocabulary
import com.syrolix.sapint.viewmapping.safeExpand

import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.NumberSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema

import org.apache.jena.rdf.model.ResourceFactory
import org.springframework.stereotype.Component

@Component
class OpenApiUtil (
        private val vocabulary: Vocabulary,
        private val itemSchema: OpenApiItemSchema
) {
    /**
     * Built from the vocabulary on first use and then reused; the plain-string path never triggers
     * it.
     */
    private val model by lazy { vocabulary.buildModel() }

    fun typeToSchema (type: String?): TypeSchema {
        // Only a null, empty or literal "string" type short-circuits here; a prefixed name such as
        // "xsd:string" goes through expansion like any other type.
        if (type.isNullOrEmpty() || type == "string") {
            return TypeSchema(StringSchema(), null, false)
        }

        val expandedType = model.safeExpand(type)
        val typeResource = ResourceFactory.createResource(expandedType)

        val schema: TypeSchema

        // XSD types are matched by case-insensitive substring of the local name, first match wins:
        // "unsignedInt" and "positiveInteger" give integer, "unsignedLong", "double" and "float"
        // give number, and "dateTime" falls through to string.
        if (typeResource.nameSpace == "http://www.w3.org/2001/XMLSchema#") {
            val s: Schema<*> = when {
                typeResource.localName.contains("int", true)
                    -> IntegerSchema()
                typeResource.localName.contains("long", true)
                    -> NumberSchema()
                typeResource.localName.contains("short", true)
                    -> NumberSchema()
                typeResource.localName.contains("decimal", true)
                    -> NumberSchema()
                typeResource.localName.contains("double", true) || typeResource.localName.contains("float", true)
                    -> NumberSchema()
                typeResource.localName.contains("boolean", true)
                    -> BooleanSchema()
                else
                    -> StringSchema()
            }
            // The subtype keeps the type as written before expansion, e.g. "xsd:int", not the full
            // IRI.
            schema = TypeSchema(s, type, false)
        } else {
            // anything other than a plain or language-tagged literal is treated as a resource
            schema = when (type) {
                "rdf:PlainLiteral", "rdf:langString" -> TypeSchema(StringSchema(), type, false)
                else -> TypeSchema(StringSchema(), type, true)
            }
        }

        return schema
    }

    inner class TypeSchema (
            val schema: Schema<*>,
            private val subType: String?,
            private val isResource: Boolean
    ) {
        fun asSchema (): Schema<*> {
            // Changes the schema's type text in place and returns the same schema; e.g. an
            // IntegerSchema with subtype "xsd:int" becomes "integer (xsd:int)".
            return if (!subType.isNullOrEmpty()) {
                schema.type("${schema.type} ($subType)")
            } else {
                schema
            }
        }

        fun asPropertySchema (): Schema<*> {
            return if (isResource) {
                itemSchema.assign(ObjectSchema())
            } else {
                schema
            }
        }
    }
}
