/*
 * Exposes construction of a URLBuilder to templates. The single url argument must be a String and
 * is passed to the constructor.
 */
package com.syrolix.sapint.pebble

import com.syrolix.util.URLBuilder

class URLBuilderConstructor : PebbleFunctionBase() {

    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("url")
        return names
    }

    override fun doExecute(args: Map<String, Any>): URLBuilder {
        val url = args.get("url") as String
        return URLBuilder(url)
    }

}
