/*
 * Fills the OpenAPI info block from APIProperties, where title, description and version come
 * straight from the properties, the contact holds only the publisher as its name, and the license
 * holds the license name and URI. Calling configure again replaces the info object set earlier.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.core.APIProperties
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.info.Contact
import io.swagger.v3.oas.models.info.Info
import io.swagger.v3.oas.models.info.License
import org.springframework.stereotype.Component

@Component
class OpenApiInfo(private val apiProperties: APIProperties) {

    fun configure(oas: OpenAPI) {
        oas.info(Info()
                .title(apiProperties.apiName)
                .description(apiProperties.apiDescription)
                .contact(buildContact())
                .license(buildLicense())
                .version(apiProperties.version))
    }

    private fun buildContact(): Contact {
        return Contact()
                .name(apiProperties.publisher)
    }

    private fun buildLicense(): License {
        return License()
                .name(apiProperties.licenseName)
                .url(apiProperties.licenseURI)
    }

}
