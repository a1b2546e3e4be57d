/*
 * Serves the HTML API reference page: each GET to /doc/reference turns the servlet request into
 * the API's own request and call, and renders the "reference" view with that call.
 */
package com.syrolix.sapint.webapi

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.requests.Request
import javax.servlet.http.HttpServletRequest
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.servlet.ModelAndView

/**
 * Controller to serve documentation for the API.
 */
@Controller
@RequestMapping("/doc")
class DocController(private val api: APIManager) : EndpointBase(api) {
    @GetMapping(value = arrayOf("reference"), produces = arrayOf("text/html"))
    fun respondWithHtml(hrequest: HttpServletRequest): ModelAndView {
        val request = api.createRequest(hrequest)
        val call = api.createCall(request)

        // The call is the only model entry and is given to the view under the name "call".
        return ModelAndView("reference").addObject("call", call)
    }

}
