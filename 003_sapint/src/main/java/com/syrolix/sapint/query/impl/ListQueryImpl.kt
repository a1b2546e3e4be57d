/*
 * Collects the settings of one list query and exposes them as public fields. Each filter method
 * wraps its arguments in the matching Filter type and appends it. The limit and sort methods
 * record their state the same way, and all of these return this so calls can chain. The text,
 * inject and geo setters return nothing, so they cannot be chained.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.query.ListQuery
import com.syrolix.sapint.query.Operation
import com.syrolix.sapint.query.geo.GeoFilter
import com.syrolix.sapint.viewmapping.ViewPath
import com.syrolix.sapint.viewmapping.ViewSpec

import org.apache.jena.rdf.model.RDFNode

class ListQueryImpl(val baseQuery: String): ListQuery {
    /**
     * Starts as a default Limit, not null; each limit() call replaces it, so only the last call
     * counts.
     */
    var limitOffset: Limit? = Limit()
    /**
     * Filters of all four kinds share this one list, kept in call order with duplicates retained.
     */
    val filters: MutableCollection<Filter> = ArrayList()
    val sorts: MutableCollection<Sort> = ArrayList()
    var textSearch: TextFilter? = null
    var geoFilter: GeoFilter? = null
    var geoFetch = false
    val injected = ArrayList<String>()
    override var view: ViewSpec? = null

    override fun filter(path: ViewPath, value: Collection<RDFNode>, isProjected: Boolean): ListQuery {
        filters.add(FilterSet(path, value, isProjected))
        return this
    }

    override fun filter(path: ViewPath, value: RDFNode, op: Operation, isProjected: Boolean): ListQuery {
        filters.add(FilterValue(path, op, value, isProjected))
        return this
    }

    override fun prefilter(path: ViewPath, value: RDFNode, isProjected: Boolean): ListQuery {
        filters.add(PreFilterValue(path, value, isProjected))
        return this
    }

    override fun filterExists(path: ViewPath, exists: Boolean, isProjected: Boolean): ListQuery {
        filters.add(FilterExists(path, exists, isProjected))
        return this
    }

    override fun limit(limit: Int, offset: Int): ListQuery {
        limitOffset = Limit(limit, offset)
        return this
    }

    override fun sort(path: ViewPath, down: Boolean): ListQuery {
        sorts.add(Sort(path, down))
        return this
    }

    /**
     * A later call replaces the earlier search instead of adding to it.
     */
    override fun textSearch(search: String, propURL: String?, cutoff: Int?) {
        textSearch = TextFilter(search, propURL, cutoff)
    }

    /**
     * Strings are stored as given, in call order.
     */
    override fun inject(query: String) {
        injected.add(query)
    }

    override fun geoFilter(filter: GeoFilter) {
        geoFilter = filter
    }

    override fun geoFetch(geoFetch: Boolean) {
        this.geoFetch = geoFetch
    }
}
