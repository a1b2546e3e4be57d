// Stand-in for the maker's RDF utility library (com.syrolix.rdfutil), not served by any registry: called members only.
package com.syrolix.rdfutil

import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.ResourceFactory

object TypeUtil {
    private val types = listOf(
        "[+-]?[0-9]+" to XSDDatatype.XSDinteger,
        "[+-]?[0-9]*\\.[0-9]+" to XSDDatatype.XSDdecimal,
        "[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)[eE][+-]?[0-9]+" to XSDDatatype.XSDdouble,
        "true|false" to XSDDatatype.XSDboolean,
        "-?[0-9]{4}-[0-9]{2}-[0-9]{2}(Z|[+-][0-9]{2}:[0-9]{2})?" to XSDDatatype.XSDdate,
        "-?[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}(\\.[0-9]+)?(Z|[+-][0-9]{2}:[0-9]{2})?" to XSDDatatype.XSDdateTime
    ).map { (pattern, type) -> pattern.toRegex() to type }

    /**
     * The text of a parameter as an RDF node: `<uri>` or an absolute http(s)/urn URI gives a
     * resource; an integer, decimal, double, boolean, date or dateTime gives a literal of that
     * XSD type; any other text a plain literal.
     */
    fun asTypedValue(value: String?): RDFNode {
        val text = value!!
        if (text.startsWith("<") && text.endsWith(">")) return ResourceFactory.createResource(text.substring(1, text.length - 1))
        if ("(https?|urn):.*".toRegex().matches(text)) return ResourceFactory.createResource(text)
        val type = types.firstOrNull { it.first.matches(text) }?.second
        return if (type != null) ResourceFactory.createTypedLiteral(text, type) else ResourceFactory.createPlainLiteral(text)
    }
}
