/*
 * Builds the OpenAPI document as pretty-printed JSON text. It creates an empty model and hands it
 * in turn to the injected configurers: the info, a server built from the configured base URI, the
 * schemas, every standard query parameter bean and the endpoints.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.core.APIProperties
import com.syrolix.sapint.swagger.queryparams.OpenApiBaseParameter
import io.swagger.v3.core.util.Json
import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.servers.Server
import org.springframework.stereotype.Component

@Component
class Swagger(
    private val apiProperties: APIProperties,
    private val openApiEndpoints: OpenApiEndpoints,
    private val info: OpenApiInfo,
    private val metadataSchemas: OpenApiMetadataSchemas,
    private val itemSchema: OpenApiItemSchema,
    private val standardParams: List<OpenApiBaseParameter>
) {

    fun generateOpenAPISpec(): String {
        val oas = OpenAPI()

        info.configure(oas)
        oas.addServersItem(buildServer())
        // This must come before the parameter loop, because each parameter's configure writes into
        // oas.components.
        oas.components(Components())
        metadataSchemas.configure(oas)
        itemSchema.configure(oas)
        standardParams.forEach { it.configure(oas) }
        openApiEndpoints.configure(oas)

        return Json.pretty(oas)
    }

    fun buildServer(): Server  = Server().url(apiProperties.baseURI)

}
