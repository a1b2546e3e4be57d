/*
 * HIGHEST_PRECEDENCE puts this advice ahead of ExceptionHandler's catch-all for Exception, so a
 * WebException keeps its own status, such as 404 for no results, instead of becoming 500.
 */
package com.syrolix.sapint.exceptions

import org.springframework.core.Ordered
import org.springframework.core.annotation.Order
import org.springframework.web.bind.annotation.ControllerAdvice
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.servlet.ModelAndView

@ControllerAdvice
@Order(Ordered.HIGHEST_PRECEDENCE)
class WebExceptionHandler: BaseExceptionHandler() {


    @ExceptionHandler(WebException::class)
    fun handleException(exception: WebException): ModelAndView {
        return genericResponse(exception, exception.httpStatus)
    }
}
