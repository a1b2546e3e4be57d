package com.syrolix.sapint.engines.impl

import com.datastax.driver.core.Row
import com.datastax.driver.core.querybuilder.Select
import com.syrolix.rdfutil.RDFUtil
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.viewmapping.ResultValue
import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.Literal
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.ResourceFactory
import java.util.Calendar

const val MEASURE_COL = "measurereference"
const val DATE_COL = "date"
const val TIMESTAMP_COL = "timestamp"
const val VALUE_COL = "value"
const val META_COL = "meta"
const val LATEST_FILTER = "latest"
const val EARLIEST_FILTER = "earliest"


/**
 * Group 1 holds the date part, so replacing the match with "$1" drops time and zone:
 * "2020-01-02T10:30:00Z" becomes "2020-01-02".
 */
private val DATE_TIME = Regex("(-?[0-9]{4}-[01][0-9]-[0-3][0-9])T[0-6][0-9]:[0-6][0-9]:[0-6][0-9](\\.[0-9]+)?(([+-][0-6][0-9]:[0-6][0-9])|Z)?")

private const val DATE_BLOCK = "[0-9]{4}-[01][0-9]-[0-3][0-9]"
private const val TIME_BLOCK = "[0-6][0-9]:[0-6][0-9]:[0-6][0-9](\\.[0-9]+)?"
private const val TZONE_BLOCK = "([+-][0-6][0-9]:[0-6][0-9])|Z"


/** Convert date or date-time to a date */
fun RDFNode.asDate(): RDFNode {
    if (isLiteral) {
        val l = this as Literal
        if (l.datatype == XSDDatatype.XSDdateTime) {
            val s = l.lexicalForm
            return ResourceFactory.createTypedLiteral(s.replace(DATE_TIME,"$1"), XSDDatatype.XSDdate)
        }
    }
    return this
}

/**
 * A limit is applied only when present, and then the offset must be exactly 0 or WebException is
 * thrown.
 */
fun Select.addLimit( query : ListQueryImpl ) : Select {
        if (query.limitOffset?.limit != null) {
            if (query.limitOffset?.offset != 0) {
                throw WebException("Cassadra Time Series does not support offsets")
            }
            this.limit(query.limitOffset?.limit!!)
        }
        return this
    }

/**
 * Timestamp filters need a timestamp value, other literals compare by lexical form, and resources
 * by local name.
 */
fun RDFNode.asFilterValue( key : String? ) : Any {
    return if (this.isLiteral) {
        if (key == TIMESTAMP_COL) RDFUtil.asTimestamp(this)
        else this.asLiteral().lexicalForm
    } else {
        RDFUtil.getLocalname(this.asResource())
    }
}

fun Row.asResultValue( spec: TimeSeriesEndpointSpec ): ResultValue {
    val cal = Calendar.getInstance()
    cal.time = this.getTimestamp(TIMESTAMP_COL)

    val ts = ResultValue.valueDateTime(cal)
    val result : ResultValue
    if (spec.observationURI != null) {
        // The observation URI is observationURI + measure reference + "/" + the timestamp's
        // lexical form, e.g. base + "m1/2020-01-02T10:30:00Z".
        result = ResultValue( ResourceFactory.createResource(spec.observationURI + this.getString(MEASURE_COL) + "/" + ts.value.asLiteral().lexicalForm ))
    } else {
        result = ResultValue()
    }

    result.add(spec.measureParam, ResultValue.value(spec.measureURI + this.getString(MEASURE_COL)))
    result.add("value", ResultValue.value( this.getDouble( VALUE_COL)))
    result.add("date", ResultValue.valueDate( this.getString( DATE_COL)))
    result.add(spec.timestampParam, ts)

    for (m in this.getSet(META_COL, String::class.java)) {
        // limit = 2 splits at the first "=" only, so values may contain "="; an entry with no "="
        // makes kv[1] throw.
        val kv = m.split("=", limit = 2)
        result.add(kv[0], ResultValue.value(kv[1]))
    }
    return result
}
