package com.syrolix.sapint.results

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.viewmapping.ResultValue
import org.apache.jena.rdf.model.Resource
import org.springframework.http.HttpStatus

/**
 * A [ValueResult] wraps a [ResultValue], converting it to RDF
 * with the call's view via [ResultValue.asRDF].
 */
class ValueResult(
        override val call: Call,
        override val value: ResultValue
): Result {
    /**
     * Conversion runs on first access, not at construction, so a missing view raises the 500
     * WebException only when the resource is read.
     */
    override val resource by lazy { call.view?.let { value.asRDF(it) } ?:
            throw WebException( "Can't convert result to RDF without a view specification",
                                HttpStatus.INTERNAL_SERVER_ERROR) }
}
