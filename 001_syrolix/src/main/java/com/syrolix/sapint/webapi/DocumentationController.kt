/*
 * Serves the reference documentation page under /doc by calling the inherited documentation
 * handler. The tool and validator are handed up to the base class.
 */
package com.syrolix.sapint.webapi

import com.syrolix.sapint.doctool.DocModelValidator
import com.syrolix.sapint.doctool.DocTool

import javax.servlet.http.HttpServletRequest

import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.servlet.ModelAndView

/**
 * Class to handle documentation requests
 */
@Controller
@RequestMapping("/doc/**")
class DocumentationController
constructor(
        private val docTool: DocTool,
        private val docModelValidator: DocModelValidator
) : DocumentationBaseController(docTool, docModelValidator) {

    @RequestMapping("reference")
    fun respondWithDocumentation(hrequest: HttpServletRequest): ModelAndView {
        // The request is unused; only the fixed name "documentation" is passed on.
        return respondWithDocumentation("documentation")
    }

}
