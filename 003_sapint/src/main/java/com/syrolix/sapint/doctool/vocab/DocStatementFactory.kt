/*
 * Lists every resource in the vocabulary model that has an rdfs:comment or a skos:definition,
 * removes duplicates, wraps each as a VocabStatement and sorts them by local name. The model and
 * the DocLanguage are created lazily, on first use, and then shared by all statements.
 */
package com.syrolix.sapint.doctool.vocab

import com.syrolix.sapint.doctool.DocLanguage
import com.syrolix.sapint.doctool.DocLanguageFactory
import com.syrolix.vocabs.SKOS
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.Resource
import org.apache.jena.vocabulary.RDFS
import org.springframework.stereotype.Component

@Component
class DocStatementFactory (
        vocab: Vocabulary,
        languageFactory: DocLanguageFactory
) {

    private val model: Model by lazy { vocab.buildModel() }
    private val language: DocLanguage by lazy { languageFactory.getInstance() }

    fun generate(): Iterable<VocabStatement> =
        object: Iterable<Resource> {
            // The two listings are concatenated, so a resource with both a comment and a
            // definition appears twice, which the following distinct() removes.
            override fun iterator(): Iterator<Resource> =
                    model.listResourcesWithProperty(RDFS.comment).andThen(
                    model.listResourcesWithProperty(SKOS.definition))
        }
            .distinct()
            .map { VocabStatement(it) }
            .sortedBy { it.asJsonName() }

    inner class VocabStatement(val resource: Resource) {
        fun asJsonName(): String = resource.localName
        /**
         * Abbreviates the URI using the namespace prefixes that Vocabulary.buildModel copied from
         * the ModelSpec.
         */
        fun asRDFName(): String = model.shortForm(resource.uri)
        fun asComment() = language.evaluate(resource, SKOS.definition, RDFS.comment)
    }
}
