/*
 * Adapts a Cassandra ResultSet into a ResultStream that yields one ValueResult per row. It logs
 * the number of rows read when closed.
 */
package com.syrolix.sapint.engines.impl

import com.datastax.driver.core.ResultSet
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultStream
import com.syrolix.sapint.results.ValueResult
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ResultStreamCassandra(override val call: Call, val rs: ResultSet): ResultStream, Iterator<Result> {
    companion object {
        val log: Logger = LoggerFactory.getLogger(ResultStreamCassandra::class.java)
    }
    /**
     * Counts rows returned by next, for the log line in close.
     */
    private var rowCount = 0

    /**
     * Returns itself, so the rows can be iterated only once.
     */
    override fun iterator(): Iterator<Result> { return this }

    override fun hasNext(): Boolean { return !rs.isExhausted }

    /**
     * The cast throws unless the call's endpoint spec is a TimeSeriesEndpointSpec.
     */
    override fun next(): Result {
        rowCount++
        return ValueResult(call, rs.one()!!.asResultValue(call.endpointSpec as TimeSeriesEndpointSpec))
    }

    override fun close() { log.info("Result rows: $rowCount") }
}
