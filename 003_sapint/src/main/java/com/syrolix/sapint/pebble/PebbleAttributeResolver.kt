/*
 * Wraps another Pebble attribute resolver so that failures say what went wrong. Results, including
 * null, pass through unchanged. Any exception is rethrown with context.
 */
package com.syrolix.sapint.pebble

import com.mitchellbosecke.pebble.attributes.AttributeResolver
import com.mitchellbosecke.pebble.attributes.ResolvedAttribute
import com.mitchellbosecke.pebble.node.ArgumentsNode
import com.mitchellbosecke.pebble.template.EvaluationContextImpl

class PebbleAttributeResolver(private val resolver: AttributeResolver): AttributeResolver {

    override fun resolve(instance: Any?, attributeNameValue: Any?, argumentValues: Array<out Any>?, args: ArgumentsNode?, context: EvaluationContextImpl?, filename: String?, lineNumber: Int): ResolvedAttribute? {
        try {
            return resolver.resolve(instance, attributeNameValue, argumentValues, args, context, filename, lineNumber)
        } catch (ex: Exception) {
            // The message carries the attribute name, the target object's string form and
            // file:line. The original exception is kept as the cause.
            throw RuntimeException("Failed to evaluate attribute: $attributeNameValue on object: $instance - $filename:$lineNumber", ex)
        }
    }
}
