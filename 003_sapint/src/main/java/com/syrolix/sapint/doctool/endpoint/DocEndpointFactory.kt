/*
 * Builds documentation views of endpoint specs, looked up by name in the API manager's spec
 * manager or passed in directly. Each DocEndpoint wraps one spec. Most of its properties are
 * re-read from that spec on every access. Path parameters and property paths are computed once, on
 * first use. Placeholders written as {__name} in a URL are shown as {name}.
 */
package com.syrolix.sapint.doctool.endpoint

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.doctool.endpoint.DocEndpointPropertyFactory.Endpoint
import com.syrolix.sapint.doctool.endpoint.DocEndpointPropertyFactory.EndpointPropertyPath
import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.endpoints.PathParameter
import com.syrolix.sapint.endpoints.QueryParameter
import com.syrolix.sapint.endpoints.ViewDef
import com.syrolix.sapint.viewmapping.ViewSpec
import com.syrolix.webapi.dispatch.CompiledTemplate
import org.springframework.http.MediaType
import org.springframework.stereotype.Component
import java.util.SortedSet

/**
 * A factory for documentation endpoints based on a particular endpoint specification.
 */
@Component
class DocEndpointFactory(
        val api: APIManager,
        val propertyFactory: DocEndpointPropertyFactory
) {

    /**
     * Read from the spec manager on each access, so later lookups see the current spec map.
     */
    private val endpointSpecs: Map<String, EndpointSpec>
        get() = api.specManager.endpointSpecs

    fun generate(endpoint: String): DocEndpoint {
        // An unknown endpoint name makes !! throw a NullPointerException.
        val spec = endpointSpecs[endpoint]!!
        return DocEndpoint(spec)
    }

    fun generate(endpoint: EndpointSpec): DocEndpoint {
        return DocEndpoint(endpoint)
    }

    private fun simplifyPath(url: String?): String {
        // Example: "/items/{__id}" becomes "/items/{id}", and a null URL gives "".
        val paramExp = Regex("\\{__([^}]+)\\}")
        return url?.replace (
                paramExp
        ) {
            m ->
            val simpleParamName = m.groupValues[1]
            "{$simpleParamName}"
        } ?: ""

    }

    inner class DocPathParameter(name: String?, private val param: PathParameter?) {
        /**
         * Removes every "__" in the name, not only a leading one: "__id" becomes "id".
         */
        val name: String? = name?.replace("__", "")

        val description: String?
            get() = param?.description

        val type: String?
            get() = param?.type

        val rangePattern: String?
            get() = param?.rangePattern
    }

    inner class DocEndpoint(val eps: EndpointSpec) {

        val name: String
            get() = eps.name

        val url: String
            get() = simplifyPath(eps.url)

        val description: String?
            get() = eps.description

        /**
         * With no example set, this falls back to the simplified URL.
         */
        val example: String
            get() = eps.example ?: url

        val documentationParameters: Map<String, QueryParameter> get() = eps.documentationParameters

        val views: SortedSet<String>
            get() = eps.views().keys.toSortedSet()

        val type: String
            get() = eps.type

        val geoFetchSupported: Boolean
            get() = eps.geoFetchSupported

        /**
         * Works only for ListEndpointSpec; any other spec throws ClassCastException here.
         */
        val geoFilters: List<String>
            get() = (eps as ListEndpointSpec).geoFilters

        val textSearchRoot: String?
            get() = (eps as ListEndpointSpec).textSearchRoot

        val contentTypes: List<MediaType>
            get() = eps.contentTypes()

        /**
         * Matches the raw URL, not the simplified one, so the captured name is looked up in
         * eps.pathParameters as written there; a name with no entry gives null description, type
         * and rangePattern.
         */
        val pathParameters: Iterable<DocPathParameter> by lazy {
            CompiledTemplate.varPattern.toRegex().findAll(eps.url ?: "")
                    .map {
                        val name = it.groups[1]?.value
                        val param = eps.pathParameters[name]

                        DocPathParameter(name, param)
                    }
                    .toList()
        }

        /**
         * The spec's views are read once and captured by the adapter; the results are sorted by
         * path.
         */
        val properties: Iterable<EndpointPropertyPath> by lazy {
            val views = eps.views()

            propertyFactory.generate(object : Endpoint {
                override fun views(): Map<String, ViewDef> {
                    return views
                }

                override fun getViewSpec(viewDef: ViewDef): ViewSpec {
                    return viewDef.getView(api)
                }
            }).sortedBy { it.path }
        }


    }
}
