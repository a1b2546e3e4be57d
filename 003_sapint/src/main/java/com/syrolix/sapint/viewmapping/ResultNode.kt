/*
 * Common view of result tree nodes: each exposes an optional RDF node.
 */
package com.syrolix.sapint.viewmapping

import org.apache.jena.rdf.model.RDFNode

interface ResultNode {
    val value: RDFNode?
}
