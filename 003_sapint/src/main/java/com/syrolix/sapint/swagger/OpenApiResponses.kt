/*
 * Builds the response map for one endpoint view: a 200 response with one media type entry per
 * supported content type, plus bare 400 and 500 entries. The 200 body schema comes from
 * OpenApiResultSchema, which also registers the item schema in oas components as a side effect, so
 * the OpenAPI object passed in must be the one being assembled.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory.DocEndpoint
import com.syrolix.sapint.endpoints.ViewDef

import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.Content
import io.swagger.v3.oas.models.media.MediaType
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.responses.ApiResponse
import io.swagger.v3.oas.models.responses.ApiResponses

import org.springframework.stereotype.Component

@Component
class OpenApiResponses (
        private val resultSchema: OpenApiResultSchema
) {
    fun configure (
            oas: OpenAPI,
            spec: DocEndpoint,
            viewName: String,
            viewDef: ViewDef
    ): ApiResponses {

        return ApiResponses()
                .addApiResponse("200", ApiResponse()
                        .description("Success")
                        .content(getContent(oas, spec, viewName, viewDef))
                )
                .addApiResponse("400", ApiResponse()
                        .description("Invalid request"))
                .addApiResponse("500", ApiResponse()
                        .description("Internal server error"))
    }

    private fun getContent (
            oas: OpenAPI,
            spec: DocEndpoint,
            viewName: String,
            viewDef: ViewDef
    ): Content {

        // Computed once and requested even when no JSON content type is listed, so the item
        // component is registered regardless.
        val schema = resultSchema.configure(oas, spec, viewName, viewDef)

        // Sorting keeps the media type order stable; e.g. with text/csv and application/json and
        // no geo support, application/json gets the result schema and text/csv a placeholder.
        return spec.contentTypes
                .sorted()
                .fold (Content()) { content, mediaType ->
                    val mt = mediaType.toString()

                    // geo+json is only listed when the endpoint supports geo fetches
                    if (mt == "application/geo+json" && spec.geoFetchSupported.not()) {
                        content
                    } else {
                        // Only JSON gets the real schema; every other type gets a string schema
                        // whose example points the reader to a live request instead.
                        val mtSchema = when (mt) {
                            "application/json" -> schema
                            else -> buildNotSupportedSchema(mt)
                        }

                        content.addMediaType(mt, MediaType().schema(mtSchema))
                    }
                }
    }

    private fun buildNotSupportedSchema (mediaType: String): StringSchema {
        val schema = StringSchema()
        schema.example("The example for $mediaType media type is not supported at the moment. To see an example please run a real query by clicking the 'Try it out' button at the top.")

        return schema
    }
}
