// Stand-in for the maker's table library (com.syrolix.table), not served by any registry: called members only.
package com.syrolix.table

/**
 * Flattens rows on [paths]: [denormalise] gives one row for each combination of the values on
 * those paths, in which each such path holds just one of its values (or none, where it had none),
 * and paths below it read from that value. Other paths read as in the source row.
 */
class Denormaliser<R : Row<R, K>, K>(paths: List<List<K>>) {
    // Shorter paths first, so a path's choice is made before the paths below it.
    private val paths = paths.sortedBy { it.size }

    fun denormalise(row: R): List<Row<R, K>> {
        val rows = ArrayList<Row<R, K>>()
        fun choose(i: Int, chosen: Map<List<K>, R?>) {
            if (i == paths.size) {
                rows.add(FlatRow(row, chosen))
                return
            }
            val values = FlatRow(row, chosen).values(paths[i]).toList()
            if (values.isEmpty()) choose(i + 1, chosen + (paths[i] to null))
            for (value in values) choose(i + 1, chosen + (paths[i] to value))
        }
        choose(0, emptyMap())
        return rows
    }

    /** The source row with one value (or none) chosen on each flattened path. */
    private class FlatRow<R : Row<R, K>, K>(val row: R, val chosen: Map<List<K>, R?>) : Row<R, K> {
        override fun values(path: List<K>): Iterable<R> {
            val prefix = chosen.keys.filter { path.size >= it.size && path.subList(0, it.size) == it }
                .maxByOrNull { it.size } ?: return row.values(path)
            val value = chosen[prefix] ?: return emptyList()
            return if (prefix.size == path.size) listOf(value) else value.values(path.subList(prefix.size, path.size))
        }
    }

    class Factory<R : Row<R, K>, K> {
        fun newInstance(paths: List<List<K>>): Denormaliser<R, K> = Denormaliser(paths)
    }
}
