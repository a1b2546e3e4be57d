package com.syrolix.sapint.viewmapping

import com.syrolix.rdfutil.RDFUtil
import com.syrolix.util.EpiException
import org.apache.jena.shared.PrefixMapping

fun PrefixMapping.safeExpand(curi: String?) = curi?.let { expandPrefix(curi) }

fun makeJsonName(property: String): String {
    var name = RDFUtil.getLocalname(property)
    // When no local name can be split off, treat the property as a prefixed name and keep the text
    // after its last colon.
    if (name == property) {
        name = property.substringAfterLast(":")
    }
    name = name.replace("-", "_")
    // Hyphens were already turned into underscores, so only letters, digits and underscores remain
    // legal.
    if (!"[a-zA-Z0-9_]*".toRegex().matches(name)) throw EpiException("Illegal shortname found: $name")
    return name
}
