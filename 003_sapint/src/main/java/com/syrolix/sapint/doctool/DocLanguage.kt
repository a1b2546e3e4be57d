/*
 * Picks a localized literal from an RDF resource by trying languages in order: primary, then
 * default if it differs, then null.
 */
package com.syrolix.sapint.doctool

import org.apache.jena.rdf.model.Property
import org.apache.jena.rdf.model.Resource

//
// Expose language settings
//

class DocLanguage(primary: String, default: String) {
    private val languages: Sequence<String?> =
            languages(primary, default).asSequence()

    private fun languages(primary: String, default: String): Iterable<String?> {
        val languages = mutableListOf<String?>(primary)
        if (primary != default)
            languages.add(default)
        languages.add(null)
        return languages
    }

    /**
     * Language outranks property order, and the lazy sequence stops at the first non-null lexical
     * form, giving null when none matches.
     */
    fun evaluate(resource: Resource, vararg properties: Property): String? {
        return languages.flatMap { lang ->
            properties.asSequence().map { prop ->
                resource.getProperty(prop, lang)?.`object`?.asLiteral()?.lexicalForm
            }
        }
        .firstOrNull { it != null }
    }

}
