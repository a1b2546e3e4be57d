/*
 * Registers two component schemas for metadata. The item schema holds publisher, license,
 * documentation, version and similar string fields plus a hasFormat string array, and the list
 * schema joins the item by allOf with integer limit and offset. The refs set by assignItem and
 * assignList resolve only once configure has added these components.
 */
package com.syrolix.sapint.swagger

import io.swagger.v3.oas.models.Components
import io.swagger.v3.oas.models.OpenAPI
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.IntegerSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.media.StringSchema
import org.springframework.stereotype.Component

@Component
class OpenApiMetadataSchemas {

    companion object {
        private val itemKey = "metadata-item"
        private val listKey = "metadata-list"
    }

    /**
     * Replaces any existing $ref on the given schema and returns the same instance, so callers can
     * chain it.
     */
    private fun assignRef(s: Schema<*>, ref: String): Schema<*> = s.`$ref`(
        ref
    )

    fun assignItem(schema: Schema<*>): Schema<*> {
        return assignRef(schema, itemKey)
    }

    fun assignList(schema: Schema<*>): Schema<*> {
        return assignRef(schema, listKey)
    }

    fun configure(oas: OpenAPI) {
        // Components may be unset on a fresh document, and OpenApiItemSchema makes the same check,
        // so either class can run first.
        if (oas.components == null) {
            oas.components(Components())
        }
        oas.components
            .addSchemas(itemKey, buildMetaItemSchema())
            .addSchemas(
                listKey,
                ComposedSchema()
                    .allOf(
                        mutableListOf(
                            ObjectSchema().`$ref`(itemKey),
                            ObjectSchema()
                                .addProperties("limit", IntegerSchema())
                                .addProperties("offset", IntegerSchema())
                        )
                    )
            )
    }

    private fun buildMetaItemSchema(): Schema<*> {
        return ObjectSchema()
            .addProperties("publisher", StringSchema())
            .addProperties("license", StringSchema())
            .addProperties("licenseName", StringSchema())
            .addProperties("documentation", StringSchema())
            .addProperties("version", StringSchema())
            .addProperties("comment", StringSchema())
            .addProperties("hasFormat", ArraySchema().items(StringSchema()))
    }
}
