/*
 * Defines query parameters that are registered once under their id in the OpenAPI components and
 * then referenced from each endpoint that supports them. Subclasses set the schema and description
 * in init blocks. isSupported decides per endpoint spec, and add appends a Parameter that carries
 * only a $ref rather than the full object.
 */
package com.syrolix.sapint.swagger.queryparams

import com.syrolix.sapint.endpoints.EndpointSpec
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.BooleanSchema
import io.swagger.v3.oas.models.media.StringSchema
import io.swagger.v3.oas.models.parameters.Parameter
import org.springframework.stereotype.Component

/**
 * The id serves as both the query name and the key in the components.
 */
abstract class OpenApiBaseParameter (val id: String): Parameter() {
    init {
        name = id
        `in` = "query"
    }

    open fun isSupported(spec: EndpointSpec): Boolean = true

    fun configure(oas: OpenAPI) {
        oas.components.addParameters(id, this)
    }

    /**
     * The reference only resolves if configure has put this parameter under the same id in the
     * components. An unsupported spec leaves params unchanged.
     */
    fun add(spec: EndpointSpec, params: MutableList<Parameter>) {
        if (this.isSupported(spec)) {
            val param = Parameter()
            param.`$ref` = id
            params.add(param)
        }
    }

    @Component
    class OpenApiProjectionParam : OpenApiBaseParameter("_projection") {
        override fun isSupported(spec: EndpointSpec): Boolean = spec.views().isNotEmpty()
        init {
            schema = StringSchema()
            description = "Lets you return a subset of properties that are specified by the endpoint view." +
                " All the properties returned by an endpoint are defined in the model below."
        }
    }

    @Component
    class WithGeometry : OpenApiBaseParameter("with-geometry") {
        override fun isSupported(spec: EndpointSpec): Boolean = spec.geoFetchSupported
        init {
            schema = BooleanSchema()
            description = "Adds a GeoJSON geometry to the list of returned properties. Not required with a GeoJSON request."
        }
    }
}
