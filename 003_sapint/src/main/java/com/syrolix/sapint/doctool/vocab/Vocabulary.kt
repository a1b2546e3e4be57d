/*
 * Builds an in-memory Jena model describing the properties and classes that the API's ModelSpec
 * uses. First it collects their URIs. Then it runs one SPARQL query against the configured
 * vocabulary source, copying any range, label, comment and definition found into the model. The
 * model also carries the ModelSpec prefixes.
 */
package com.syrolix.sapint.doctool.vocab

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.doctool.Config
import com.syrolix.sapint.doctool.DocConfigFactory
import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.vocabs.SKOS
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.apache.jena.query.QuerySolution
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.ModelFactory
import org.apache.jena.rdf.model.Property
import org.apache.jena.vocabulary.RDFS
import org.springframework.stereotype.Component

@Component
class Vocabulary (
        private val api: APIManager,
        private val configFactory: DocConfigFactory
) {
    companion object {
        val log: Log = LogFactory.getLog(Vocabulary::class.java)

        /**
         * These names are used both as SELECT variables in buildDataReferenceQuery and as lookup
         * keys in addSolutionNode, so they must stay in step.
         */
        val RANGE = "range"
        val LABEL = "label"
        val COMMENT = "comment"
        val DEFINITION = "definition"
    }

    private val config: Config by lazy { configFactory.getInstance() }

    fun buildModel(): Model {
        val vocabSource = api.configs.getAs(config.vocabularySource, SparqlSource::class)
        val model = ModelFactory.createDefaultModel()
        // Falls back to a default ModelSpec when none is configured.
        val modelSpec = api.configs.getFirst(ModelSpec::class) ?: ModelSpec()
        model.setNsPrefixes(modelSpec.prefixes)
        val apiProperties = getApiProperties(modelSpec)

        // Without a source the model is still returned, holding only the prefixes and no
        // statements.
        if (vocabSource == null) {
            log.warn("WARNING: No vocabularies defined")
        } else {
            addDataReferenceFrom(model, vocabSource, apiProperties)
        }
        return model
    }

    /**
     * Collect the property and class URIs used in the data model
     */
    private fun getApiProperties(model: ModelSpec): List<String> {
        val globalProperties = model.globalProperties.map { it.prop }
        val classProperties = model.classes.values.flatMap { it.properties.values }.map { it.prop }
        val classes = model.classes.values.mapNotNull { it.uri }
        // Chained union drops duplicates, so a URI used as both a global and a class property
        // appears once in the VALUES list.
        return globalProperties.union(classProperties).union(classes).toList()
    }

    private fun addDataReferenceFrom(model: Model, source: SparqlSource, apiProperties: List<String>) {
        val query = buildDataReferenceQuery(apiProperties)
        // A null result from the source adds nothing, and the model stays empty.
        source.streamableSelect(query)?.iterator()?.let { results ->
            while (results.hasNext()) {
                val sol = results.next()
                addSolutionNode(model, sol, SKOS.definition, DEFINITION)
                addSolutionNode(model, sol, RDFS.comment, COMMENT)
                addSolutionNode(model, sol, RDFS.label, LABEL)
                addSolutionNode(model, sol, RDFS.range, RANGE)
            }
        }
    }

    private fun addSolutionNode(model: Model, solution: QuerySolution, property: Property, varName: String) {
        // All four patterns are OPTIONAL, so a variable may be unbound in a row and is then
        // skipped. A property with two labels yields two rows repeating its comment, but the model
        // stores a statement only once.
        if (solution.contains(varName)) {
            model.add(model.createStatement(solution.getResource("?id"), property, solution.get(varName)))
        }
    }

    private fun buildDataReferenceQuery(apiProperties: List<String>): String {
        // Wraps each URI in angle brackets, space-separated, so two URIs give "<a> <b>". An empty
        // list leaves VALUES empty, and the query returns no rows.
        val propString = apiProperties.map { "<$it>" }.joinToString(" ")
        return """
        |PREFIX  rdfs: <http://www.w3.org/2000/01/rdf-schema#>
        |PREFIX  skos: <http://www.w3.org/2004/02/skos/core#>
        |
        |SELECT  ?id ?${RANGE} ?${LABEL} ?${COMMENT} ?${DEFINITION}
        |WHERE
        |  { VALUES ?id { $propString }
        |    OPTIONAL { ?id  rdfs:range      ?${RANGE} }
        |    OPTIONAL { ?id  rdfs:label      ?${LABEL} }
        |    OPTIONAL { ?id  rdfs:comment    ?${COMMENT} }
        |    OPTIONAL { ?id  skos:definition ?${DEFINITION} }
        |  }
        |""".trimMargin()
    }

}
