package com.syrolix.sapint.core

import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.requests.Request
import com.syrolix.webapi.dispatch.CompiledTemplate
import org.springframework.stereotype.Component
import org.springframework.web.util.UriUtils

/**
 * name of the default endpoint
 */
val DEFAULT_ENDPOINT_NAME = "deflt"

/**
 * Holds the endpoint specs by name and finds the one whose url template, such as
 * "/id/stations/{__id}", matches a request path.
 */
@Component
class EndpointSpecManagerImpl : EndpointSpecManager {
    override val endpointSpecs: MutableMap<String, EndpointSpec> = LinkedHashMap()

    private val varRegex = CompiledTemplate.varPattern.toRegex()

    override val defaultEndpoint: EndpointSpec?
        get() = endpointSpecs[DEFAULT_ENDPOINT_NAME]

    override fun listEndpoints(): Collection<EndpointSpec> = endpointSpecs.values

    override fun registerEndpointSpec(eps: EndpointSpec) {
        endpointSpecs[eps.name] = eps
    }

    override fun unregisterEndpointSpec(eps: EndpointSpec?) {
        eps?.let { endpointSpecs.remove(it.name) }
    }

    override fun getEndpointSpec(name: String): EndpointSpec? = endpointSpecs[name]

    override fun getEndpointSpec(request: Request, doBinding: Boolean): EndpointSpec? =
        getEndpointSpecOptional(request, doBinding) ?: defaultEndpoint

    /**
     * Of the templates that match, the one with the fewest variables wins, so "/id/stations/search"
     * goes before "/id/stations/{__id}". With doBinding each variable becomes a request parameter.
     */
    override fun getEndpointSpecOptional(request: Request, doBinding: Boolean): EndpointSpec? {
        val path = APIProperties.stripExtension(request.requestedURI)
        val (spec, match) = endpointSpecs.values
            .mapNotNull { eps -> eps.url?.let { templateRegex(it).matchEntire(path) }?.let { eps to it } }
            .minByOrNull { it.second.groupValues.size } ?: return null
        if (doBinding) {
            varRegex.findAll(spec.url!!).forEachIndexed { i, v ->
                request.setParameter(v.groupValues[1], UriUtils.decode(match.groupValues[i + 1], Charsets.UTF_8))
            }
        }
        return spec
    }

    /** Each variable of the template matches one path segment; the rest must match as written. */
    private fun templateRegex(url: String): Regex =
        url.split(varRegex).joinToString("([^/]+)") { Regex.escape(it) }.toRegex()
}
