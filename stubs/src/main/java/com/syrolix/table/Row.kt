// Stand-in for the maker's table library (com.syrolix.table), not served by any registry: called members only.
package com.syrolix.table

/**
 * A row of a table, whose cells are reached by paths of keys [K]; each value is itself a row.
 */
interface Row<R : Row<R, K>, K> {
    /** The values at the end of [path]. */
    fun values(path: List<K>): Iterable<R>
}
