/*
 * Gives subclass controllers three responses built from the DocTool model: an HTML view that
 * carries the tool itself, the OpenAPI spec as a JSON string from Swagger, and a Flux of validator
 * messages for that model.
 */
package com.syrolix.sapint.webapi

import com.syrolix.sapint.doctool.DocModelValidator
import com.syrolix.sapint.doctool.DocTool
import com.syrolix.sapint.swagger.Swagger

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.web.servlet.ModelAndView

import reactor.core.publisher.Flux

abstract class DocumentationBaseController(private val docTool: DocTool, private val docModelValidator: DocModelValidator) {
    /**
     * Set by field injection rather than through the constructor, so calling
     * respondWithOpenApiSpecJson before Spring has set it throws
     * UninitializedPropertyAccessException.
     */
    @Autowired
    lateinit var swagger: Swagger

    fun respondWithDocumentation(template: String): ModelAndView {
        val model = ModelAndView(template);
        // Reads documentation.yaml here, so that a missing docSpecPath answers 500 before the view
        // starts writing the page.
        docTool.model().groups()
        model.addObject("doc", docTool);
        return model;
    }

    open fun respondWithOpenApiSpecJson(): String {
        return swagger.generateOpenAPISpec()
    }

    fun respondWithValidator(): Flux<String> {
        val docModel = docTool.model();
        return docModelValidator.validate(docModel);
    }
}
