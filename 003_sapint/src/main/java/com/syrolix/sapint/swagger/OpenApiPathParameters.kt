/*
 * Maps each path parameter of a DocEndpoint, in order, to an OpenAPI path Parameter whose schema
 * comes from OpenApiUtil's type mapping, narrowed by the parameter's range pattern.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.doctool.endpoint.DocEndpointFactory.DocEndpoint

import io.swagger.v3.oas.models.parameters.Parameter

import org.springframework.stereotype.Component

@Component
class OpenApiPathParameters (
        private val util: OpenApiUtil
) {
    fun configure (
            spec: DocEndpoint
    ): List<Parameter> {
        return spec.pathParameters.map { pathParam ->
            val schema = util.typeToSchema(pathParam.type).asSchema()
            schema.pattern(pathParam.rangePattern)

            // Always required, as OpenAPI demands for path parameters.
            Parameter()
                    .name(pathParam.name)
                    .description(pathParam.description)
                    .`in`("path")
                    .schema(schema)
                    .required(true)
        }
    }
}
