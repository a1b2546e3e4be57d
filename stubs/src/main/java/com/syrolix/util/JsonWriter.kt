// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.util.JsonGeneratorDelegate
import java.math.BigDecimal
import java.math.BigInteger
import org.apache.jena.rdf.model.RDFNode

/**
 * A Jackson generator that also writes RDF nodes.
 */
abstract class JsonWriter(generator: JsonGenerator) : JsonGeneratorDelegate(generator) {

    /**
     * A URI resource as `{"@id": uri}`, a blank node as `{}`, a well-formed number or boolean
     * literal as a JSON number or boolean, a language-tagged literal as
     * `{"@value": text, "@language": tag}` when [showLangTag] (else its text), and any other
     * literal as its lexical form.
     */
    fun writeRDFNode(node: RDFNode, showLangTag: Boolean) {
        if (node.isResource) {
            writeStartObject()
            if (node.isURIResource) writeStringField("@id", node.asResource().uri)
            writeEndObject()
            return
        }
        val literal = node.asLiteral()
        val value = if (literal.asNode().literal.isWellFormed) literal.value else null
        when {
            literal.language.isNotEmpty() && showLangTag -> {
                writeStartObject()
                writeStringField("@value", literal.lexicalForm)
                writeStringField("@language", literal.language)
                writeEndObject()
            }
            value is Boolean -> writeBoolean(value)
            value is BigDecimal -> writeNumber(value)
            value is BigInteger -> writeNumber(value)
            value is Double || value is Float -> writeNumber((value as Number).toDouble())
            value is Number -> writeNumber(value.toLong())
            else -> writeString(literal.lexicalForm)
        }
    }

    /** Writes [json], already serialised, as the next value. */
    fun writeRawString(json: String) = writeRawValue(json)
}
