/*
 * Parses YAML text into Spec records, handing each document to the resolver registered for its
 * "type" field.
 */
package com.syrolix.sapint.spec

import com.syrolix.storage.Reader
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import org.springframework.stereotype.Component

/**
 * [Reader] implementation for Spec files.
 */
@Component
class SpecReader(resolvers: List<SpecResolver>) : Reader.Base<Spec>() {
    /**
     * Built once from the injected resolvers; if two share a type, associateBy keeps the last one.
     */
    private val resolversByType = resolvers.associateBy(SpecResolver::type)
    private val mapper = ObjectMapper(YAMLFactory())

    override fun parse(content: String): Iterable<Spec> {
        val parser = YAMLFactory().createParser(content)
        // Each YAML document in the content becomes one JsonNode; mapNotNull drops documents whose
        // type is missing or has no resolver.
        return mapper.readValues(parser, JsonNode::class.java).readAll().mapNotNull {
            val type = it.get("type")?.textValue()
            resolversByType[type]?.create(it)
        }
    }
}
