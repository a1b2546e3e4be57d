/*
 * Builds an OpenAPI schema for a ClassSpec, where each property becomes a named entry, wrapped in
 * an array schema when multi is set, and the result is joined by allOf with an object that refers
 * to the shared item schema. Nested class specs recurse through configure, and other properties
 * get a schema derived from their type through the property factory.
 */
package com.syrolix.sapint.swagger

import com.syrolix.sapint.doctool.endpoint.DocEndpointPropertyFactory
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.PropertySpec
import io.swagger.v3.oas.models.media.ArraySchema
import io.swagger.v3.oas.models.media.ComposedSchema
import io.swagger.v3.oas.models.media.ObjectSchema
import io.swagger.v3.oas.models.media.Schema
import org.springframework.stereotype.Component

@Component
class OpenApiClassSchema(
    private val itemSchema: OpenApiItemSchema,
    private val propertyFactory: DocEndpointPropertyFactory,
    private val util: OpenApiUtil
) {

    fun configure(classSpec: ClassSpec): Schema<*> {
        val schema = ObjectSchema()
        classSpec.properties
            .values
            .forEach {
                val propSchema = getPropertySchema(it)
                schema.addProperties(
                    it.name, if (it.multi) ArraySchema().items(propSchema) else propSchema
                )
            }
        val schemas = mutableListOf(
            itemSchema.assign(ObjectSchema()),
            schema
        )
        return ComposedSchema().allOf(schemas)
    }

    /**
     * Nullable follows optional and is set on the inner schema, not on any array wrapper.
     */
    private fun getPropertySchema(prop: PropertySpec) = (prop.nested?.let { configure(it) }
        ?: util.typeToSchema(propertyFactory.createProperty(prop).type).asPropertySchema())
        .nullable(prop.optional)

}
