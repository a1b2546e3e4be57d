/*
 * Wraps a single Jena RDF node as a leaf of a result tree.
 */
package com.syrolix.sapint.viewmapping

import org.apache.jena.rdf.model.RDFNode

data class RDFValue(override val value: RDFNode) : ResultNode
