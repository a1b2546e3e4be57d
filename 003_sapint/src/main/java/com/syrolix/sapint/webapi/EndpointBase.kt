/*
 * Base for Spring controllers that turn a servlet request into an APIManager Request and Call,
 * then answer with the call's results. The three @ModelAttribute methods run before each handler
 * of a subclass and set the Vary and Cache-Control headers, plus Last-Modified when a timestamp
 * exists. Handlers choose a JSON, GeoJSON, HTML or download response, and each of them throws
 * WebException when no call or no results come back.
 */
package com.syrolix.sapint.webapi

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.requests.Request
import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStream

import java.util.concurrent.TimeUnit

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.springframework.http.CacheControl
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.ModelAttribute
import org.springframework.web.servlet.ModelAndView

open class EndpointBase (private val api: APIManager) {

    @ModelAttribute
    fun setVaryResponseHeader(hresponse: HttpServletResponse) {
        // Makes caches keep a separate copy for each Accept value, because the same URI can be
        // answered by the JSON or the HTML handler.
        hresponse.setHeader("Vary", "Accept")
    }

    @ModelAttribute
    fun setCacheControlResponseHeader(hrequest: HttpServletRequest, hresponse: HttpServletResponse) {
        // Builds its own Request from the servlet request, so the handler later parses the same
        // request a second time.
        val request = api.createRequest(hrequest)
        // A null spec is allowed here, and buildCacheControl then falls back to the API-wide max
        // age.
        val endpointSpec = api.specManager.getEndpointSpec(request, false)
        val cacheControl = buildCacheControl(endpointSpec);
        hresponse.setHeader("Cache-Control", cacheControl.headerValue)
    }

    @ModelAttribute
    fun setLastModifiedResponseHeader(hresponse: HttpServletResponse) {
        val lastModified = getLastModifiedIfAvailable();
        if (lastModified != null) {
            hresponse.setHeader("Last-Modified", lastModified.toString())
        }
    }

    fun defaultResponse(hrequest: HttpServletRequest): ResponseEntity<ResultOrStream> {
        val request = api.createRequest(hrequest)
        val call = api.createCall(request)
        return defaultResponse(request, call)
    }

    fun defaultGeoJsonResponse(hrequest: HttpServletRequest): ResponseEntity<ResultOrStream> {
        val request = api.createRequest(hrequest)
        // putIfAbsent keeps any value the client sent, so with-geometry=false stays false and only
        // a missing parameter defaults to true. It must run before createCall so the call sees the
        // default.
        request.parametersMap.putIfAbsent("with-geometry", listOf("true"))
        val call = api.createCall(request)
        return defaultResponse(request, call)
    }

    fun defaultHtmlResponse(hrequest: HttpServletRequest): ModelAndView {
        val request = api.createRequest(hrequest)
        val call = api.createCall(request)
        if (call != null) {
            val results = call.getResults()
            if (results != null) {
                val template = call.template
                val model = ModelAndView(template)
                // Drains a stream into a list so the template always iterates a list, and wraps a
                // single Result in a one-element list.
                var result = if (results.isStream) (results as ResultStream).toList() else arrayListOf(results as Result)
                model.addObject("results", result)
                model.addObject("call", call)
                return model;
            }
        }
        throw WebException("Could not create call for " + request.requestedURI)
    }

    fun respondAs(hrequest: HttpServletRequest, filename: String): ResponseEntity<ResultOrStream> {
        val request = api.createRequest(hrequest)
        val call = api.createCall(request)
        if (call != null) {
            // The name is set before defaultResponse fetches the results. With a null call this
            // step is skipped and defaultResponse throws.
            call.downloadFileName = filename
        }
        return defaultResponse(request, call)
    }

    /**
     * Returns 200 OK with the results as the body, and throws WebException naming the requested
     * URI when either the call or its results are null.
     */
    fun defaultResponse(request: Request, call: Call?): ResponseEntity<ResultOrStream> {
        if (call != null) {
            val results = call.getResults()
            if (results != null) {
                return ResponseEntity.ok().body(results)
            }
        }
        throw WebException("Could not create call for " + request.requestedURI)
    }

    private fun buildCacheControl(endpointSpec: EndpointSpec?): CacheControl {
        // The endpoint spec's max age wins, then the API property, then 0. For example, with no
        // spec and no property the header becomes max-age=0.
        val maxAge = (endpointSpec?.maxAge ?: api.apiProperties.maxAge) ?: 0L
        return CacheControl.maxAge(maxAge, TimeUnit.SECONDS)
    }

    /**
     * Returns null, so setLastModifiedResponseHeader adds no header.
     */
    private fun getLastModifiedIfAvailable(): Long? {
        return null
    }

}
