/*
 * Narrows a Long template argument to Int. Values beyond Int range keep only their low 32 bits, so
 * 4294967297 becomes 1.
 */
package com.syrolix.sapint.pebble

class ToIntFunction: PebbleFunctionBase() {

    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("long")
        return names
    }

    override fun doExecute(args: Map<String, Any>): Int {
        val longValue = args.get("long") as Long
        return longValue.toInt()
    }

}
