/*
 * Declares the paging, sorting and text-search query parameters that apply only to list endpoints.
 * The base class narrows isSupported to ListEndpointSpec. A subclass that overrides it must
 * therefore repeat that type check itself, as Search does before reading textSearchRoot. Each
 * parameter is a Spring bean that sets its schema and description once, at construction.
 */
package com.syrolix.sapint.swagger.queryparams

import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.endpoints.ListEndpointSpec
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.StringSchema
import org.springframework.stereotype.Component

abstract class OpenApiListParameter (id: String) : OpenApiBaseParameter(id) {
    override fun isSupported(spec: EndpointSpec): Boolean = spec is ListEndpointSpec

    @Component
    class Limit : OpenApiListParameter("_limit") {
        init {
            schema = IntegerSchema()
            // The example 5 only appears in the generated document and sets no default.
            example = 5
            description = "Return only a given number of items from the list, some endpoints may impose a " +
                "default limit and/or a maximum to which the limit can be set. In particular, sampling points, " +
                "samples and measurements default to a soft limit of 50 items but that can be overridden."
        }
    }

    @Component
    class Offset : OpenApiListParameter("_offset") {
        init {
            schema = IntegerSchema()
            description = "Return the list of items starting with the xth item, together with _limit this " +
                "enables paging through a long set of results. Though it often cheaper to simply return all that " +
                "you want in one go or to use filters to reduce the list to a subset of interest."
        }
    }

    @Component
    class Sort : OpenApiListParameter("_sort") {
        init {
            schema = StringSchema()
            // A leading minus, as in -{property}, is part of the string value itself, so the
            // schema stays a plain StringSchema.
            description = "Reorder the list of returned results by the value of the named property of the " +
                "results. Use -{property} to sort in descending instead of ascending order. Multiple sort" +
                " parameters can be given."
        }
    }

    @Component
    class Search : OpenApiListParameter("search") {
        /**
         * Search is offered only where textSearchRoot is set. A list endpoint without it gets no
         * search parameter, even though it still gets _limit, _offset and _sort.
         */
        override fun isSupported(spec: EndpointSpec): Boolean {
            return spec is ListEndpointSpec && spec.textSearchRoot != null
        }

        init {
            schema = StringSchema()
            description = "Will filter the list for only those whose label or comment fields contain a " +
                "matching word. The search keywords will be filtered to remove punctuation characters meaningful " +
                "to the underlying search engine, so only plain alphanumeric keywords can be reliably used as " +
                "search terms."
        }
    }
}
