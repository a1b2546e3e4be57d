/*
 * Builds a documentation table of an endpoint's properties. generate walks the paths of every view
 * and merges equal dotted paths into one EndpointPropertyPath, which records the names of the
 * views that use it. Each entry's type and meaning are worked out lazily, from the property spec
 * or from a vocabulary model and documentation language. The model and the language are built
 * once, on first use, and every EndpointProperty shares them.
 */
package com.syrolix.sapint.doctool.endpoint

import com.syrolix.rdfutil.RDFUtil
import com.syrolix.sapint.doctool.DocLanguage
import com.syrolix.sapint.doctool.DocLanguageFactory
import com.syrolix.sapint.doctool.vocab.Vocabulary
import com.syrolix.sapint.endpoints.ViewDef
import com.syrolix.sapint.viewmapping.PropertySpec
import com.syrolix.sapint.viewmapping.ViewPath
import com.syrolix.sapint.viewmapping.ViewSpec
import com.syrolix.util.NameUtils
import com.syrolix.vocabs.SKOS
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.Resource
import org.apache.jena.vocabulary.RDFS
import org.springframework.stereotype.Component

@Component
class DocEndpointPropertyFactory (
    private val vocabulary: Vocabulary,
    private val languageFactory: DocLanguageFactory
) {

    private val model: Model by lazy { vocabulary.buildModel() }
    private val language: DocLanguage by lazy { languageFactory.getInstance() }

    interface Endpoint {
        fun views(): Map<String, ViewDef>
        fun getViewSpec(viewDef: ViewDef): ViewSpec
    }

    class EndpointPropertyPath (
        val path: String,
        val occurs: String,
        private val property: EndpointProperty) {

        val views: MutableList<String> = ArrayList()
        val type get() = property.type
        val meaning get() = property.meaning
    }

    fun generate(endpoint: Endpoint): Iterable<EndpointPropertyPath> {
        val propsByPath = HashMap<String, EndpointPropertyPath>()
        // The first view that reaches a path supplies its spec and occurs text through getOrPut.
        // Later views with that path only add their own name.
        endpoint.views().forEach { (viewName,view) ->
            val viewSpec = endpoint.getViewSpec(view)
            for (viewPath in viewSpec.allPaths) {
                val path = viewPath.asDotted()
                // An empty dotted path is skipped, so it never gets an entry.
                if (path.isNotEmpty()) {
                    val prop = propsByPath.getOrPut(path) { createProperty(path, viewSpec, viewPath) }
                    prop.views.add(viewName)
                }
            }
        }
        return propsByPath.values
    }

    private fun createProperty(path: String, viewSpec: ViewSpec, viewPath: ViewPath): EndpointPropertyPath {
        val propertySpec = viewSpec.findEntry(viewPath)
        return EndpointPropertyPath(
            path,
            getOccurs(propertySpec),
            createProperty(propertySpec)
        )
    }

    fun createProperty(propSpec: PropertySpec?) = EndpointProperty(propSpec)

    inner class EndpointProperty (val propSpec: PropertySpec?) {

        // The resource is looked up in the shared vocabulary model from the spec's prefixed
        // property name.
        val propResource: Resource = model.getResource(model.expandPrefix(propSpec?.prop))

        // A comment on the spec overrides the vocabulary's rdfs:comment or skos:definition. "{x}"
        // is replaced by the spec name, for example "Street of {x}" with name "address" gives
        // "Street of address". Without a name it becomes "item".
        val meaning: String? by lazy {
            val text = propSpec?.comment
                ?: language.evaluate(propResource, RDFS.comment, SKOS.definition)
            val item = propSpec?.name ?: "item"
            text?.replace("{x}", item)
        }

        // The spec type is used first, otherwise a URI rdfs:range. rdf:PlainLiteral and
        // rdf:langString become readable words, and the result is empty when neither is found.
        val type: String by lazy {
            (propSpec?.type ?: RDFUtil.getResourceValue(propResource, RDFS.range)
                .let {
                    if (it == null || !it.isURIResource) null else model.shortForm(it.uri)
                })?.let { model.shortForm(it) }?.let {
                    when (it) {
                        "rdf:PlainLiteral" -> "string"
                        "rdf:langString" -> "string (language specific)"
                        else -> it
                    }
                } ?: ""
        }
    }

    private fun getMeaning(propertyResource: Resource, propSpec: PropertySpec?, viewPath: ViewPath) : String? {
            val text = propSpec?.comment
                ?: language.evaluate(propertyResource, RDFS.comment, SKOS.definition)
            // For a path that contains a dot, the placeholder text comes from
            // NameUtils.splitBeforeLast on that path. A top-level path uses "item".
            val item = if (viewPath.asDotted().contains(".")) NameUtils.splitBeforeLast(viewPath.asDotted(), ".") else "item"
            return text?.replace("{x}", item)
    }

    /**
     * Resolves the type the same way as EndpointProperty.type, but for a given resource.
     */
    private fun getType(propertySpec: PropertySpec?, propertyResource: Resource) : String {
        return (propertySpec?.type ?: RDFUtil.getResourceValue(propertyResource, RDFS.range)
            .let {
                if (it == null || !it.isURIResource) null else model.shortForm(it.uri)
            })?.let { model.shortForm(it) }?.let {
                when (it) {
                    "rdf:PlainLiteral" -> "string"
                    "rdf:langString" -> "string (language specific)"
                    else -> it
                }
            } ?: ""
    }

    /**
     * multi is checked before optional, so a spec that is both reads "multi-valued". A missing
     * spec, or one that is neither, gives "".
     */
    private fun getOccurs(propertySpec: PropertySpec?) =
        if (propertySpec == null) "" else {
            if (propertySpec.multi) "multi-valued"
            else if (propertySpec.optional) "optional"
            else ""
        }
}
