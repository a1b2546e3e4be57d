package com.syrolix.sapint.endpoints

import com.syrolix.sapint.config.SpringContext
import com.syrolix.sapint.defaults.ListEndpointSpecDefaults
import com.fasterxml.jackson.annotation.JsonIgnore

open class ListEndpointSpec(
    softLimit: Int? = null,
    hardLimit: Int? = null,
    distinct: Boolean = defaults().distinct,
    filterDistinct: Boolean = defaults().filterDistinct,
    unionStyle: Boolean = defaults().unionStyle,
    aliases: Map<String, String> = HashMap(),
    geoParameter: String = "id",
    geoFilters: List<String> = ArrayList(),
    type: String = "list"

    ) : BaseEndpointSpec(type) {

    /**
     * Limit on the number of results that a user can request in a single page of data.
     * If the user requests more than this limit, then they get an error.
     */
    val hardLimit: Int?

    /**
     * Limit on the total number of pages of data a user can request.
     * also known as a "result window", limits deep pagination.
     */
    val softLimit: Int?


    /**
     * If true then list queries must ensure that results are distinct
     */
    val distinct: Boolean

    /**
     * If true then filters (except for null selectors) must ensure that results are distinct
     */
    val filterDistinct: Boolean

    /**
     * Excluded from binding; the resolver sets it afterwards from the textSearch key, which may be
     * a boolean or a string.
     */
    @JsonIgnore
    var textSearchRoot: String? = null

    /**
     * If true, filters (except for null selectors) must ensure that results are union style
     */
    val unionStyle: Boolean

    val aliases: Map<String, String>

    /**
     * The query parameter name used for geo filters - defaults to 'id'
     */
    val geoParameter: String

    /**
     * the filter conditions to be applied to the query.
     * Note: these "filters" behave like full filter blocks, the individual filter terms
     * are repeated for each parameter that is matched.
     */
    val geoFilters: List<String>

    init {
        this.softLimit = softLimit
        this.hardLimit = hardLimit
        this.distinct = distinct
        this.filterDistinct = filterDistinct
        this.unionStyle = unionStyle
        this.aliases = aliases
        this.geoParameter = geoParameter
        this.geoFilters = geoFilters
    }

    /**
     * Resolved from the Spring context on every call, so a default can only be taken once that
     * context is available.
     */
    companion object {
        public fun defaults(): ListEndpointSpecDefaults = SpringContext.getBean(ListEndpointSpecDefaults::class.java);
    }
}
