/*
 * Checks the CQL that CassQueryUtil builds from time-series list queries: the cql helper turns
 * name-operation pairs into filters, and each assertion checks the table chosen and the date
 * condition a timestamp filter adds.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.sapint.config.SpringContext
import com.syrolix.sapint.defaults.ListEndpointSpecDefaults
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.query.Operation
import com.syrolix.sapint.query.impl.FilterValue
import com.syrolix.sapint.query.impl.ListQueryImpl
import com.syrolix.sapint.viewmapping.ViewPath
import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.ResourceFactory
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.context.support.StaticApplicationContext

class CassQueryUtilTest {

    init {
        // Kotlin runs this block before the spec initializer below, so the defaults bean is in
        // place when TimeSeriesEndpointSpec is built.
        SpringContext().setApplicationContext(StaticApplicationContext().apply { registerSingleton("defaults", ListEndpointSpecDefaults::class.java) })
    }

    private val spec = TimeSeriesEndpointSpec()

    private fun cql(vararg filters: Pair<String, Operation>): String {
        val query = ListQueryImpl("")
        // "measure" gets the plain literal m1; any other name gets the xsd:dateTime
        // 2024-01-01T09:00:00Z, which "date" turns into a date.
        filters.forEach { (name, op) ->
            val value = if (name == "measure") ResourceFactory.createPlainLiteral("m1")
                else ResourceFactory.createTypedLiteral("2024-01-01T09:00:00Z", XSDDatatype.XSDdateTime)
            query.filters.add(FilterValue(ViewPath(name), op, if (name == "date") value.asDate() else value))
        }
        return CassQueryUtil(query, spec).buildQuery().toString()
    }

    @Test
    fun `the table and the date that a timestamp filter derives`() {
        // A timestamp bound adds an inclusive bound on its own day: LT 09:00 gives
        // date<='2024-01-01'.
        assertTrue(cql("dateTime" to Operation.LT).startsWith("SELECT * FROM measures_by_date WHERE date<='2024-01-01' AND timestamp<"))
        assertTrue(cql("dateTime" to Operation.GT).contains("date>='2024-01-01' AND timestamp>"))
        assertTrue(cql("dateTime" to Operation.LTE).contains("date<='2024-01-01' AND timestamp<="))
        // With a measure filter the table changes and the day becomes an equality.
        assertTrue(cql("measure" to Operation.EQ, "dateTime" to Operation.LT)
            .startsWith("SELECT * FROM measures_by_measurereference WHERE measurereference='m1' AND date='2024-01-01' AND timestamp<"))
        // Here the date condition keeps the date filter's own strict >.
        assertTrue(cql("date" to Operation.GT, "dateTime" to Operation.LT).contains("WHERE date>'2024-01-01' AND timestamp<"))
    }
}
