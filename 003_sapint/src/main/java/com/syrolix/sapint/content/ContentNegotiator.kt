package com.syrolix.sapint.content

import com.syrolix.sapint.core.APIProperties
import com.syrolix.sapint.core.AcceptHeaderContentNegotiationStrategy
import com.syrolix.sapint.core.CustomPathExtensionContentNegotiationStrategy
import org.springframework.stereotype.Component
import org.springframework.web.accept.ContentNegotiationManager
import org.springframework.web.accept.ContentNegotiationStrategy

/**
 * The path extension decides first (a `.geojson` extension also asks for geometry), then the
 * Accept header, which favours the API's default media type.
 */
@Component
class ContentNegotiator(apiProperties: APIProperties) : ContentNegotiationStrategy by ContentNegotiationManager(
        CustomPathExtensionContentNegotiationStrategy(APIProperties.extensionMap),
        AcceptHeaderContentNegotiationStrategy(apiProperties.defaultMediaType))
