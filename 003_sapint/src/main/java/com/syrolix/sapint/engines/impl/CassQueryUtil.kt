/*
 * Translates a list query into a Cassandra select for a time-series endpoint. The constructor
 * sorts the query's filters into date, timestamp, measure and meta groups and sets the
 * earliest/latest flags. It then derives date filters from the timestamp filters when no date is
 * given. buildQuery picks the table, adds where clauses for each group, and applies the
 * earliest/latest grouping.
 */
package com.syrolix.sapint.engines.impl

import com.datastax.driver.core.querybuilder.Clause
import com.datastax.driver.core.querybuilder.QueryBuilder
import com.datastax.driver.core.querybuilder.Select
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Operation
import com.syrolix.sapint.query.impl.Filter
import com.syrolix.sapint.query.impl.FilterSet
import com.syrolix.sapint.query.impl.FilterValue
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.viewmapping.ViewPath

internal class CassQueryUtil (
        query: ListQueryImpl,
        val spec: TimeSeriesEndpointSpec
) {
    val dateFilters = ArrayList<Filter>()
    val timestampFilters = ArrayList<Filter>()
    val measureFilters = ArrayList<Filter>()
    val metaFilters = ArrayList<Filter>()
    var earliest = false
    var latest = false

    /**
     * Names are matched in the order shown, so a filter named earliest or latest only sets a flag
     * and never reaches the where clause. Any filter that matches no name is treated as a meta
     * property.
     */
    init {
        query.filters.forEach {
            when (it.path.asVariableName()) {
                EARLIEST_FILTER -> earliest = true
                LATEST_FILTER -> latest = true
                "date" -> dateFilters.add(it)
                spec.measureParam -> measureFilters.add(it)
                spec.timestampParam -> timestampFilters.add(it)
                else -> metaFilters.add(it)
            }
        }
        checkTimestampFilters()
    }

    private fun checkTimestampFilters() {
        // This only runs when no explicit date filter exists; each single-value timestamp filter
        // is then copied onto the date column.
        if (timestampFilters.isNotEmpty() && dateFilters.isEmpty()) {
            for (filter in timestampFilters) {
                if (filter is FilterValue) {
                    // The date is the timestamp cut to its day, so strict bounds widen: timestamp
                    // < dayD T10:00 becomes date <= dayD, because rows earlier on dayD still
                    // qualify. When measure filters exist, the derived date filter is equality
                    // instead.
                    val op = if (measureFilters.isEmpty()) {
                        when (filter.op) {
                            Operation.LT -> Operation.LTE
                            Operation.GT -> Operation.GTE
                            else -> filter.op
                        }
                    } else Operation.EQ
                    dateFilters.add(FilterValue(ViewPath("date"), op, filter.value.asDate()))
                } else {
                    throw WebException("Cannot filter on set of timestamps without explicit date")
                }
            }
        }
    }

    private fun tableName(): String =
        if (measureFilters.isNotEmpty()) spec.byMeasureTable else spec.byDateTable

    private fun initQuery(): Select =
            QueryBuilder.select().all().from(tableName())

    /**
     * Clauses are added in the order measure, date, timestamp, then meta, all joined with AND on
     * the same where.
     */
    private fun addCoreFilters(q: Select) : Select {
        val w = q.where()
        for (filter in measureFilters)
            addFilter(MEASURE_COL, filter, w)
        for (filter in dateFilters)
            addFilter(DATE_COL, filter, w)
        for (filter in timestampFilters)
            addFilter(TIMESTAMP_COL, filter, w)
        addMetaFilters(w)
        return q
    }

    /**
     * The meta column is searched with CONTAINS for strings of the form key=value; for example, a
     * filter unit = m gives CONTAINS 'unit=m'. A set filter adds one such AND-ed clause per
     * member.
     */
    private fun addMetaFilters(w: Select.Where) {
        for (filter in metaFilters) {
            if (filter is FilterValue && filter.op == Operation.EQ) {
                w.and(QueryBuilder.contains(META_COL, filter.path.asVariableName() + '=' + filter.value.asFilterValue(META_COL)))
            } else if (filter is FilterSet) {
                val key = filter.path.asVariableName()
                filter.value.forEach {
                    w.and(QueryBuilder.contains(META_COL, key + '=' + it.asFilterValue(META_COL)))
                }
            } else {
                throw WebException("Can't support meta filters other that equality or set inclusion: $filter")
            }
        }
    }

    /**
     * A single value maps to a comparison through makeFilter, while a set becomes one IN clause
     * over its converted values.
     */
    private fun addFilter(key : String, filter: Filter, w : Select.Where) {
        if (filter is FilterValue) {
            w.and(makeFilter(filter.op, key, filter.value.asFilterValue(key)))
        } else if (filter is FilterSet) {
            val values = filter.value.map{ it.asFilterValue(key) }
            w.and(QueryBuilder.`in`(key, values))
        } else {
            throw WebException("Can handle filter $filter")
        }
    }

    /**
     * Only the five comparison operators are supported; any other Operation is rejected with a
     * WebException.
     */
    private fun makeFilter(op: Operation, key: String, value: Any?): Clause =
            when(op) {
                Operation.EQ -> QueryBuilder.eq(key, value)
                Operation.GT -> QueryBuilder.gt(key, value)
                Operation.GTE -> QueryBuilder.gte(key, value)
                Operation.LT -> QueryBuilder.lt(key, value)
                Operation.LTE -> QueryBuilder.lte(key, value)
                else -> throw WebException("Can handle filter $op")
            }

    /**
     * Earliest and latest both need a measure filter and group by measure, which keeps the first
     * row of each measure. The by-measure table holds the latest first, so earliest reverses it.
     */
    private fun earliestLatestFilters(q: Select) : Select {
        // When both flags are set, earliest takes precedence because it is tested first.
        if (measureFilters.isEmpty() && (earliest || latest)) {
            throw WebException("Can only use earliest/latest filter for specific measure or sets of measures")
        } else if (earliest) {
            return q.groupBy(MEASURE_COL).orderBy(QueryBuilder.asc(DATE_COL), QueryBuilder.asc(TIMESTAMP_COL))
        } else if (latest) {
            return q.groupBy(MEASURE_COL)
        } else {
            return q
        }
    }

    fun buildQuery(): Select =
            earliestLatestFilters(addCoreFilters(initQuery()))
}
