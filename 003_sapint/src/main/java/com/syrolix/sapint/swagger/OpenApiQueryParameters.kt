/*
 * Collects the query parameters for one endpoint into a single list built in a fixed order:
 * view-specific filter parameters for list endpoints, then documentation parameters whose names
 * are not yet taken, then whatever each injected OpenApiBaseParameter adds for spec.eps. Each step
 * mutates the same list, so a filter parameter beats a documentation parameter of the same name,
 * and the standard parameters see everything added before them.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory.DocEndpoint
import com.syrolix.sapint.swagger.queryparams.OpenApiBaseParameter

import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.parameters.Parameter

import org.springframework.stereotype.Component

@Component
class OpenApiQueryParameters (
        private val util: OpenApiUtil,
        private val standardParams: List<OpenApiBaseParameter>
) {

    fun configure (
            spec: DocEndpoint,
            viewName: String? = null
    ): List<Parameter> {

        val params = mutableListOf<Parameter>()

        // Without a view name, or for any non-list endpoint, no filter parameters are produced.
        if (spec.type == "list" && viewName != null) {
            configureFilterQueryParams(params, spec, viewName)
        }

        configureDocumentationParams(params, spec)

        standardParams.forEach { param ->
            param.add(spec.eps, params)
        }

        return params
    }

    private fun configureFilterQueryParams (
            params: MutableList<Parameter>,
            spec: DocEndpoint,
            viewName: String
    ) {
        // A property becomes a filter only if viewName is among its views; e.g. views ["a","b"]
        // with viewName "b" yields one parameter named after prop.path, with an empty description
        // when meaning is null.
        spec.properties
                .filter { prop -> prop.views.contains(viewName) }
                .forEach { prop ->
                    val path = prop.path

                    val schema = util.typeToSchema(prop.type).asSchema()

                    params.add(
                            buildQueryParameter(path, schema, prop.meaning ?: "")
                    )
                }
    }

    private fun configureDocumentationParams (
            params: MutableList<Parameter>,
            spec: DocEndpoint
    ) {

        spec.documentationParameters.forEach { (name, param) ->
            // only add parameters that are not already present
            if (params.none { p -> p.name == name }) {
                val newParam = buildQueryParameter(
                        name,
                        util.typeToSchema(param.type).asSchema(),
                        param.description
                )

                // Only documentation parameters carry a required flag; filter parameters leave it
                // unset.
                newParam.required(param.required)

                params.add(newParam)
            }
        }
    }

    private fun buildQueryParameter (
            name: String,
            schema: Schema<*>,
            description: String? = ""
    ): Parameter {
        return Parameter()
                .name(name)
                .description(description)
                .`in`("query")
                .schema(schema)
    }
}
