/*
 * Drains an iterator of string-keyed JSON entries into a map, so templates can look fields up by
 * name.
 */
package com.syrolix.sapint.pebble

import com.fasterxml.jackson.databind.JsonNode

class IteratorToMapFunction: PebbleFunctionBase() {

    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("iterator")
        return names
    }

    override fun doExecute(args: Map<String, Any>): Map<String, JsonNode> {
        val iterator = args.get("iterator") as Iterator<Map.Entry<String, JsonNode>>
        val fieldMap = mutableMapOf<String, JsonNode>()
        // This consumes the iterator, so a second pass finds nothing. A repeated key keeps its
        // last value, and insertion order is kept.
        iterator.forEachRemaining { fieldMap.put(it.key, it.value) }
        return fieldMap
    }
}
