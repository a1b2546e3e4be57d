/*
 * Executes list queries against Cassandra for time-series endpoints, and supplies helpers that
 * turn RDF filter values into column values and result rows back into ResultValue trees.
 * canProcess checks the query, data source and endpoint spec types. execQuery has CassQueryUtil
 * build the statement, applies a limit or disables paging, and wraps the result set in a
 * ResultStreamCassandra. The column and filter-name constants here are also used by CassQueryUtil.
 */
package com.syrolix.sapint.engines.impl

import com.datastax.driver.core.Row
import com.datastax.driver.core.querybuilder.Select
import com.syrolix.rdfutil.RDFUtil
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.datasources.CassandraDataSource
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.engines.QueryProcessor
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.viewmapping.ResultValue
import java.util.Calendar
import org.apache.commons.logging.LogFactory
import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.Literal
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.ResourceFactory
import org.springframework.stereotype.Component

@Component
class CassandraTimeSeriesProcessor : QueryProcessor {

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

        // Plain queries get the request's limit and ALLOW FILTERING. Earliest/latest queries skip
        // the limit and use a fetch size of Int.MAX_VALUE, so every grouped row arrives in one
        // page.
        if (!util.earliest && !util.latest) {
            // Add normal limit/offset
            stmt.addLimit(q).allowFiltering()
        } else {
            // No paging of aggregate queries
            stmt.setFetchSize(Int.MAX_VALUE);
        }

        log.info("Running Cassandra query: $stmt")

        val rs = ds.connect().execute(stmt)
        return ResultStreamCassandra(call, rs)
    }

    companion object {
        val log = LogFactory.getLog(CassandraTimeSeriesProcessor::class.java)
    }

}

const val MEASURE_COL = "measurereference"
const val DATE_COL = "date"
const val TIMESTAMP_COL = "timestamp"
const val VALUE_COL = "value"
const val META_COL = "meta"

const val LATEST_FILTER = "latest"
const val EARLIEST_FILTER = "earliest"

private const val DATE_BLOCK = "[0-9]{4}-[01][0-9]-[0-3][0-9]"
private const val TIME_BLOCK = "[0-6][0-9]:[0-6][0-9]:[0-6][0-9](\\.[0-9]+)?"
private const val TZONE_BLOCK = "([+-][0-6][0-9]:[0-6][0-9])|Z"

/**
 * Group 1 captures the optional minus sign and the yyyy-mm-dd part before the T; asDate keeps that
 * group and discards the time and zone.
 */
private val DATE_TIME = "(-?$DATE_BLOCK)T$TIME_BLOCK($TZONE_BLOCK)?".toRegex()

/**
 * Convert an RDF dateTime to a Cassandra-compatible date.
 */
fun RDFNode.asDate(): RDFNode {
    // Only xsd:dateTime literals change: yyyy-mm-ddThh:mm:ssZ becomes the xsd:date yyyy-mm-dd, and
    // any other node is returned unchanged.
    if (isLiteral) {
        val l = this as Literal
        if (l.datatype == XSDDatatype.XSDdateTime) {
            val rep = l.lexicalForm
            return ResourceFactory.createTypedLiteral(DATE_TIME.replace(rep, "$1"), XSDDatatype.XSDdate)
        }
    }
    return this
}

/**
 * This is currently only able to support a LIMIT clause; offsets are rejected.
 */
fun Select.addLimit(query: ListQueryImpl): Select {
    // A limit together with any non-zero offset is rejected. Without a limit, the offset is not
    // checked and the statement is left unchanged.
    if (query.limitOffset?.limit != null) {
        if (query.limitOffset?.offset != 0 ) {
            throw WebException("Cassadra Time Series does not support offsets")
        }
        this.limit(query.limitOffset?.limit!!)
    }
    return this
}

/**
 * Produce a suitable filter value - assume numbers and URIs
 */
fun RDFNode.asFilterValue(key: String): Any {
    // Literals on the timestamp column go through RDFUtil.asTimestamp, other literals use their
    // lexical form, and resources are reduced through RDFUtil.getLocalname.
    return if (this.isLiteral) {
        if (key == TIMESTAMP_COL) {
            RDFUtil.asTimestamp(this)
        } else {
            this.asLiteral().lexicalForm
        }
    } else {
        RDFUtil.getLocalname(this.asResource())
    }
}

/**
 * Collect a row of results into an abstract representation.
 */
fun Row.asResultValue(spec: TimeSeriesEndpointSpec): ResultValue {
    val cal = Calendar.getInstance()
    cal.time = getTimestamp(TIMESTAMP_COL)
    val ts = ResultValue.valueDateTime(cal)

    // The observation URI joins observationURI, the measure column, a slash and the timestamp's
    // lexical form, so it is only built when observationURI is configured; otherwise ResultValue()
    // is used.
    val result = if (spec.observationURI != null) {
        ResultValue(ResourceFactory
                .createResource("${spec.observationURI}${getString(MEASURE_COL)}/${ts.value.asLiteral().lexicalForm}"))
    } else {
        ResultValue()
    }
    result.add(spec.measureParam, ResultValue.resourceValue(spec.measureURI + getString(MEASURE_COL)))
    result.add(VALUE_COL, ResultValue.value(getDouble(VALUE_COL)))
    val dateStr = getString(DATE_COL)
    result.add(DATE_COL, ResultValue.valueDate(dateStr))
    result.add(spec.timestampParam, ts)
    val records = getSet(META_COL, String::class.java)
    for (record in records) {
        // Each meta entry is split at the first '=' only, so a value may itself contain '='.
        // Values that parse as an Int are added as integers and the rest as strings; for example,
        // floor=3 gives 3, but floor=3a gives the text 3a.
        val parts = record.split("=", limit = 2)
        val prop = parts[0]
        val v = parts[1]
        try {
            val intval = Integer.parseInt(v)
            result.add(prop, ResultValue.value(intval))
        } catch (ex: NumberFormatException) {
            result.add(prop, ResultValue.value(v))
        }
    }
    return result;
}
