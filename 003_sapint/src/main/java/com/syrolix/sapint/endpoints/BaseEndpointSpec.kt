/*
 * Holds one endpoint's settings as mapped from JSON config, skipping unknown keys and leaving out
 * empty values when written. Views come from the named views map, or from the single view entry
 * under the default name when that map is empty. The class name and the offered content types are
 * worked out from these fields when asked for.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.ConfigItem
import com.syrolix.sapint.core.APIProperties
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.spec.Spec
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.JsonNode
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
open class BaseEndpointSpec(override val type: String = "endpoint") : EndpointSpec, Spec, ConfigItem {
    override var name = "default"

    @JsonIgnore
    override var json: JsonNode? = null

    override var query: String? = null
    override var url: String? = null

    @JsonProperty("engine")
    override var engineName: String? = null

    @JsonProperty("datasource")
    override var datasourceName: String? = null

    override var template: String? = null
    override var description: String? = null
    override var example: String? = null
    override val maxAge: Long? = null
    override val geoFetchSupported = false

    @JsonProperty("classSpec")
    private var classSpecName: String? = null

    /**
     * Worked out once, on first read, so later changes to classSpec or the views are not seen. The
     * order is the explicit classSpec, then the default view's class, then the first view in the
     * map that has one; HashMap order decides which one wins if several views have a class.
     */
    override val className: String? by lazy {
        classSpecName ?: defaultView?.className ?: views.values.firstOrNull { it.className != null }?.className
    }

    var comment: String? = null

    @JsonProperty("view")
    var defaultView: ViewDef? = null
        private set
    val views: MutableMap<String, ViewDef> = HashMap()

    override var documentationParameters: Map<String, QueryParameter> = HashMap()
    override val pathParameters: MutableMap<String, PathParameter> = HashMap()

    var contentTypes: List<String>? = null
        private set

    /**
     * The named map wins whenever it has any entry. The view entry is used only when the map is
     * empty, and it is then keyed by DEFAULT_VIEW_NAME.
     */
    override fun views(): Map<String, ViewDef> {
        return if (views.isEmpty()) {
            val default = defaultView
            if (default != null) {
                mapOf(DEFAULT_VIEW_NAME to default)
            } else {
                log.warn("Endpoint spec $name has no defined views!")
                return emptyMap()
            }
        } else {
            views
        }
    }

    /**
     * Asking for "default" falls back to the view entry when the map has no view of that name.
     */
    override fun view(name: String): ViewDef? {
        val v = views[name]
        return if (v == null && name == DEFAULT_VIEW_NAME)
            defaultView
        else
            v
    }

    override fun initQuery(call: Call): Query {
        return query?.let {
            ListQueryImpl(it)
        } ?: throw WebException("Base query missing from list spec $name", HttpStatus.INTERNAL_SERVER_ERROR)
    }

    /**
     * With no configured types, every registered extension type is offered. Otherwise the
     * configured strings are parsed and only those equal to a registered type are kept:
     * ["text/csv", "foo/bar"] keeps just text/csv if only that one is registered.
     */
    override fun contentTypes(): List<MediaType> {
        val allTypes = APIProperties.extensionMap.values
        return contentTypes
            ?.let { MediaType.parseMediaTypes(it).intersect(allTypes).toList() }
            ?: allTypes.toList()
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(BaseEndpointSpec::class.java)
    }
}
