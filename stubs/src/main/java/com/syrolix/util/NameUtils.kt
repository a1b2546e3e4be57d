// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

object NameUtils {
    /** The part of [name] before the last [separator], or all of it when there is none. */
    fun splitBeforeLast(name: String, separator: String): String = name.substringBeforeLast(separator)
}
