package com.syrolix.sapint.core

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.http.InvalidMediaTypeException
import org.springframework.http.MediaType
import org.springframework.web.HttpMediaTypeNotAcceptableException
import org.springframework.web.accept.ContentNegotiationStrategy
import org.springframework.web.context.request.NativeWebRequest

/**
 * This is a modified extension of the Spring ContentNegotiationStrategy which
 * treats an Accept for anything (*&#47;*) as
 * accepting the default.
 */
class AcceptHeaderContentNegotiationStrategy(private val defaultMediaType: MediaType) :
    ContentNegotiationStrategy {

    val log: Logger = LoggerFactory.getLogger(this::class.java)

    @Throws(HttpMediaTypeNotAcceptableException::class)
    override fun resolveMediaTypes(request: NativeWebRequest): List<MediaType> {
        val headerValues =
            request.getHeaderValues("Accept") ?: return listOf(defaultMediaType) // no Accept header: the default
        try {
            val mediaTypes = MediaType.parseMediaTypes(headerValues.asList())
            MediaType.sortBySpecificityAndQuality(mediaTypes)
            // MediaType equality includes parameters, so an entry such as 'application/json;q=0.5'
            // does not count as JSON here; 'text/html, application/json' becomes
            // [application/json, text/html].
            if (defaultMediaType == MediaType.APPLICATION_JSON) {
                if (!mediaTypes.contains(defaultMediaType)) {
                    if (containsWildcard(mediaTypes)) {
                        // If there is a wildcard then move JSON to the front
                        mediaTypes.remove(defaultMediaType)
                        mediaTypes.add(0, defaultMediaType)
                    }
                } else {
                    mediaTypes.remove(defaultMediaType)
                    mediaTypes.add(0, defaultMediaType) // If there is JSON then move it to the front
                }
            }
            if (defaultMediaType == MediaType.TEXT_HTML &&
                mediaTypes.size == 1 &&
                mediaTypes.contains(MediaType.ALL)
            ) {
                mediaTypes.add(0, defaultMediaType)
            }
            return mediaTypes
        } catch (ex: InvalidMediaTypeException) {
            throw HttpMediaTypeNotAcceptableException(
                "Could not parse 'Accept' header " + headerValues.asList() + " : " +
                        ex.message
            )
        }
    }

    private fun containsWildcard(types: List<MediaType>): Boolean {
        for (t in types) { if ((t.isWildcardType || t.type.decapitalize() == "application") &&
            t.isWildcardSubtype) return true
        }
        return false
    }

}
