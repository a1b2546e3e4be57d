/*
 * Catch-all advice that renders any exception not claimed by a higher-precedence advice as the
 * error page with status 500.
 */
package com.syrolix.sapint.exceptions

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.servlet.ModelAndView

@ControllerAdvice
class ExceptionHandler : BaseExceptionHandler() {

    @org.springframework.web.bind.annotation.ExceptionHandler(value = [Exception::class])
    fun handleException(exception: Exception): ModelAndView {
        return genericResponse(exception, HttpStatus.INTERNAL_SERVER_ERROR)
    }
}
