/*
 * Filter tying a view path to a collection of RDF nodes; ListQueryImpl creates it.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.viewmapping.ViewPath

import org.apache.jena.rdf.model.RDFNode

data class FilterSet(
    override val path: ViewPath,
    val value: Collection<RDFNode>,
    override val isProjected: Boolean = true
) : Filter {
}
