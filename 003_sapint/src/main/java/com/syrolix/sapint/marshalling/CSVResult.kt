/*
 * Wraps a result node as a table row, exposing its RDF value for CSV cells.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.viewmapping.ResultNode
import com.syrolix.table.Row

import org.apache.jena.rdf.model.RDFNode

abstract class CSVResult(open val result: ResultNode) : Row<CSVResult, String> {
    fun asRDFNode(): RDFNode? {
        return result.value
    }
}
