package com.syrolix.sapint.engines.impl

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.datasources.CassandraDataSource
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.engines.QueryProcessor
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.results.ResultOrStream

import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component

@Component
class CassandraTimeSeriesProcessor : QueryProcessor {

    /**
     * Handles only list queries against a Cassandra source with a time-series endpoint spec.
     */
    override fun canProcess(call : Call, query: Query) : Boolean =
            query is ListQueryImpl &&
                    call.datasource is CassandraDataSource &&
                    call.endpointSpec is TimeSeriesEndpointSpec

    override fun execQuery(call: Call, query: Query): ResultOrStream {
        val ds = call.datasource as CassandraDataSource
        val q = query as ListQueryImpl
        val spec = call.endpointSpec as TimeSeriesEndpointSpec

        val util = CassQueryUtil(q, spec)
        val stmt = util.buildQuery()

        // Limit/offset and ALLOW FILTERING apply only to plain queries. Grouped earliest/latest
        // queries instead use the largest fetch size, so they come back in one page.
        if (!util.earliest && !util.latest) {
            // Add normal limit/offset
            stmt.addLimit(q).allowFiltering()
        } else {
            // No paging of aggregate queries
            stmt.setFetchSize(Int.MAX_VALUE);
        }

        log.info("Running Cassandra query: $stmt")

        val rs = ds.connect().execute(stmt)
        // Rows are handed to ResultStreamCassandra rather than collected here.
        return ResultStreamCassandra(call, rs)
    }

    companion object {
        val log = LogFactory.getLog(CassandraTimeSeriesProcessor::class.java)
    }

}
