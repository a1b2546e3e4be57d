package com.syrolix.sapint.requests

import javax.servlet.http.HttpServletRequest

/**
 * An extension to javax.servlet.http.HttpServletRequest that lets us
 * retain a Request object between filter and final rendering handler.
 */
open class HttpServletRequestExt(private val hrequest: HttpServletRequest) {

    private val requestsByUri = HashMap<String,Request>()

    /**
     * Convert to the internal Request format, caching to reduce allocations.
     * A call with a different rootUri is currently not supported.
     */
    open fun toSapiRequest(rootUri: String): Request {
        val requestUri = hrequest.requestURI
        // The cache key is the request URI alone, so rootUri and the query string play no part in
        // whether a cached Request is reused.
        val value = requestsByUri.get(requestUri)
        if (value == null) {
            val target = rootUri + requestUri
            val query = hrequest.queryString
            val fullTarget = if (query == null) target else target + '?' + query
            val params = hrequest.parameterMap
            val answer = Request(requestUri, target, params, fullTarget)
            requestsByUri.put(requestUri, answer)
            return answer
        } else
            return value
    }

}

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
