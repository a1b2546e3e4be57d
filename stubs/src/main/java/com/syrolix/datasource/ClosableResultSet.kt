// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
package com.syrolix.datasource

import org.apache.jena.query.QueryExecution
import org.apache.jena.query.ResultSet
import org.apache.jena.query.ResultSetCloseable

/**
 * Results read as they arrive; [close] ends the query execution that gives them.
 */
class ClosableResultSet(results: ResultSet, execution: QueryExecution) : ResultSetCloseable(results, execution) {
    override fun remove() = throw UnsupportedOperationException()
}
