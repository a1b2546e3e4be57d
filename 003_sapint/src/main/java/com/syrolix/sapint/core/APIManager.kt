/*
 * Builds Request objects, either from a URI and a parameter map or from a servlet request, and
 * turns a Request into a Call by looking up its endpoint spec through the spec manager. The spec
 * manager is fetched from SapiConfigManager on first use and then kept. createCall(request)
 * follows one forward before building a StandardCall.
 */
package com.syrolix.sapint.core

import com.syrolix.sapint.config.SapiConfigManager
import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.endpoints.ForwardEndpointSpec
import com.syrolix.sapint.requests.Request
import javax.servlet.http.HttpServletRequest
import org.springframework.core.env.Environment
import org.springframework.stereotype.Service

@Service
class APIManager(
        val apiProperties: APIProperties,
        val configs: SapiConfigManager,
        val environment: Environment,
        val configProperties: ConfigProperties,
        ) {

    /**
     * Resolved on first access, so configs must be loaded by then; a null from
     * getEndpointSpecManager throws NullPointerException here.
     */
    val specManager: EndpointSpecManagerImpl by lazy { configs.getEndpointSpecManager()!! }

    /**
     * Returns null when the spec is null, so an unknown endpoint name or request yields no Call
     * rather than an error.
     */
    fun createCall(request: Request, endpoint: EndpointSpec?): Call? =
            endpoint?.let { StandardCall(this, request, endpoint) }

    fun createCall(request: Request, endpoint: String): Call? =
            createCall(request, specManager.getEndpointSpec(endpoint))

    fun createCall(request: Request): Call? {
        var spec = specManager.getEndpointSpec(request)
        // Only one forward is followed; the spec it names is used whatever its own type.
        if (spec is ForwardEndpointSpec) {
            spec = specManager.getEndpointSpec(spec.forwardTo)
        }
        return createCall(request, spec)
    }


    fun createRequest(uri: String, parameters: Map<String, Array<String>>) : Request {
        return Request(uri, apiProperties.rootURI + uri, parameters)
    }

    fun createRequest(hrequest: HttpServletRequest): Request {
        val path = hrequest.requestURI
        val target = "${apiProperties.rootURI}$path"
        val qString = if (hrequest.queryString == null) "" else "?" + hrequest.queryString
        val fullTarget = target + qString

        // A with-geometry attribute from CustomPathExtensionContentNegotiationStrategy is added
        // unless the request gives the parameter itself.
        return Request(path, target, hrequest.parameterMap, fullTarget).apply {
            // The attribute is cast to String, so a value of any other type throws
            // ClassCastException.
            hrequest.getAttribute("with-geometry")?.let { parametersMap.putIfAbsent("with-geometry", listOf(it as String)) }
        }
    }
}
