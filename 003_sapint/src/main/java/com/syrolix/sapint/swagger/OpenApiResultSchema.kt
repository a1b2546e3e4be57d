/*
 * Produces the response body schema for an endpoint view: an object with a meta part chosen by
 * endpoint type and an items array that refers to a per-view item schema. The item schema is
 * stored in oas.components under a name built from the endpoint and view, so the returned schema
 * only resolves inside that OpenAPI document.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory.DocEndpoint
import com.syrolix.sapint.endpoints.ViewDef

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema

import org.springframework.stereotype.Component

@Component
class OpenApiResultSchema (
        private val api: APIManager,
        private val metadataSchemas: OpenApiMetadataSchemas,
        private val classSchema: OpenApiClassSchema
) {

    fun configure (
            oas: OpenAPI,
            spec: DocEndpoint,
            viewName: String,
            viewDef: ViewDef
    ): Schema<*> {

        // E.g. spec name "people" and view "full" give "people-full"; the same pair always yields
        // the same key.
        val itemName = "${spec.name}-$viewName"

        val itemSchema = getItemSchema(viewDef)

        oas.components.addSchemas(itemName, itemSchema)

        return ObjectSchema()
                .properties(mutableMapOf(
                        "meta" to getMetadataSchema(spec),
                        "items" to ArraySchema().items(
                                ObjectSchema().`$ref`(itemName)
                        )
                ))
    }

    private fun getMetadataSchema (
            spec: DocEndpoint
    ): Schema<*> {
        return if (spec.type != "list") {
            metadataSchemas.assignItem(ObjectSchema())
        } else {
            metadataSchemas.assignList(ObjectSchema())
        }
    }

    private fun getItemSchema (viewDef: ViewDef): Schema<*> {
        val view = viewDef.getView(api).view
        // A view that cannot be resolved yields a described placeholder instead of failing.
        if (view == null) {
            return ObjectSchema().description("Unable to generate schema")
        }

        return classSchema.configure(view)
    }
}
