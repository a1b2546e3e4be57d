/*
 * Builds the error page response shared by the two controller advice classes. genericResponse
 * fills the "err" view with an ExceptionModel and the servlet context path, which falls back to an
 * empty string when unset, and sets the given status.
 */
package com.syrolix.sapint.exceptions

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.env.Environment
import org.springframework.http.HttpStatus
import org.springframework.web.servlet.ModelAndView
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler

open class BaseExceptionHandler: ResponseEntityExceptionHandler() {

    @Autowired
    lateinit var env: Environment
    fun genericResponse(exception: Exception, statusCode: HttpStatus): ModelAndView {
        val name: String = exception::class.java.name
        // A missing cause message shows as "Undefined", and a missing message shows as "Bad
        // Request", whatever the status is.
        val cause: String = exception.cause?.message ?: "Undefined"
        val message: String = exception.message ?: "Bad Request"

        val exceptionModel = ExceptionModel(name, cause, message)
        val model = ModelAndView("err")

        val root: String = env.getProperty("server.servlet.context-path") ?: ""

        model.addObject("exception", exceptionModel)
        model.addObject("root", root)
        model.status = statusCode
        return model
    }
}
