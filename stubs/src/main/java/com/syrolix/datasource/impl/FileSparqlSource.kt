// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
package com.syrolix.datasource.impl

import java.io.File
import org.apache.jena.graph.NodeFactory
import org.apache.jena.query.DatasetFactory
import org.apache.jena.query.text.EntityDefinition
import org.apache.jena.query.text.TextDatasetFactory
import org.apache.jena.query.text.TextIndexConfig
import org.apache.jena.riot.RDFDataMgr
import org.apache.jena.riot.RDFLanguages
import org.apache.jena.shared.PrefixMapping
import org.apache.jena.system.Txn
import org.apache.lucene.store.ByteBuffersDirectory

/**
 * SPARQL over the RDF files of a folder and its subfolders, loaded into memory by [setFiles]
 * (triples into the default graph, quads into their named graphs), with an optional jena-text
 * Lucene index in memory so that `text:query` works.
 *
 * The index spec ([setTextIndex]) is a comma-separated list of the properties to index, each a
 * full URI or a name with one of Jena's standard prefixes (rdf:, rdfs:, owl:, xsd:, dc:), e.g.
 * `http://www.w3.org/2000/01/rdf-schema#label, http://www.w3.org/2004/02/skos/core#altLabel`.
 * By default all of them go into one field, so `?s text:query 'word*'` and
 * `?s text:query (<p> 'word*')` both search them all. With [setMultiIndex] true each property
 * has a field of its own: `(<p> 'word*')` searches p alone, and the plain form the first one.
 */
class FileSparqlSource : ModelSparqlSource() {
    private var textIndex: String? = null
    private var multiIndex = false

    /** Takes effect at the next [setFiles]; null means no index. */
    fun setTextIndex(spec: String?) {
        textIndex = spec
    }

    /** Takes effect at the next [setFiles]; null means false. */
    fun setMultiIndex(multi: Boolean?) {
        multiIndex = multi ?: false
    }

    /** Loads every file of the folder [dir] whose extension names an RDF syntax. */
    fun setFiles(dir: String) {
        val ds = textIndex?.let {
            TextDatasetFactory.createLucene(DatasetFactory.createTxnMem(), ByteBuffersDirectory(), TextIndexConfig(entityDefinition(it)))
        } ?: DatasetFactory.createTxnMem()
        Txn.executeWrite(ds) {
            File(dir).walk().filter { it.isFile && RDFLanguages.filenameToLang(it.name) != null }.sorted()
                .forEach { RDFDataMgr.read(ds, it.path) }
        }
        dataset = ds
    }

    private fun entityDefinition(spec: String): EntityDefinition {
        val properties = spec.split(",").map { NodeFactory.createURI(PrefixMapping.Standard.expandPrefix(it.trim())) }
        val field = { i: Int -> if (multiIndex) "text$i" else "text" }
        val definition = EntityDefinition("uri", field(0))
        properties.forEachIndexed { i, p -> definition.set(field(i), p) }
        return definition
    }
}
