/*
 * Registers a shared item component schema with a single string @id property, creating the
 * components section if it is absent. Other schemas can point to it by setting their $ref to item.
 */
package com.syrolix.sapint.swagger

import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import org.springframework.stereotype.Component

@Component
class OpenApiItemSchema {
    fun configure(oas : OpenAPI) {
        if (oas.components==null) {
            oas.components(Components())
        }
        oas.components
            .addSchemas("item",
                ObjectSchema().addProperties(
                "@id", StringSchema()
            ))
    }

    fun assign(schema: Schema<*>): Schema<*> {
        return schema.`$ref`("item")
    }
}
