/*
 * Exposes documentation data for rendering. API metadata and URIs are read live from APIManager,
 * while groups, classes and the example come from the Config held by DocConfigFactory. Endpoint
 * entries are produced by DocEndpointFactory, either per grouping or for every registered endpoint
 * spec.
 */
package com.syrolix.sapint.doctool

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.core.APIProperties
import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory
import com.syrolix.sapint.doctool.vocab.DocStatementFactory

import java.util.SortedMap

import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.springframework.http.MediaType
import org.springframework.stereotype.Component

@Component
class DocModel(
        private val api: APIManager,
        private val configFactory: DocConfigFactory,
        private val docStatementFactory: DocStatementFactory,
        private val endpointsFactory: DocEndpointFactory
) {
    /**
     * Fetched on first use and kept for the life of this DocModel, so later reloads in
     * DocConfigFactory do not reach it.
     */
    private val config: Config by lazy {
        configFactory.getInstance()
    }

    private val apiProperties: APIProperties
        get() = api.apiProperties

    //
    // Metadata
    //
    inner class Metadata {
        val comment: String
            get() = apiProperties.comment

        val licenseURI: String
            get() = apiProperties.licenseURI

        val licenseName: String
            get() = apiProperties.licenseName

        val publisher: String
            get() = apiProperties.publisher

        val version: String
            get() = apiProperties.version
    }

    /**
     * Each access builds a new Metadata whose getters read the current apiProperties.
     */
    val meta
        get() = Metadata()

    //
    // Direct root info
    //
    val baseURI
        get() = apiProperties.baseURI

    val rootURI
        get() = apiProperties.rootURI

    /**
     * A sorted copy built on each access, ordered by its string keys.
     */
    val contentTypes: SortedMap<String, MediaType>
        get() = APIProperties.extensionMap.toSortedMap()

    val example: Config.Exemplar?
        get() = config.example

    val introduction: HtmlSource?
        get() = config.introduction

    //
    // Groups
    //
    abstract inner class EndpointGrouping(
            private val epg: Config.EndpointGrouping
    ) {
        val id
            get() = epg.id

        val label
            get() = epg.label

        val description
            get() = epg.description

        /**
         * When a grouping names no display properties, these three are shown.
         */
        val displayProperties
            get() = epg.displayProperties
                    ?: listOf("Description", "API", "Parameters")

        /**
         * Generated once per grouping instance, but groups() and classes() create new instances on
         * each call, so each call generates endpoints again.
         */
        val endpoints by lazy {
            epg.endpoints.asSequence().map {
                endpointsFactory.generate(it)
            }.asIterable()
        }
    }

    inner class DocGroup(private val group: Config.DocGroup)
        : EndpointGrouping(group)

    fun groups(): Iterable<DocGroup> {
        return config.groups.asSequence().map { DocGroup(it) }.asIterable()
    }

    //
    // Classes
    //
    inner class DocClass(private val cls: Config.DocClass)
        : EndpointGrouping(cls) {
        val examples: Iterable<Config.Example>
            get() = cls.examples
    }

    fun classes(): Iterable<DocClass> {
        return config.classes.asSequence().map { DocClass(it) }.asIterable()
    }

    //
    // Endpoints
    //
    val vocabStatements: Iterable<DocStatementFactory.VocabStatement> by lazy {
        // Generated on first access and reused afterwards.
        docStatementFactory.generate()
    }

    fun endpoints(): Iterable<DocEndpointFactory.DocEndpoint> {
        // Generates one entry per key of endpointSpecs on every call.
        return api.specManager.endpointSpecs.asSequence().map { endpointsFactory.generate(it.key) }.asIterable()
    }

    //
    // Other
    //
    val root
        get() = api.environment.getProperty("server.servlet.context-path") ?: ""

    /**
     * With no context path set, root is empty, so this is just staticResourcesUrlPath.
     */
    val resourceRoot
        get() = "${root}${api.configProperties.staticResourcesUrlPath}"

    companion object {
        val log: Log = LogFactory.getLog(DocModel::class.java)
    }
}
