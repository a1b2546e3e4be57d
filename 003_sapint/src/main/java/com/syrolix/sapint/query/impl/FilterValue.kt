/*
 * Filter pairing a view path with one RDF node and an Operation; ListQueryImpl's single-value
 * filter() creates it.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.query.Operation
import com.syrolix.sapint.viewmapping.ViewPath

import org.apache.jena.rdf.model.RDFNode

data class FilterValue(
    override val path: ViewPath,
    val op: Operation,
    val value: RDFNode,
    override val isProjected: Boolean = true
) : Filter {
}
