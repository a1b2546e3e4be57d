/*
 * Wraps a result value together with the view spec used to render it. When no context is given, a
 * shared default view is used. That view maps common metadata predicates from DCTerms, RDFS, OWL
 * and an API vocabulary namespace to short names such as "publisher" or "limit". The last four
 * entries carry the rdfOnly flag.
 */
package com.syrolix.sapint.results

import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.sapint.viewmapping.PropertySpec
import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.sapint.viewmapping.ViewSpec
import org.apache.jena.vocabulary.DCTerms
import org.apache.jena.vocabulary.OWL
import org.apache.jena.vocabulary.RDFS

/**
 * Container for the top-level meta-data around a result value.
 */
class Metadata(
    val metadata: ResultValue,
    val context: ViewSpec = defaultContext
) {

    companion object {
        /**
         * Namespace prefix that is joined to local names to give full property URIs, for example
         * APIbase + "limit" for the limit property.
         */
        private const val APIbase = "http://purl.org/linked-data/api/vocab#"

        /**
         * Kotlin's lazy builds this once, on first access, with synchronized initialization by
         * default. Every Metadata without an explicit context then shares the same instance.
         */
        val defaultContext: ViewSpec by lazy {
            ViewSpec(
                ModelSpec().apply {
                    globalProperties.add(PropertySpec("publisher", DCTerms.publisher.uri))
                    globalProperties.add(PropertySpec("license", DCTerms.license.uri))
                    globalProperties.add(PropertySpec("licenseName", APIbase + "licenseName"))
                    globalProperties.add(PropertySpec("hasFormat", DCTerms.hasFormat.uri))
                    globalProperties.add(PropertySpec("comment", RDFS.comment.uri))

                    globalProperties.add(PropertySpec("version", OWL.versionInfo.uri, rdfOnly = true))
                    globalProperties.add(PropertySpec("documentation", RDFS.seeAlso.uri, rdfOnly = true))
                    globalProperties.add(PropertySpec("limit", APIbase + "limit", rdfOnly = true))
                    globalProperties.add(PropertySpec("offset", APIbase + "offset", rdfOnly = true))
                }
            )
        }
    }
}
