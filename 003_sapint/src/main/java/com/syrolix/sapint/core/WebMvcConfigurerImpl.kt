package com.syrolix.sapint.core

import com.syrolix.sapint.content.ContentNegotiator
import com.syrolix.sapint.marshalling.ResultCSV
import com.syrolix.sapint.marshalling.ResultGeoJSON
import com.syrolix.sapint.marshalling.ResultJSON
import com.syrolix.sapint.marshalling.ResultRDF
import com.syrolix.sapint.marshalling.ResultTurtle
import org.springframework.context.annotation.Configuration
import org.springframework.core.annotation.Order
import org.springframework.http.converter.HttpMessageConverter
import org.springframework.http.converter.StringHttpMessageConverter
import org.springframework.web.accept.ContentNegotiationStrategy
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer
import kotlin.text.Charsets

/**
 * Order -1 places this configurer ahead of default-ordered configurers.
 */
@Configuration
@Order(-1)
class WebMvcConfigurerImpl(private val content: ContentNegotiator, private val configProperties: ConfigProperties) : WebMvcConfigurer {
    override fun configureContentNegotiation(configurer: ContentNegotiationConfigurer) {
        // Use the application's own content negotiation strategy.
        configurer.strategies(listOf<ContentNegotiationStrategy>(content))
    }

    override fun addResourceHandlers(registry: ResourceHandlerRegistry) {
        // Registered with the highest priority so these resource paths are matched first.
        registry.setOrder(Int.MIN_VALUE)
        addResourcePaths(registry)
    }

    /**
     * Return a set of default URL path to directory mappings used for Swagger and static resources.
     */
    private fun defaultResourcePaths(): MutableMap<String, List<String>> {
        // A hash map, so handlers are registered in no fixed order.
        return hashMapOf(
                "/swagger-ui" to listOf("classpath:/META-INF/resources/webjars/swagger-ui/3.13.6/"),
                configProperties.staticResourcesUrlPath to listOf("classpath:/public/")
        )
    }

    /**
     * Add in the URL path context to directory mappings that have been configured for this API, merging them with the defaults
     */
    private fun addResourcePaths(registry: ResourceHandlerRegistry) {
        val resourcePaths = defaultResourcePaths()
        // Applied after the defaults, so an alias for "/swagger-ui" or the static path overrides
        // its default locations.
        configProperties.contextAliases.forEach { ctxAlias ->
            resourcePaths[ctxAlias.contextPath] = ctxAlias.aliases
        }
        resourcePaths.forEach { (path, aliases) -> registry.addResourceHandler("$path/**").addResourceLocations(*aliases.toTypedArray()) }
    }

    override fun configureMessageConverters(converters: MutableList<HttpMessageConverter<*>>) {
        // Filling this list replaces Spring's default converters, and the first converter that can
        // write the response wins, so the plain-string converter comes last.
        converters.add(ResultJSON())
        converters.add(ResultRDF())
        converters.add(ResultTurtle())
        converters.add(ResultCSV())
        converters.add(ResultGeoJSON())
        converters.add(StringHttpMessageConverter(Charsets.UTF_8))
    }
}
