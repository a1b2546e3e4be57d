/*
 * Turns SPARQL select rows into results. Each run of consecutive rows sharing the same "id"
 * resource becomes one ValueResult, and each row without an id becomes a result of its own. One
 * row of lookahead is held in nextRow/nextID, so the row that ends a group begins the next one.
 * Grouping only merges adjacent rows, so rows with equal ids separated by another id yield
 * separate results. Any failure closes the result set and is rethrown as a WebException with
 * status 500.
 */
package com.syrolix.sapint.results

import com.syrolix.datasource.ClosableResultSet
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.RDFValue
import com.syrolix.sapint.viewmapping.ResultValue
import java.util.NoSuchElementException
import org.apache.jena.query.QuerySolution
import org.apache.jena.query.ResultSet
import org.apache.jena.rdf.model.Resource
import org.slf4j.LoggerFactory
import org.springframework.http.HttpStatus

/**
 * Streams results from a SPARQL select result set, grouping consecutive rows
 * that share the same root id into a single result.
 */
class ResultStreamSparqlSelect(override val call: Call, val results: ResultSet): ResultStream, Iterator<Result> {
    /**
     * A non-null value is a row already read from the result set but not yet turned into a result.
     */
    private var nextRow: QuerySolution? = null
    private var nextID: Resource? = null
    private var rowCount: Int = 0

    override fun iterator(): Iterator<Result> {
        return this
    }

    override fun hasNext(): Boolean {
        return nextRow != null || results.hasNext()
    }

    private fun step() {
        nextRow = results.next()
        nextID = nextRow?.getResource(ROOT_VAR)
    }

    override fun next(): Result {
        if (!hasNext()) throw NoSuchElementException()
        val result =
        try {
            if (nextRow == null) step()
            if (nextRow == null) throw NoSuchElementException()

            // Rows without an id copy every variable into an id-less value.
            if (nextID == null) {
                val result = ResultValue()
                for (key in nextRow!!.varNames()) {
                    result.add(key, RDFValue(nextRow!![key]))
                }
                nextRow = null
                ValueResult(call, result)
            } else {
                val result = ResultValue(nextID)
                val target = nextID
                // Example: for ids A, A, B, the first call merges both A rows and leaves B
                // buffered; the next call starts from B.
                while (nextID != null && nextID == target) {
                    addRow(result, nextRow!!)
                    if (results.hasNext()) {
                        nextRow = results.next()
                        // A later row without an id ends this result and stays buffered, to be
                        // emitted as a separate result.
                        nextID = nextRow?.getResource(ROOT_VAR)
                    } else {
                        nextRow = null
                        nextID = null
                        // The result set is closed as soon as the last row is read, without
                        // waiting for close().
                        doClose()
                    }
                }
                ValueResult(call, result)
            }
        } catch (e: Exception) {
            close()
            throw WebException("Results stream aborted", e, HttpStatus.INTERNAL_SERVER_ERROR)
        }
        // Counts results emitted, not rows read.
        rowCount++
        return result
    }

    private fun addRow(result: ResultValue, row: QuerySolution) {
        if (call.view?.view != null) {
            addTree(result, call.view?.view!!, row, "")
            // The geometry of a geo fetch is not in the view, so it is carried over by name.
            row[GEOMETRY_VAR]?.let { result.add(GEOMETRY_VAR, RDFValue(it)) }
        } else {
            for (v in row.varNames()) {
                // The id variable is skipped because it already identifies the result.
                if (v != ROOT_VAR) {
                    result.add(v, RDFValue(row[v]))
                }
            }
        }
    }

    private fun addTree(result: ResultValue, tree: ClassSpec, row: QuerySolution, path: String) {
        for (p in tree.properties.values) {
            val key = p.name
            // Variable names follow the property path joined by underscores, so property "city"
            // nested under "address" reads variable "address_city".
            val npath = if (path.isEmpty()) key else "${path}_$key"
            val value = row[npath]
            if (value != null) {
                if (p.isNested()) {
                    // A nested entry already recorded for this key and value is reused, so rows of
                    // the same group add to one nested object. A new one is added only when none
                    // is found.
                    var nested: ResultValue? = result.getNested(key, value)
                    if (nested == null) {
                        nested = ResultValue(value)
                        result.add(key, nested)
                    }
                    addTree(nested, p.nested!!, row, npath)
                } else {
                    result.add(key, RDFValue(value))
                }
            }
        }
    }

    private fun doClose() {
        // Only ClosableResultSet instances are closed; other result sets are left as they are.
        if (results is ClosableResultSet) results.close()
    }

    override fun close() {
        log.info("Result rows: $rowCount")
        doClose()
    }

    companion object {
        val log = LoggerFactory.getLogger(ResultStreamSparqlSelect::class.java)
    }

}

const val ROOT_VAR = "id"
const val ROOT_LITERAL_VAR = "id_literal"
const val GEOMETRY_VAR = "geometry"
