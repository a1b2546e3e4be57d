package com.syrolix.sapint.core

import java.util.Locale

import javax.servlet.http.HttpServletRequest

import org.springframework.http.MediaType
import org.springframework.util.StringUtils
import org.springframework.web.accept.PathExtensionContentNegotiationStrategy
import org.springframework.web.context.request.NativeWebRequest
import org.springframework.web.context.request.RequestAttributes
import org.springframework.web.util.UriUtils
import org.springframework.web.util.UrlPathHelper

/**
 * This strategy overrides the default path extension strategy: the extension
 * is taken from the undecoded lookup path, and a `geojson` extension also
 * requests geometry in the results
 */
class CustomPathExtensionContentNegotiationStrategy(mediaTypes: Map<String, MediaType>) : PathExtensionContentNegotiationStrategy(mediaTypes) {

    override fun getMediaTypeKey(webRequest: NativeWebRequest): String? {
        val urlPathHelper = UrlPathHelper()
        // Decoding is off, so the extension is read from the path as sent rather than after
        // percent-decoding.
        urlPathHelper.isUrlDecode = false
        val request = webRequest.getNativeRequest(HttpServletRequest::class.java) as HttpServletRequest
        if (request == null) {
            logger.warn("An HttpServletRequest is required to determine the media type key")
            return null
        }
        val path = urlPathHelper.getLookupPathForRequest(request)
        // Lowercased with a fixed locale, so "GeoJSON" matches and the result does not depend on
        // the server's default locale.
        val extension = UriUtils.extractFileExtension(path)?.toLowerCase(Locale.ENGLISH)
        if (extension == "geojson") {
            // A geojson extension also asks for with-geometry=true. The servlet's parameter map
            // can't be changed, so it goes as a request attribute that APIManager.createRequest
            // adds to the request's parameters.
            webRequest.setAttribute("with-geometry", "true", RequestAttributes.SCOPE_REQUEST)
        }
        // An empty or blank extension yields no key.
        return if (StringUtils.hasText(extension)) extension else null
    }

}
