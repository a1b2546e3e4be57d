package com.syrolix.sapint.query

import com.syrolix.sapint.query.geo.GeoFilter
import com.syrolix.sapint.viewmapping.ViewPath

import org.apache.jena.rdf.model.RDFNode

/**
 * filter, filterExists, prefilter, limit and sort return a ListQuery, so they can be chained.
 * textSearch, inject, geoFilter and geoFetch return nothing and must be separate statements.
 * Unless stated, filters compare with Operation.EQ against projected data.
 */
interface ListQuery: Query {

    /**
     * add a filter to the query based on the property path beginning with the root of a view from the configuration.
     * only applies to a single value, however the supplied value may be a RDFNode for a URL or a literal.
     *
     * @param path property path expression - beginning with View Root class - e.g. `:server/bob`
     * @param value RDF resource being sought - either just a RDFNode (usually URL) or a Literal
     * @param op comparison operation - default: `Operation.EQ`
     * @param isProjected whether the filter is based on the raw (SAP) models (`false`) rather the projected data (`true`)
     */
    fun filter(path: ViewPath, value: RDFNode, op: Operation = Operation.EQ, isProjected: Boolean = true): ListQuery

    /**
     * add a filter to the query based on the property path beginning with the root of a view from the configuration.
     * checks that the filtered property exists or does not exist in the otherwise filtered data - i.e. the result
     * set has residual items that have this value
     *
     * The filter may be inverted - applied on the basis of those values with no such property - by passing
     * `exists=false`
     *
     * @param path property path expression - beginning with View Root class - e.g. `:server/bob`
     * @param exists whether the path value required (`true`) or not required - default: `true`
     * @param isProjected whether the filter is based on the raw (SAP) models (`false`) rather the projected data (`true`)
     */
    fun filterExists(path: ViewPath, exists: Boolean = true, isProjected: Boolean = true): ListQuery

    /**
     * add a filter to the query based on the property path beginning with the root of a view from the configuration.
     * accepts a list of values, which may be RDFNodes for URLs or Literals.
     *
     * @param path property path expression - beginning with View Root class - e.g. `:server/bob`
     * @param value a list of RDF resources to be sought - RDFNodes (usually URLs) or Literals
     * @param isProjected whether the filter is based on the raw (SAP) models (`false`) rather the projected data (`true`)
     */
    fun filter(path: ViewPath, value: Collection<RDFNode>, isProjected: Boolean = true): ListQuery


    /**
     * add a filter to be used before any sorting etc.
     * at the moment this expects a toplevel item to be sought
     *
     * @param path final path item to restrict
     * @param value value to be sought - RDFNode (usually URLs) or Literals
     */
    fun prefilter(path: ViewPath, value: RDFNode, isProjected: Boolean = true): ListQuery

    /**
     * limit the query to return only a limited number of items.
     * Limits the number of items and supports paginating the result set.
     *
     * @param limit the max number of entries to return in the result set
     * @param offset starting offset of the result set
     */
    fun limit(limit: Int, offset: Int = 0): ListQuery

    /**
     * Add a sort element to the query.
     * This should be based on the initial view of the SAPInt model, i.e. the raw vocab found
     * in the SAP metadata. Consequently, the sort needs to be parameterised by the sort field as a
     * ViewPath object - path is evaluated against root.
     *
     * @param path ViewPath to the item whose value will be used to determine the sort order
     * @param down whether to descend or ascend order - default: `false` (i.e. ascending order)
     */
    fun sort(path: ViewPath, down: Boolean = false): ListQuery

    /**
     * Implement simple search/autocomplete.
     * Configures the search graph and prepares the query's search filter.
     * A default search property may be configured or overridden by `propURL`.
     * An (optional) cutoff threshold controls the threshold level for a
     * text search term.
     *
     * @param search parameter being sought for text search
     * @param propURL URL of prop to be used for the search - override possibly inherited default
     * @param cutoff threshold used for search term
     */
    fun textSearch(search: String, propURL: String? = null, cutoff: Int? = null)

    /**
     * Provides a mechanism to inject an SPARQL query into the TDB Dataset to provide
     * additional or synthesised items in the data.
     *
     * @param query string containing a near-complete query
     */
    fun inject(query: String)

    /**
     * Allow a GEO filter to be applied - will only work if the configuration has
     * been set to include a geo fetch query.
     *
     * @param filter description of the geo-filter
     */
    fun geoFilter(filter: GeoFilter)

    /**
     * A flag to indicate whether the values fetched as part of the list query
     * include geo-based information.
     *
     * @param geoFetch whether geo information should be fetched
     */
    fun geoFetch(geoFetch: Boolean)
}
