/*
 * List endpoint spec of type "timeseries" that takes configurable table names, measure URI and
 * parameter names, and inherits list defaults from the Spring context. Its query is a
 * ListQueryImpl built from a fixed string, not from configuration.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ListQueryImpl

class TimeSeriesEndpointSpec(
    val byDateTable: String = "measures_by_date",
    val byMeasureTable: String = "measures_by_measurereference",
    val measureURI: String = "http://localhost/measure/",
    val observationURI: String? = null,
    val measureParam: String = "measure",
    val timestampParam: String = "dateTime")
: ListEndpointSpec( type = "timeseries") {

    override fun initQuery(call: Call): Query = ListQueryImpl("no base query needed")

}
