/*
 * Describes one RDF property of a view mapping: its predicate, JSON name, optional nested class
 * and query flags. The companion parses a spec from JSON, either a bare string or an object.
 * Values come first from the JSON, then from a matching global property of the model, then from
 * Spring-provided defaults. expanded() resolves prefixed names. addToBuilder and unionToBuilder
 * then emit SPARQL triple patterns and filters, handing nested classes back to ClassSpec through a
 * callback.
 */
package com.syrolix.sapint.viewmapping

import com.syrolix.sapint.config.SpringContext
import com.syrolix.sapint.defaults.PropertySpecDefaults
import com.syrolix.rdfutil.RDFUtil
import com.syrolix.util.EpiException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import org.apache.jena.arq.querybuilder.AbstractQueryBuilder
import org.apache.jena.arq.querybuilder.ExprFactory
import org.apache.jena.arq.querybuilder.WhereBuilder
import org.apache.jena.graph.NodeFactory
import org.apache.jena.graph.Triple
import org.apache.jena.shared.PrefixMapping
import org.apache.jena.sparql.core.Var
import org.springframework.util.ResourceUtils

/**
 * Empty lists and nulls are omitted when serialized.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
data class PropertySpec(var name: String = "",
                        val prop: String,
                        val type: String? = null,
                        val valueBase: String? = null,
                        @JsonDeserialize(using = InlineClassSpecDeserializer::class) var nested: ClassSpec? = null,
                        val filterable: Boolean = defaults().filterable,
                        val excludeValue: List<String> = ArrayList(),
                        val optional: Boolean = defaults().optional,
                        val multi: Boolean = defaults().multi,
                        val hide: Boolean = defaults().hide,
                        val external: Boolean = defaults().external,
                        val comment: String? = null,
                        val rdfOnly: Boolean = false) {

    init {
        // A missing name is derived from prop through makeJsonName, which throws if the result has
        // illegal characters.
        if (name.isEmpty()) {
            name = makeJsonName(prop)
        }
    }

    fun isNested() = this.nested != null

    /**
     * Pre-order walk: this spec is visited first, then every property of the nested class through
     * ClassSpec.scanProperties.
     */
    fun scanProperties(fn: (PropertySpec) -> Unit) {
        fn(this)
        this.nested?.scanProperties(fn)
    }

    /**
     * Returns a copy with prop, excludeValue, type and valueBase expanded; the last two use
     * safeExpand so null stays null. The nested class is expanded recursively, and the name and
     * flags carry over unchanged.
     */
    fun expanded(prefixes: PrefixMapping) : PropertySpec {
        val expandedProp = prefixes.expandPrefix(prop)
        val expandedType = prefixes.safeExpand(type)
        val expandedValueBase = prefixes.safeExpand(valueBase)
        val list = excludeValue.map { prefixes.expandPrefix(it) }
        return copy(
            prop = expandedProp,
            type = expandedType,
            valueBase = expandedValueBase,
            nested = nested?.expanded(prefixes),
            excludeValue = list
        )
    }

    /**
     * An empty path means this spec. Otherwise the whole path goes to the nested class, so this
     * spec consumes no segment. A non-nested spec with a non-empty path yields null.
     */
    fun findEntry(path: ViewPath) : PropertySpec? {
        if (path.isEmpty())
            return this
        else if (isNested())
            return nested!!.findEntry(path)
        return null
    }

    /**
     * The copy shares the same nested ClassSpec and excludeValue list as the original.
     */
    private fun shallowCopy() = PropertySpec(name,
            prop,
            type,
            valueBase,
            nested,
            filterable,
            excludeValue,
            optional,
            multi,
            hide,
            external,
            comment)

    fun deepClone(): PropertySpec {
        val clone = shallowCopy()
        if (isNested())
            // Replacing the shared nested class with its own deep clone lets the copy's nested
            // specs be changed without touching the original.
            clone.nested = nested!!.deepClone()
        return clone
    }

    fun cloneWithClosure( model: ModelSpec? ): PropertySpec {
        val result = shallowCopy()
        // A spec without its own nested class is given the model's class for its type, if a model
        // is supplied.
        if (nested == null && model != null) result.nested = model.getClassSpec(result.type)
        return result
    }

    fun addToBuilder(builder: AbstractQueryBuilder<*>, subject: String, recursion: (ClassSpec, AbstractQueryBuilder<*>, String) -> Unit) {
        // The object variable is the name alone under the root subject "id", else
        // subject-prefixed: subject "author", name "label" gives ?author_label.
        val objectName = if (subject == "id") {
            name
        } else {
            "${subject}_$name"
        }
        // If the variable is already selected, no second triple or filter is added. Recursion into
        // the nested class still runs.
        if (!builder.vars().contains(Var.alloc(objectName))) {
            builder.addVar(objectName)
            val triple = Triple(NodeFactory.createVariable(subject),
                NodeFactory.createURI(prop),
                NodeFactory.createVariable(objectName))
            builder.addWhere(triple)

            for (value in excludeValue) {
                // URL-shaped values become URI nodes and the rest plain literals. Each one adds
                // its own FILTER(?obj != value).
                val excludedNode = if (ResourceUtils.isUrl(value)) NodeFactory.createURI(value) else NodeFactory.createLiteral(value)
                val neExpr = ExprFactory().ne(Var.alloc(objectName), excludedNode)
                builder.addFilter(neExpr)
            }
        }
        // The object variable becomes the subject for nested properties, so their names chain,
        // e.g. author_label_x.
        nested?.let { recursion(it, builder, objectName) }
    }

    /**
     * Adds the current PropertySpec to the builder using a union pattern.
     */
    fun unionToBuilder(builder: WhereBuilder, subject: String) {
        // The pattern is built in a separate builder so it can be added as one UNION branch, with
        // nested classes also emitted union-style.
        val innerBuilder = WhereBuilder()
        addToBuilder(innerBuilder, subject) { classSpec, builder, subject -> classSpec.addToGraphPatternUnionStyle(builder, subject)}
        // VALUES variables of the branch are declared on the outer builder as well.
        for (v in innerBuilder.valuesVars)
            builder.addValueVar(v)

        builder.addUnion(innerBuilder)
    }

    companion object {
        fun defaults() : PropertySpecDefaults {
            return SpringContext.getBean(PropertySpecDefaults::class.java)
        }

        /**
         * Only text and object nodes are accepted. Numbers, arrays and nulls throw.
         */
        fun parse( json: JsonNode, model: ModelSpec ) : PropertySpec {
            if (json.isTextual)
                return parseString( json, model )
            else if (json.isObject) {
                return parseObject( json, model )
            }
            throw EpiException( "PropertySpec must be a string or object: $json" )
        }

        private fun parseString( json: JsonNode, model: ModelSpec ): PropertySpec {
            // A global property with the same derived name and expanded prop is reused as is.
            // Otherwise a new spec keeps the raw text as prop, unexpanded, with default flags.
            val shortForm = model.prefixes.shortForm(json.asText())
            val name = makeJsonName( shortForm )
            val prop = model.prefixes.expandPrefix( shortForm )
            val globalProp = model.globalProperties.find { it.name == name && it.prop == prop }

            return globalProp ?: PropertySpec( prop = json.asText() )
        }

        private fun parseObject( json: JsonNode, model: ModelSpec ): PropertySpec {
            if (json.get("prop") == null) throw EpiException( "Invalid property definition! \"prop\" field required!" )
            val prop = model.prefixes.expandPrefix( json.get("prop").asText() )
            // Without an explicit name, the segment after the first colon of the prefixed form is
            // used, so "ex:label" gives "label".
            val name = if (json.get("name") != null) json.get("name").asText() else {
                if (json.get("prop") == null) throw EpiException("Invalid property definition! \"prop\" field required!")
                val shortForm = model.prefixes.shortForm(json.get("prop").asText())
                shortForm.split(":")[1]
            }
            val globalProperty : PropertySpec? = model.globalProperties.find { it.name == name && it.prop == model.prefixes.expandPrefix(prop)  }

            // Each field falls back from the JSON value to the matched global property. The
            // boolean flags then fall back to defaults().
            val itemType = if (json.get( "type" ) != null) json.get( "type" ).asText() else globalProperty?.type
            val valueBase = if (json.get( "valueBase" ) != null) model.prefixes.expandPrefix(json.get( "valueBase" ).asText()) else globalProperty?.valueBase
            val nested = if (json.get("nested") == null) null else {
                val properties = mutableMapOf<String, PropertySpec>()
                val node = json.get("nested")

                // Children are parsed recursively and keyed by name, so a later child with the
                // same name replaces an earlier one.
                for (child in node) {
                    val propSpec = parse(child, model)
                    properties[propSpec.name] = propSpec
                }

                ClassSpec(model.prefixes.shortForm(prop), name, properties)
            }
            val filterable = if (json.get("filterable") != null) json.get("filterable").asBoolean() else globalProperty?.filterable ?: defaults().filterable
            val excludeValue = if (json.get("excludeValue") != null) {
                // if there are exclude values, we need to expand them
                val excludeValues = mutableListOf<String>()

                val jsonExclude = json.get("excludeValue")
                // A single string or an array of strings is accepted, each expanded. Any other
                // shape throws.
                if (jsonExclude.isTextual) {
                    excludeValues.add(model.prefixes.expandPrefix(jsonExclude.asText()))
                } else if (jsonExclude.isArray) {
                    jsonExclude.forEach { excludeValues.add( model.prefixes.expandPrefix( it.asText() ) ) }
                } else throw EpiException("Invalid format of property \"excludeValue\". Only string and array definitions supported")

                excludeValues
            } else {
                globalProperty?.excludeValue ?: mutableListOf()
            }
            val optional = if (json.get("optional") != null) json.get("optional").asBoolean() else globalProperty?.optional ?: defaults().optional
            val multi = if (json.get("multi") != null) json.get("multi").asBoolean() else globalProperty?.multi ?: defaults().multi
            val hide = if (json.get("hide") != null) json.get("hide").asBoolean() else globalProperty?.hide ?: defaults().hide
            val comment = if (json.get("comment") != null) json.get("comment").asText() else globalProperty?.comment
            val external = if (json.get("external") != null) json.get("external").asBoolean() else globalProperty?.external ?: defaults().external
            return PropertySpec(name, prop, itemType, valueBase, nested, filterable, excludeValue, optional, multi, hide, external, comment)
        }
    }
}

/**
 * A null CURIE passes through as null instead of being expanded.
 */
fun PrefixMapping.safeExpand(curi: String?) = curi?.let { expandPrefix(curi) }

/**
 * Example: if the local-name lookup returns "ex:date-of-birth" unchanged, the text after the last
 * colon is taken and hyphens become underscores, giving "date_of_birth". Any remaining character
 * outside letters, digits and underscore throws.
 */
fun makeJsonName(property: String): String {
    var name = RDFUtil.getLocalname(property)
    if (name == property) {
        name = property.substringAfterLast(":")
    }
    name = name.replace("-", "_")
    if (!"[a-zA-Z0-9_]*".toRegex().matches(name)) throw EpiException("Illegal shortname found: $name")
    return name
}
