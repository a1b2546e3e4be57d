/*
 * Exception carrying the HTTP status that WebExceptionHandler responds with. Message and cause may
 * be null, and the constructors that take no status fall back to BAD_REQUEST.
 */
package com.syrolix.sapint.exceptions

import org.springframework.http.HttpStatus

open class WebException(
    message: String?,
    cause: Throwable?,
    val httpStatus: HttpStatus = HttpStatus.BAD_REQUEST
): Exception(message, cause) {
    constructor(message: String?, httpStatus: HttpStatus) : this(message, null, httpStatus)
    constructor(cause: Throwable?, httpStatus: HttpStatus) : this(null, cause, httpStatus)
    constructor(httpStatus: HttpStatus) : this(null, null, httpStatus)
    constructor(message: String?) : this(message, null)
    constructor(cause: Throwable?) : this(null, cause)
    constructor() : this(null, null)
}
