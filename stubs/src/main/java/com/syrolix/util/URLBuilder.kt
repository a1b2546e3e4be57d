// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

/**
 * Edits a URL or a path, keeping its query and fragment.
 */
class URLBuilder(private var url: String) {

    /** Replaces the extension of the last path segment, or adds one, e.g. `/a/b.csv?x=1` to `/a/b.json?x=1`. */
    fun setExtension(extension: String): URLBuilder {
        val end = url.indexOfAny(charArrayOf('?', '#')).let { if (it < 0) url.length else it }
        val path = url.substring(0, end)
        val pathStart = path.indexOf("://").let { if (it < 0) 0 else path.indexOf('/', it + 3).let { s -> if (s < 0) path.length else s } }
        val dot = path.lastIndexOf('.')
        val base = if (dot > maxOf(path.lastIndexOf('/'), pathStart)) path.substring(0, dot) else path
        url = "$base.$extension${url.substring(end)}"
        return this
    }

    override fun toString() = url
}
