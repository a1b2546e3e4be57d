/*
 * Loads RDF resources matched by path patterns into one in-memory Jena model when the object is
 * built. It then hands that model to the wrapped ModelSparqlSource, which receives every
 * SparqlSource call.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.BaseConfigItem
import com.syrolix.datasource.SparqlSource
import com.syrolix.datasource.impl.ModelSparqlSource
import com.syrolix.sapint.spec.Spec
import com.syrolix.util.EpiException
import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.rdf.model.ModelFactory
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

class ClassPathSparqlDataSource(source: ModelSparqlSource, json: JsonNode)
    : BaseConfigItem(json), DataSource, Spec, SparqlSource by source {

    companion object {
        val SOURCE_LOCATION_PROP = "sourceLocation"
    }

    init {
        val sourceLocation = json.get(SOURCE_LOCATION_PROP)?.asText() ?: throw EpiException("Must specify a source location for resource sparql source")
        val sourceLocations = sourceLocation.split(",")
        val m = ModelFactory.createDefaultModel()
        for (l in sourceLocations) {
            PathMatchingResourcePatternResolver().getResources(l).forEach { r ->
                if (r.isReadable && r.url.toString().isRDFFormat()) {
                    r.inputStream.use { m.read(it, "", r.url.toString().getRDFSyntax()) }
                }
            }
        }
        source.setModel(m)
    }

    private fun String.isRDFFormat(): Boolean {
        // matches() must match the whole string, so the extension has to end the URL. Case
        // matters, so "x.TTL" is rejected.
        return ".*\\.(ttl|rdf|owl|nt|n3|xml)".toRegex().matches(this)
    }

    private fun String.getRDFSyntax(): String? {
        // The syntax comes from the last dot-separated segment, e.g. "data/core.owl" gives "owl",
        // which maps to RDFXML.
        val ext = this.split(".").last()
        return when(ext) {
            "n3" -> "N3"
            "nt" -> "NTRIPLES"
            "owl" -> "RDFXML"
            "rdf" -> "RDFXML"
            "ttl" -> "TURTLE"
            "xml" -> "RDFXML"
            else -> null
        }
    }

}
