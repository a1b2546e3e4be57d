/*
 * Holds API metadata and output settings bound from the sapi-nt.api properties, and sets up the
 * web layer. It builds the Pebble template engine and the view resolver, registers the result
 * message converters, and installs content negotiation. Negotiation checks a known path extension
 * first, then the Accept header, and falls back to JSON or HTML depending on jsonPreferred.
 * rootURI and defaultMediaType are lazy, so they keep the baseURI and jsonPreferred values seen at
 * their first read.
 */
package com.syrolix.sapint.core

import com.syrolix.sapint.marshalling.ResultCSV
import com.syrolix.sapint.marshalling.ResultGeoJSON
import com.syrolix.sapint.marshalling.ResultJSON
import com.syrolix.sapint.marshalling.ResultRDF
import com.syrolix.sapint.marshalling.ResultTurtle
import com.syrolix.sapint.pebble.PebbleExtension
import com.syrolix.sapint.util.rootURI
import com.mitchellbosecke.pebble.PebbleEngine
import com.mitchellbosecke.pebble.loader.ClasspathLoader
import com.mitchellbosecke.pebble.loader.Loader
import com.mitchellbosecke.pebble.spring4.PebbleViewResolver
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.MediaType
import org.springframework.http.converter.HttpMessageConverter
import org.springframework.web.accept.PathExtensionContentNegotiationStrategy
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

@Configuration
@ConfigurationProperties("sapi-nt.api")
class APIProperties: WebMvcConfigurer {

    var baseURI: String = "http://localhost/"
    /**
     * Computed once from baseURI on first read; APIManager prefixes request paths with it to build
     * request targets.
     */
    val rootURI: String by lazy {
        baseURI.rootURI()
    }
    var apiName: String = ""
    var apiDescription: String = ""
    var licenseName: String = ""
    var licenseURI: String = ""
    var publisher: String = ""
    var comment: String = ""
    var version: String = "0.1"
    var maxAge: Long? = null
    var jsonPreferred: Boolean = false
    var itemResultAsArray: Boolean = true // true if zero/one/many result rows for a call to an item endpoint are returned as an array

    /**
     * Read when content negotiation is configured, so its value there also serves as the default
     * content type.
     */
    val defaultMediaType by lazy {defaultMediaType()}

    /**
     * Both templates must be set from configuration before any read, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var defaultItemTemplate: String
    lateinit var defaultListTemplate: String
    var jsonItemsNotation = "items"
    var jsonItemNotation = "item"
    var pebbleStrict: Boolean = false
    var pebbleCache: Boolean = false

    companion object {
        /**
         * Maps path extensions to the media types they select; the same map drives both path
         * negotiation and stripExtension.
         */
        val extensionMap: Map<String, MediaType> by lazy {
            val map = HashMap<String, MediaType>()
            map["html"] = MediaType.TEXT_HTML
            map["json"] = MediaType.APPLICATION_JSON
            map["csv"] = MediaType("text", "csv")
            map["ttl"] = MediaType("text", "turtle")
            map["rdf"] = MediaType("application", "rdf+xml")
            map["geojson"] = MediaType("application", "geo+json")
            map
        }

        /**
         * Removes only a known extension: 'items.json' gives 'items', while 'items.xml' is kept,
         * and so is 'items', where substringAfterLast returns the whole string, which is not a
         * key.
         */
        fun stripExtension(request: String): String {
            val extension = request.substringAfterLast(".")
            return if (extensionMap.containsKey(extension)) request.removeSuffix(".$extension") else request
        }
    }

    @Bean
    fun templateLoader() : Loader<String>{
        return ClasspathLoader()
    }

    /**
     * pebbleCache and pebbleStrict are read when this bean is built, so later changes to them have
     * no effect on the engine.
     */
    @Bean
    fun pebbleEngine() : PebbleEngine {
        return PebbleEngine.Builder()
                .cacheActive(pebbleCache)
                .loader(templateLoader())
                .strictVariables(pebbleStrict)
                .extension(PebbleExtension())
                .build()
    }

    @Bean
    fun viewResolver() : PebbleViewResolver{
        val viewResolver = PebbleViewResolver()
        // A view name resolves to templates/<name>.peb on the classpath, e.g. 'item' to
        // templates/item.peb.
        viewResolver.setPrefix("templates/")
        viewResolver.setSuffix(".peb")
        viewResolver.setPebbleEngine(pebbleEngine())
        return viewResolver
    }

    override fun configureContentNegotiation(configurer: ContentNegotiationConfigurer) {
        // Order matters: the path extension strategy is asked first, and the Accept header
        // strategy comes after it.
        configurer.strategies(listOf(
            PathExtensionContentNegotiationStrategy(extensionMap),
            AcceptHeaderContentNegotiationStrategy(defaultMediaType)))
        configurer.favorPathExtension(true)
            .useRegisteredExtensionsOnly(true)
            .defaultContentType(defaultMediaType)
    }

    override fun configureMessageConverters(converters: MutableList<HttpMessageConverter<*>>) {
        // Spring tries converters in list order, so a media type handled by more than one goes to
        // the earliest one here.
        converters.add(ResultJSON())
        converters.add(ResultRDF())
        converters.add(ResultTurtle())
        converters.add(ResultCSV())
        converters.add(ResultGeoJSON())
        super.configureMessageConverters(converters)
    }

    /**
     * For example, jsonPreferred true gives application/json, and the default false gives
     * text/html.
     */
    fun defaultMediaType(): MediaType  = if (jsonPreferred) MediaType.APPLICATION_JSON else MediaType.TEXT_HTML

}
