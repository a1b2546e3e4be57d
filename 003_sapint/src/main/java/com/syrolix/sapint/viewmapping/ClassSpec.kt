/*
 * Models one class of a view mapping as a tree of named PropertySpec entries, where an entry may
 * carry a nested ClassSpec, and turns that tree into SPARQL graph patterns with Jena's query
 * builders. Specs are parsed from JSON with prefixed URIs expanded, and can be reshaped by
 * projection or closure into fresh ClassSpec trees built from per-property copies. Lookups walk
 * the tree by ViewPath or by property URI. The graph-pattern methods start at the subject variable
 * "id" and go down through PropertySpec.addToBuilder, whose callback runs the same method again on
 * p with the builder and subject it is handed.
 */
package com.syrolix.sapint.viewmapping

import com.syrolix.util.EpiException
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.LinkedList
import org.apache.jena.arq.querybuilder.AbstractQueryBuilder
import org.apache.jena.arq.querybuilder.SelectBuilder
import org.apache.jena.arq.querybuilder.WhereBuilder
import org.apache.jena.shared.PrefixMapping

/**
 * Entries in properties are keyed by PropertySpec name, and JSON input is read through
 * InlineClassSpecDeserializer.
 */
@JsonDeserialize(using = InlineClassSpecDeserializer::class)
class ClassSpec(
    val uri: String? = null,
    var name: String = "",
    val properties: MutableMap<String, PropertySpec> = mutableMapOf()
) {

    /**
     * A name passed in wins; only a blank name with a non-null uri is derived from the uri through
     * makeJsonName.
     */
    init {
        if (name.isEmpty() && uri != null) {
            name = makeJsonName(uri)
        }
    }

    /**
     * Keeps uri and name but starts with an empty map; projection and closure fill this shell.
     */
    private fun copyWithoutProperties(): ClassSpec {
        return ClassSpec(uri, name)
    }

    /**
     * Each property is deep-cloned, so the clone holds no PropertySpec object from this spec.
     */
    fun deepClone(): ClassSpec {
        val clone = copyWithoutProperties()
        properties.values.forEach { clone.addChild(it.deepClone()) }
        return clone
    }

    /**
     * A lazy value is computed from properties on first use and kept after that; entries marked
     * external never enter the graph patterns.
     */
    private val internalProperties by lazy { properties.filterValues { !it.external }  }

    /**
     * The map key is the spec's name, so adding a second spec with the same name replaces the
     * first.
     */
    private fun addChild(spec: PropertySpec) {
        properties.put(spec.name, spec)
    }

    fun scanProperties(fn: (PropertySpec)->Unit ) {
        properties.values.forEach { it.scanProperties(fn) }
    }

    /**
     * Returns a new spec with the uri and every property prefix-expanded; the name is passed
     * through, so init does not derive it again.
     */
    fun expanded(prefixes: PrefixMapping): ClassSpec {
        val newprops = properties.mapValues { it.value.expanded(prefixes) }
        return ClassSpec( prefixes.safeExpand(uri), name, newprops.toMutableMap() )
    }

    fun getEntry(name: String): PropertySpec? {
        return properties[name]
    }

    /**
     * An empty path gives null rather than this spec; otherwise the first element picks a property
     * and PropertySpec.findEntry resolves the rest.
     */
    fun findEntry(path: ViewPath): PropertySpec? {
        if (path.isEmpty()) return null
        else {
            val elt = path.first()
            return properties[elt]?.findEntry(path.rest())
        }
    }

    /**
     * Find the entry based on its uri
     */
    fun findEntryByURI(uri: String): PropertySpec? {
        // Direct properties are all checked before any nested spec is searched, so a match at this
        // level wins over a deeper one.
        properties.values.forEach {
            if (it.prop == uri)
                return it
        }
        properties.values.forEach {
            if (it.isNested()) {
                val entry = it.nested?.findEntryByURI(uri)
                if (entry != null) return entry
            }
        }
        return null
    }

    /**
     * Find the view path to (a property with) the given name
     */
    fun pathTo(name: String) : ViewPath? {
        // "@id" maps to the empty path, meaning the subject itself.
        if (name == "@id") return ViewPath()
        // A dotted name is taken literally as a path and only checked: "a.b" becomes [a, b] and is
        // returned only if b exists in the nested spec of a.
        if (name.contains(".")) {
            val args = name.split(".")
            val path = ViewPath(LinkedList(args))
            return if (findEntry(path) != null) path else null
        } else {
            return pathTo(name, ViewPath())
        }
    }

    /**
     * Returns the first match, preferring this level, then nested specs in map order; a name "x"
     * inside the nested spec of "a" yields [a, x].
     */
    private fun pathTo(name: String, path: ViewPath): ViewPath? {
        properties.values.forEach { child ->
            if (child.name == name) {
                return path.withAdd(name)
            }
        }
        properties.values.forEach { child ->
            if (child.isNested()) {
                val fullPath = child.nested!!.pathTo(name, path.withAdd(child.name) )
                if (fullPath != null) return fullPath
            }
        }
        return null
    }


    /**
     * Pre-order walk: for a property a with nested b, [a] is appended and then [a, b], each
     * extended from parent.
     */
    fun collectPaths(parent: ViewPath, paths: MutableList<ViewPath>)  {
        properties.values.forEach {
            paths.add( parent.withAdd(it.name) )
            if (it.isNested()) {
                it.nested?.collectPaths( parent.withAdd(it.name), paths )
            }
        }
    }

    /**
     * Project the class spec using the given ModelSpec and Projection.
     * The ModelSpec is required to ensure that expansions are available (as a model-shared ClassSpec)
     * where required by the Projection.
     *
     * If not expansion is required, then just pass an empty ModelSpec.
     *
     */
    fun project(model: ModelSpec, projection: Projection) = project(model, projection.root)

    /**
     * Project the class spec using the given Projection.
     */
    fun project(projection: Projection) = project(ModelSpec(), projection.root)

    fun project(model: ModelSpec, projection: Projection.Node): ClassSpec {
        val classSpec = copyWithoutProperties()
        // A wildcard child projects every property; a named child must exist here, otherwise an
        // EpiException names the property and class uri.
        projection.children.forEach { node -> when {
            node.isWildcard -> {
                properties.values.forEach { prop -> classSpec.addChild( project(model, prop, node) ) }
            }
            properties.containsKey(node.name) -> {
                val prop = properties.get(node.name)!!
                classSpec.addChild( project(model, prop, node) )
            }
            else -> throw EpiException("Property ${node.name} not found in class ${classSpec.uri}")
        }
        }
        return classSpec
    }

    /**
     * A node with children needs a nested spec on the cloned property and projects it further; a
     * leaf node drops any nested spec, so the result stops there.
     */
    fun project(model: ModelSpec, prop: PropertySpec, node: Projection.Node) : PropertySpec {
        val ps = prop.cloneWithClosure( model )
        if (node.hasChildren()) {
            if (ps.nested != null) {
                ps.nested = ps.nested!!.project(model, node)
            } else {
                throw EpiException("No expansion found for ${ps.name}" )
            }
        } else {
            ps.nested = null
        }
        return ps
    }

    /**
     * Copy the properties of root into this spec, expanding non-nested properties
     * whose range class is known to the model and not already seen
     */
    fun addClosure(model: ModelSpec, root: ClassSpec, seen: Set<String>) {
        // Every root property is copied, but only non-nested ones whose type is a model class not
        // yet in seen get a nested expansion.
        for (prop in root.properties.values) {
            val propClone = prop.deepClone()
            addChild( propClone )
            if (!prop.isNested()) {
                val rangeURI = prop.type
                if (!seen.contains(rangeURI)) {
                    val range = model.getClassSpec(rangeURI)
                    if (range != null) {
                        val nested = range.copyWithoutProperties()
                        // seen is copied per branch, so sibling properties may each expand the
                        // same class while one branch stops at a repeat: with seen {Person}, a
                        // property of type Org expands Org with {Person, Org}, and a Person-typed
                        // property inside it stays unexpanded.
                        val nseen = HashSet(seen)
                        nseen.add(rangeURI)
                        nested.addClosure(model, range, nseen)
                        propClone.nested = nested
                    }
                }
            }
        }
    }

    /**
     * Add to the graph pattern
     */
    fun addToGraphPattern(builder: AbstractQueryBuilder<*>, subject: String = "id") {
        // put non-optional constraints at earlier
        internalProperties.values.filter{ prop -> !prop.optional }.forEach { prop ->
            prop.addToBuilder(builder, subject) { p, b, s -> p.addToGraphPattern(b, s) }
        }
        // Each optional property gets its own WhereBuilder and its own OPTIONAL block; b2's values
        // variables are copied onto builder first.
        internalProperties.values.filter{ prop -> prop.optional }.forEach { prop ->
            val b2 = WhereBuilder()
            prop.addToBuilder(b2, subject) { p, b, s -> p.addToGraphPattern(b, s) }
            b2.valuesVars.forEach{ builder.addVar(it) }
            builder.addOptional(b2)
        }
    }

    /**
     * Add to the graph pattern
     */
    fun addNonOptionalToGraphPattern(builder: AbstractQueryBuilder<*>, subject: String = "id") {
        // Optional properties are left out entirely, at this level and, through the callback,
        // below it.
        val nonOptionals = internalProperties.values.filter{ prop -> !prop.optional }
        nonOptionals.forEach { prop ->
            prop.addToBuilder(builder, subject) { p, b, s -> p.addNonOptionalToGraphPattern(b, s) }
        }
    }


    fun addToGraphPatternUnionStyle(builder: AbstractQueryBuilder<*>, subject: String = "id") {
        // Single-valued required properties are added directly; every multi or optional one goes
        // into one shared OPTIONAL block through unionToBuilder.
        val nonOptional = internalProperties.values.filter{ prop -> !prop.multi && !prop.optional }
        val optional = internalProperties.values.filter{ prop -> prop.multi || prop.optional }
        nonOptional.forEach { prop ->
            prop.addToBuilder(builder, subject) { p, b, s -> p.addToGraphPatternUnionStyle(b, s) }
        }
        // When no property is multi or optional, no empty OPTIONAL block is added.
        if (optional.isNotEmpty()) {
            val b2 = WhereBuilder()
            optional.forEach { prop -> prop.unionToBuilder(b2, subject) }
            b2.valuesVars.forEach{ builder.addVar(it) }
            builder.addOptional(b2)
        }
    }

    fun addViewPathToGraphPattern(path: ViewPath, builder: SelectBuilder, forceOptional: Boolean = false) {
        // forceOptional wraps the whole path pattern in a single OPTIONAL block instead of adding
        // it directly.
        if (forceOptional) {
            val b2 = WhereBuilder()
            addViewPathToGraphPattern(path, b2, "")
            builder.addOptional(b2)
            b2.valuesVars.forEach{ builder.addVar(it) }
        } else {
            addViewPathToGraphPattern(path, builder, "")
        }
    }

    /**
     * Only the first path element is resolved here; the callback handles the rest. An unknown
     * first name adds nothing.
     */
    private fun addViewPathToGraphPattern(path: ViewPath, builder: AbstractQueryBuilder<*>, pathSoFar: String) {
        if (path.isEmpty()) return
        val firstName = path.first()
        val propertySpec = properties[firstName]
        // The root level uses "id" as subject; deeper levels use the pathSoFar string they are
        // given.
        val subject = if (pathSoFar.isEmpty()) "id" else pathSoFar
        if (propertySpec != null) {
            propertySpec.addToBuilder( builder, subject) { p, b, s -> p.addViewPathToGraphPattern(path.rest(), b, s) }
        }
    }

    companion object {
        fun parse(json: JsonNode, model: ModelSpec): ClassSpec {
            // A non-null "class" field is required, else EpiException; the name then comes from
            // the expanded uri through init.
            if (json.hasNonNull("class")) {
                val spec = ClassSpec(model.prefixes.expandPrefix(json.get("class").asText()))
                val node = json.get("properties")
                // A missing "properties" field leaves the spec empty; parsed properties are
                // expanded and stored by name, so a later duplicate replaces an earlier one.
                if (node != null) {
                    node.forEach {
                        val prop = PropertySpec.parse(it, model)
                        spec.properties.put(prop.name,
                            prop.expanded(model.prefixes) )
                    }
                }
                return spec
            }
            else throw EpiException("Illegal Class specification, no class URI")
        }
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("Class {\n")
        properties.forEach { name, prop ->
            sb.append("  ${name} = $prop\n")
        }
        sb.append("}")
        return sb.toString()
    }

    /**
     * Each property key is indented two spaces past indent, and a nested spec starts six spaces
     * further with its own name line.
     */
    fun _summaryDescription(indent: String, sb: StringBuffer) {
        sb.append("$indent$name\n")
        for (prop in properties.keys) {
            sb.append("$indent  - $prop\n")
            properties.get(prop)?.nested?._summaryDescription(indent + "      ", sb)
        }
    }

    fun summaryDescription() : String {
        val sb = StringBuffer()
        _summaryDescription("", sb)
        return sb.toString()
    }
}
