package com.syrolix.sapint.viewmapping

import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.rdf.model.Property
import org.apache.jena.shared.PrefixMapping

/**
 * The data model of an API, a config of type `model`: its prefixes, the properties shared by every
 * view (`properties`) and the class specs (`classes`) that views are projected from.
 */
class ModelSpec(override val showLangTags: Boolean = false) : ViewContext {
    override val prefixes: PrefixMapping = PrefixMapping.Factory.create().setNsPrefixes(PrefixMapping.Standard)
    val globalProperties = mutableListOf<PropertySpec>()
    /** Class specs by their full URI. */
    val classes = mutableMapOf<String, ClassSpec>()

    fun getClassSpec(uri: String?): ClassSpec? = prefixes.safeExpand(uri)?.let { classes[it] }

    /**
     * The view of a class: with no projection, the class with every known range class expanded
     * (ClassSpec.addClosure); otherwise the class projected, expanding range classes as the
     * projection asks. Null for an unknown class.
     */
    fun projectClass(uri: String, projection: Projection? = null): ClassSpec? {
        val root = getClassSpec(uri) ?: return null
        if (projection != null) return root.project(this, projection)
        val closure = ClassSpec(root.uri, root.name)
        closure.addClosure(this, root, setOf(root.uri!!))
        return closure
    }

    override fun find(name: String): PropertySpec? =
        globalProperties.find { it.name == name } ?: classes.values.firstNotNullOfOrNull { it.getEntry(name) }

    override fun find(property: Property): PropertySpec? =
        globalProperties.find { it.prop == property.uri } ?: classes.values.firstNotNullOfOrNull { it.findEntryByURI(property.uri) }

    companion object {
        fun parse(json: JsonNode): ModelSpec {
            val model = ModelSpec(json["showLangTags"]?.asBoolean() ?: false)
            json["prefixes"]?.fields()?.forEach { model.prefixes.setNsPrefix(it.key, it.value.asText()) }
            json["properties"]?.forEach { model.globalProperties.add(PropertySpec.parse(it, model).expanded(model.prefixes)) }
            json["classes"]?.forEach { ClassSpec.parse(it, model).let { spec -> model.classes[spec.uri!!] = spec } }
            return model
        }
    }
}
