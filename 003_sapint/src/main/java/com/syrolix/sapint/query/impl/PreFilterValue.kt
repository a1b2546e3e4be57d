/*
 * Operator-free filter of a path against one RDF node, created by ListQueryImpl.prefilter.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.viewmapping.ViewPath

import org.apache.jena.rdf.model.RDFNode

data class PreFilterValue(
    override val path: ViewPath,
    val value: RDFNode,
    override val isProjected: Boolean = true
) : Filter {
}
