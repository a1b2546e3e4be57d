/*
 * Lets templates loop the same way over any JSON node. An array yields its elements, while any
 * other node, objects included, yields itself once.
 */
package com.syrolix.sapint.pebble

import com.fasterxml.jackson.databind.JsonNode

class ToIterableFunction: PebbleFunctionBase() {

    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("objectOrArrayNode")
        return names
    }

    override fun doExecute(args: Map<String, Any>): Iterable<JsonNode> {
        val objectOrArrayNode = args["objectOrArrayNode"] as JsonNode
        if (objectOrArrayNode.isArray) {
            return objectOrArrayNode
        } else {
           // Wrapping makes an object node the single item, instead of iterating over its field
           // values.
           return arrayListOf(objectOrArrayNode)
        }
    }
}
