package com.syrolix.sapint.viewmapping

/**
 * A projection such as `label,station(label,*)`: a tree of property names, where `*` stands for
 * every property at its level.
 */
class Projection(spec: String) {
    class Node(val name: String) {
        val children = mutableListOf<Node>()
        val isWildcard get() = name == "*"
        fun hasChildren() = children.isNotEmpty()
    }

    val root = Node("")

    init {
        parse(spec.filterNot { it.isWhitespace() }, 0, root)
    }

    /** Adds the comma separated names from start to parent, and returns the position of the closing `)` or the end. */
    private fun parse(s: String, start: Int, parent: Node): Int {
        var pos = start
        while (pos < s.length) {
            val end = s.indexOfAny(charArrayOf(',', '(', ')'), pos).let { if (it < 0) s.length else it }
            val node = Node(s.substring(pos, end))
            parent.children.add(node)
            pos = end
            if (pos < s.length && s[pos] == '(') pos = parse(s, pos + 1, node) + 1
            if (pos < s.length && s[pos] == ')') return pos
            pos++
        }
        return pos
    }
}
