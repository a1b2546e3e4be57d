/*
 * Supplies prefix mappings, a language-tag display flag, and property specs found by name or
 * Property.
 */
package com.syrolix.sapint.viewmapping

import org.apache.jena.rdf.model.Property
import org.apache.jena.shared.PrefixMapping

interface ViewContext {
    val prefixes: PrefixMapping
    val showLangTags: Boolean
    fun find(name: String): PropertySpec?
    fun find(property: Property): PropertySpec?
}
