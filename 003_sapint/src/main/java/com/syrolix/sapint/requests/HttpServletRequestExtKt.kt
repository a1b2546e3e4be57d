@file:JvmName("HttpServletRequestExtKt")

package com.syrolix.sapint.requests

import javax.servlet.http.HttpServletRequest

/**
 * A kotlin idiom to add extensions to HttpServletRequest by storing attributes
 * on the request object.
 */
fun HttpServletRequest.ext(): HttpServletRequestExt {
    // The qualified class name is the attribute key, so repeated calls on one request share one
    // instance and its cache.
    val attribute = HttpServletRequestExt::class.qualifiedName
    return (this.getAttribute(attribute) ?:
        HttpServletRequestExt(this).also{ this.setAttribute(attribute, it) }) as HttpServletRequestExt
}
