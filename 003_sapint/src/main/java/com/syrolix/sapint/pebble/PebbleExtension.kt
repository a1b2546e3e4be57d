/*
 * Registers this project's Pebble additions: six template functions, and one attribute resolver
 * that adds error context around Pebble's default resolution.
 */
package com.syrolix.sapint.pebble

import com.mitchellbosecke.pebble.attributes.AttributeResolver
import com.mitchellbosecke.pebble.attributes.DefaultAttributeResolver
import com.mitchellbosecke.pebble.extension.AbstractExtension
import com.mitchellbosecke.pebble.extension.Function

class PebbleExtension: AbstractExtension() {

    /**
     * Builds a fresh map on each call. Each key is the name templates use to call the function, so
     * renaming a key breaks every template that uses it.
     */
    override fun getFunctions(): MutableMap<String, Function> {
        val functions =  HashMap<String, Function>()
        functions["iteratorToMap"] = IteratorToMapFunction()
        functions["isURL"] = IsUrlFunction()
        functions["URLBuilder"] = URLBuilderConstructor()
        functions["getFullURL"] = GetFullURLFunction()
        functions["toInt"] = ToIntFunction()
        functions["toIterable"] = ToIterableFunction()
        return functions
    }

    override fun getAttributeResolver(): List<AttributeResolver> {
        val resolver = PebbleAttributeResolver(DefaultAttributeResolver())
        return listOf(resolver)
    }
}
