/*
 * Gives every GET under /id, /def and /data a default reply in each supported media type. Spring
 * matches the Accept header against each handler's produces list. The chosen handler passes the
 * raw request to the matching default method inherited from EndpointBase.
 */
package com.syrolix.sapint.webapi

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.results.ResultOrStream

import javax.servlet.http.HttpServletRequest

import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.ResponseBody
import org.springframework.web.servlet.ModelAndView

/**
 * Fallback controller that just installs default versions of the various content negotiation
 * options so they are always available.
 */
@Controller
@RequestMapping("/id/**", "/def/**", "/data/**")
class DefaultController
constructor(
        private val api: APIManager
) : EndpointBase(api) {

    @GetMapping(produces = ["application/json", "text/turtle", "application/rdf+xml", "text/csv"], value = ["**"])
    @ResponseBody
    fun respondWithOther(hrequest: HttpServletRequest): ResponseEntity<ResultOrStream> {
        return defaultResponse(hrequest)
    }

    // GeoJSON has its own mapping and default method, separate from the plain application/json
    // handler above.
    @GetMapping(produces = ["application/geo+json"], value = ["**"])
    @ResponseBody
    fun respondWithGeoJson(hrequest: HttpServletRequest): ResponseEntity<ResultOrStream> {
        return defaultGeoJsonResponse(hrequest)
    }

    // There is no @ResponseBody here, so the returned ModelAndView is rendered as a view rather
    // than written out as the response body.
    @GetMapping(produces = ["text/html"], value = ["**"])
    fun respondWithHtml(hrequest: HttpServletRequest): ModelAndView {
        return defaultHtmlResponse(hrequest)
    }

}
