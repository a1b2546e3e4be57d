/*
 * Declares how endpoint specs are registered, removed, listed and looked up, either by a string
 * name or by matching a request (optionally with binding), plus an optional default endpoint.
 */
package com.syrolix.sapint.core

import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.requests.Request

interface EndpointSpecManager {
    val endpointSpecs: Map<String,EndpointSpec>
    fun listEndpoints(): Collection<EndpointSpec>
    fun registerEndpointSpec(eps: EndpointSpec)
    fun unregisterEndpointSpec(eps: EndpointSpec?)
    fun getEndpointSpec(name: String): EndpointSpec?
    fun getEndpointSpec(request: Request, doBinding: Boolean = true): EndpointSpec?
    fun getEndpointSpecOptional(request: Request, doBinding: Boolean = true): EndpointSpec?
    val defaultEndpoint: EndpointSpec?
}
