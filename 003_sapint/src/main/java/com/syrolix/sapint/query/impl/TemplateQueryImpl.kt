/*
 * Fills %{name} placeholders in a template string with bound RDF nodes. The variable names are
 * collected once from the template and bind records a value for each, and finalTemplate
 * substitutes them only when every variable is bound, returning null otherwise.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.query.TemplateQuery
import com.syrolix.sapint.viewmapping.ViewSpec

import org.apache.jena.rdf.model.RDFNode

/**
 * Implementation of a query by a template which has
 * variables to be instantiated.
 */
class TemplateQueryImpl(override val template: String): TemplateQuery {

    companion object {
        val VAR_PATTERN = "%\\{(\\w*)\\}".toRegex()
    }

    override var view: ViewSpec? = null

    /** The variables that appear in the template */
    override val variables: Collection<String> by lazy {
        VAR_PATTERN.findAll(template).map{ it.groupValues[1] }.toSet()
    }

    private val bindings = HashMap<String,RDFNode>()

    override fun bind(variable: String, value: RDFNode) {
        bindings.put(variable, value)
    }

    fun isFullyBound() = variables.all{ it in bindings }

    override fun finalTemplate(nodeRep: (RDFNode) -> String?): String? = if (isFullyBound()) {
        template.replace(VAR_PATTERN) { match ->
            val v = match.groupValues[1]
            // The !! holds because isFullyBound has already checked every name; a node that
            // nodeRep cannot render becomes an empty string.
            nodeRep(bindings[v]!!) ?: ""
        }
    } else null
}
