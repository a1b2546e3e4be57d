package com.syrolix.sapint.viewmapping

import com.syrolix.sapint.results.ROOT_VAR

/**
 * A path of property names from the root of a view. The empty path is the root itself.
 */
data class ViewPath(private val path: List<String>) {
    constructor(vararg names: String) : this(names.toList())

    fun first() = path.first()
    fun rest() = ViewPath(path.drop(1))
    fun isEmpty() = path.isEmpty()
    fun isSingleton() = path.size == 1
    fun withAdd(name: String) = ViewPath(path + name)
    fun asList() = path
    fun asDotted() = path.joinToString(".")

    /** Names joined with `_`, as the SPARQL variables of nested properties are named; the root is [ROOT_VAR]. */
    fun asVariableName() = if (path.isEmpty()) ROOT_VAR else path.joinToString("_")

    companion object {
        fun fromDotted(dotted: String) = ViewPath(dotted.split("."))
        fun fromVariableName(name: String) = ViewPath(name.split("_"))
    }
}
