package com.syrolix.sapint.doctool

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

/**
 * A POJO for specifying the structure of documentation YAML files.
 */
class Config {
    // Documentation text
    var introduction: HtmlSource? = null
    var example: Exemplar? = null

    // Configuration for how to document list of endpoints
    var groups: Iterable<DocGroup> = emptyList()

    // Configuration for how to document classes and their properties
    var classes: Iterable<DocClass> = emptyList()

    // ---- metadata for documentation generation ----

    // where to find the vocabulary documentation
    var vocabularySource: String = ""

    /**
     * Null when the YAML gives none, so DocLanguageFactory falls back to its default language.
     */
    var language: String? = null

    /**
     * Holds the fields shared by DocGroup and DocClass. Only those concrete subclasses can be
     * built from YAML.
     */
    abstract class EndpointGrouping {
        var id: String = ""
        var label: String = ""
        var description: HtmlSource? = null
        var endpoints: Iterable<String> = emptyList()
        /**
         * Stays null when absent, unlike the list fields above, which default to empty.
         */
        var displayProperties: Iterable<String>? = null
    }

    class DocGroup: EndpointGrouping() {}

    class DocClass: EndpointGrouping() {
        var examples: Iterable<Example> = emptyList()
    }

    class Example {
        var description: String = ""
        var query: String = ""
    }

    class Filter {
        var description: String = ""
        var query: String = ""
    }

    class Exemplar {
        var query: String = ""
        var jsonItem: String = ""
        var filter: Filter? = null
    }

    companion object {
        /**
         * A missing or unreadable documentation.yaml only logs a warning and returns an empty
         * Config. Without a prefix such as file:, Spring's default loader resolves the path on the
         * classpath.
         */
        fun newInstance(sourceDirPath: String): Config {
            val resLoader = PathMatchingResourcePatternResolver()
            val docResource = resLoader.getResource("$sourceDirPath/documentation.yaml")
            val doc: Config
            if (docResource.exists() && docResource.isReadable) {
                val mapper = ObjectMapper(YAMLFactory()) // Enable YAML parsing
                val resourceString = docResource
                        .inputStream
                        .bufferedReader()
                        .use { it.readText() }
                // This throws on malformed YAML. With the mapper's default settings it also throws
                // on keys that match no property here.
                doc = mapper.readValue(
                        resourceString,
                        Config::class.java
                )
            } else {
                DocTool.log.warn("Documentation spec not readable or not found at $sourceDirPath/documentation.yaml")
                doc = Config()
            }
            return doc
        }
    }
}
