/*
 * Adds a GET path to the OpenAPI document for each endpoint spec, or one per view when the spec
 * declares views. Each spec becomes a DocEndpoint and is split into SubPath objects that supply
 * the URL, operation parameters and responses. Each SubPath is then written as a PathItem that
 * carries the endpoint's path parameters and description.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.core.EndpointSpecManagerImpl
import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory
import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory.DocEndpoint
import com.syrolix.sapint.endpoints.DEFAULT_VIEW_NAME
import com.syrolix.sapint.endpoints.ViewDef
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.Operation
import io.swagger.v3.oas.models.PathItem
import io.swagger.v3.oas.models.parameters.Parameter
import io.swagger.v3.oas.models.responses.ApiResponses
import org.springframework.stereotype.Component

@Component
class OpenApiEndpoints(
        private val specManager: EndpointSpecManagerImpl,
        private val docEndpointFactory: DocEndpointFactory,
        private val apiResponses: OpenApiResponses,
        private val pathParams: OpenApiPathParameters,
        private val queryParams: OpenApiQueryParameters
) {

    fun configure(oas: OpenAPI) {
        specManager.endpointSpecs.forEach { (_, spec) ->
            val ep = docEndpointFactory.generate(spec)
            getSubPaths(ep).forEach { addNewPath(oas, ep, it) }
        }
    }

    private interface SubPath {
        fun getUrl(): String
        fun getParameters(): List<Parameter>
        fun getResponses(oas: OpenAPI): ApiResponses
    }

    /**
     * Used only when the spec has no views; its URL comes from the spec, falling back to an empty
     * string when null, and it declares no responses.
     */
    private inner class MainPath(private val endpoint: DocEndpoint) : SubPath {
        override fun getUrl(): String = endpoint.eps.url ?: ""
        override fun getParameters(): List<Parameter> = queryParams.configure(endpoint).toMutableList()
        override fun getResponses(oas: OpenAPI): ApiResponses = ApiResponses()
    }

    private inner class ViewSubPath(private val endpoint: DocEndpoint, private val viewName : String, private val viewDef : ViewDef) : SubPath {
        override fun getUrl() : String {
            val url = StringBuilder(endpoint.url)
            // The default view keeps the plain URL, and any other view gets a _view query, so url
            // /cars with view compact gives /cars?_view=compact and each view becomes its own path
            // key.
            if (viewName != DEFAULT_VIEW_NAME) {
                url.append("?_view=$viewName")
            }
            return url.toString()
        }

        override fun getParameters(): List<Parameter> = queryParams.configure(endpoint, viewName).toMutableList()
        override fun getResponses(oas: OpenAPI): ApiResponses = apiResponses.configure(oas, endpoint, viewName, viewDef)
    }

    private fun getSubPaths(endpoint: DocEndpoint): Iterable<SubPath> {
        return if (endpoint.eps.views().isEmpty()) {
            listOf(MainPath(endpoint))
        } else {
            endpoint.eps.views().map{ (k,v) -> ViewSubPath(endpoint, k, v) }
        }
    }

    private fun addNewPath(oas: OpenAPI, spec: DocEndpoint, subPath: SubPath) {
        // oas.path stores the item under the URL key, so a later sub-path with the same URL
        // replaces the earlier one.
        oas.path(subPath.getUrl(), PathItem()
                .description(spec.description)
                .get(getOperation(oas, spec, subPath))
                .parameters(pathParams.configure(spec)))
    }

    /**
     * The tag is the first path segment after the leading slash, so /cars/list gives cars, and a
     * URL with no slash yields a null tag item.
     */
    private fun getOperation(oas: OpenAPI, spec: DocEndpoint, subPath: SubPath): Operation {
        return Operation()
                .description(spec.description)
                .addTagsItem(spec.url.split("/").getOrNull(1))
                .parameters(subPath.getParameters())
                .responses(subPath.getResponses(oas))
    }

}
