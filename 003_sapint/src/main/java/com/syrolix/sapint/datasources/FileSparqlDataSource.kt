/*
 * Configures a wrapped FileSparqlSource from the JSON spec when the object is built, and passes
 * every SparqlSource call to it.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.BaseConfigItem
import com.syrolix.datasource.SparqlSource
import com.syrolix.datasource.impl.FileSparqlSource
import com.syrolix.sapint.spec.Spec
import com.syrolix.util.EpiException
import com.fasterxml.jackson.databind.JsonNode

class FileSparqlDataSource(source: FileSparqlSource, json: JsonNode)
    : BaseConfigItem(json), DataSource, Spec, SparqlSource by source {

    companion object {
        val SOURCE_DIR_PROP = "sourceDir"
        val INDEX_SPEC = "indexSpec"
        val MULTI_INDEX = "multiIndex"
    }

    init {
        // sourceDir is required. Without it, construction throws.
        val sourceDir = json.get(SOURCE_DIR_PROP)?.asText() ?: throw EpiException("Must specify a source directory for file sparql source")
        // Index options are applied only when their keys are present, and before setFiles is
        // called.
        if (json.has(INDEX_SPEC)) source.setTextIndex(json.get(INDEX_SPEC)?.asText())
        if (json.has(MULTI_INDEX)) source.setMultiIndex(json.get(MULTI_INDEX)?.asBoolean())
        source.setFiles(sourceDir)
    }

}
