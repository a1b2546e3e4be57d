package com.syrolix.sapint.query

import org.apache.jena.rdf.model.RDFNode

/**
 * finalTemplate renders bound nodes through nodeRep, and both nodeRep and the result may be null.
 */
interface TemplateQuery: Query {
    /**
     * Return the underlying SPARQL template.
     */
    val template: String

    /**
     * Return a collection of the names of any parameters in the query.
     */
    val variables: Collection<String>

    /**
     * Add a binding for a parameter in the query.
     */
    fun bind(variable: String, value: RDFNode)

    /**
     * Get the text of the resulting SPARQL query.
     */
    fun finalTemplate(nodeRep: (RDFNode) -> String?): String?
}
