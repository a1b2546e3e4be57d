// Stand-in for the maker's RDF utility library (com.syrolix.rdfutil), not served by any registry: called members only.
package com.syrolix.rdfutil

import java.util.Date
import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.datatypes.xsd.XSDDateTime
import org.apache.jena.rdf.model.Property
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.Resource

object RDFUtil {

    /** The text after the last `#` or `/` of [uri], or all of it when it has neither. */
    fun getLocalname(uri: String): String = uri.substring(maxOf(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1)

    fun getLocalname(resource: Resource): String = getLocalname(resource.toString())

    /**
     * The instant of an xsd:dateTime or xsd:date literal; any other literal is read as an
     * xsd:dateTime.
     */
    fun asTimestamp(node: RDFNode): Date {
        val literal = node.asLiteral()
        val value = literal.value as? XSDDateTime
            ?: XSDDatatype.XSDdateTime.parse(literal.lexicalForm) as XSDDateTime
        return value.asCalendar().time
    }

    /** A value of [property] on [resource] that is a resource, or null. */
    fun getResourceValue(resource: Resource, property: Property): Resource? =
        resource.listProperties(property).toList().map { it.`object` }.firstOrNull { it.isResource }?.asResource()
}
