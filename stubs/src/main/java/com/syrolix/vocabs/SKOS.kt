// Stand-in for the maker's vocabulary library (com.syrolix.vocabs), not served by any registry: called members only.
package com.syrolix.vocabs

import org.apache.jena.rdf.model.Property

object SKOS {
    val definition: Property = org.apache.jena.vocabulary.SKOS.definition
}
