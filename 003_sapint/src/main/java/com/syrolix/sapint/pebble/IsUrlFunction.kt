/*
 * Lets templates test whether a string is a URL using Spring's ResourceUtils check, which also
 * accepts classpath: pseudo URLs.
 */
package com.syrolix.sapint.pebble

import org.springframework.util.ResourceUtils

class IsUrlFunction: PebbleFunctionBase() {
    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("param")
        return names
    }

    override fun doExecute(args: Map<String, Any>): Boolean {
        val param = args.get("param") as String
        return ResourceUtils.isUrl(param)
    }
}
