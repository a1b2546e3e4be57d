/*
 * Holds one node of a query result tree: an optional RDF id plus, per property key, children that
 * are plain RDF values or nested result nodes. Lookups walk the tree by ViewPath keys through
 * getValues, which get builds on. Writers turn the tree into JSON through the top-level writeJSON,
 * or into a Jena resource graph whose property URIs come from a ViewSpec. The companion builds
 * literal and resource leaves and whole nodes for hand-built trees.
 */
package com.syrolix.sapint.viewmapping

import com.syrolix.util.EpiException
import com.syrolix.util.JsonWriter
import com.syrolix.util.TreeJsonWriter
import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.ModelFactory
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.Resource
import org.apache.jena.rdf.model.ResourceFactory
import java.util.Calendar

class ResultValue(val id: RDFNode? = null): ResultNode {
    /**
     * Per-key collections are created lazily by add as HashSets, so an equal RDFValue added twice
     * under one key is kept once.
     */
    val values = mutableMapOf<String, MutableCollection<ResultNode>>()
    override val value: RDFNode?
        get() = id

    fun add(key: String, value: ResultNode) {
        values.getOrPut(key) { HashSet() }.add(value)
    }

    fun add(key: String, vararg value: ResultNode) {
        values.getOrPut(key) { HashSet() }.addAll(value)
    }

    /**
     * True when the node has no property keys, which lets asRDF return the bare id.
     */
    fun isSimple() = values.isEmpty()

    /**
     * Resolves the path like getValues, then keeps each leaf's RDF node: values as they are,
     * nested nodes by id, skipping nested nodes with no id. The set collapses duplicates.
     */
    fun get(path: ViewPath): Set<RDFNode>? {
        val leaves = getValues(path) ?: return null
        val results = HashSet<RDFNode>(leaves.size)
        for (node in leaves) {
            when (node) {
                is RDFValue -> results.add(node.value)
                is ResultValue -> node.id?.let { results.add(it) }
            }
        }
        return results
    }

    /**
     * An empty path yields this node. Otherwise each key but the last steps down through nested
     * nodes, and the last key gathers children from every node reached. For example, [a, b]
     * returns the b-children of all nested nodes under a, in one list that may repeat entries.
     */
    fun getValues(path: ViewPath): Collection<ResultNode>? {
        if (path.isEmpty()) {
            return setOf(this)
        }
        // Handle deeper path
        var cur: Set<ResultValue>? = setOf(this)
        val keys = path.asList().iterator()
        while (keys.hasNext()) {
            val key = keys.next()
            if (keys.hasNext()) {
                // stepDown gives null as soon as one node lacks the key, so the whole lookup
                // returns null.
                cur = stepDown(cur!!, key) ?: return null
            } else {
                var leaves: MutableList<ResultNode>? = null
                for (t in cur!!) {
                    val kv = t.values[key]
                    if (kv != null) {
                        if (leaves == null) {
                            leaves = ArrayList()
                        }
                        leaves.addAll(kv)
                    }
                }
                // Stays null when no reached node had the final key, including when an earlier
                // step found no nested nodes.
                return leaves
            }
        }
        return setOf(RDFValue(id!!)) // Unreachable for an odd technical reason
    }

    /**
     * Plain RDF children under the key are dropped, since only nested nodes can be descended into.
     */
    private fun stepDown(from: Set<ResultValue>, key: String): Set<ResultValue>? {
        val next = HashSet<ResultValue>()
        for (t in from) {
            val vs = t.values[key]
            if (vs == null) {
                return null
            } else {
                for (v in vs) {
                    if (v is ResultValue) {
                        next.add(v)
                    }
                }
            }
        }
        return next
    }

    /**
     * Null when the key is absent or no nested child has an equal id; otherwise the first match.
     */
    fun getNested(key: String, id: RDFNode): ResultValue? {
        val vs = values[key] ?: return null
        return vs.find() {
            it is ResultValue && it.id == id
        } as ResultValue?
    }

    fun writeJSON(jg: JsonWriter, spec: ViewSpec? = null) {
        writeJSON(this, jg, spec?.context, spec?.view)
    }

    fun asJSON(spec: ViewSpec? = null): JsonNode {
        val tjg = TreeJsonWriter()
        writeJSON(tjg, spec)
        return tjg.tree
    }

    /**
     * A node without properties needs a non-null id and becomes that id as a resource; otherwise
     * the tree is written into a fresh default model.
     */
    fun asRDF(spec: ViewSpec): Resource {
        return if (isSimple()) {
            id!!.asResource()
        } else {
            val model = ModelFactory.createDefaultModel()
            asResource(model, spec)
        }
    }

    /**
     * The root is the id placed in the model, or a blank node when the id is null. Nested children
     * recurse with a ViewSpec that keeps the same context but takes the entry's nested view.
     */
    fun asResource(model: Model, spec: ViewSpec, result: ResultValue = this): Resource {
        val id = result.id
        val root = id?.inModel(model)?.asResource() ?: model.createResource()
        val keys = result.values.keys
        for (key in keys) {
            // The view entry is tried before the context. An unmapped key, or a nested child under
            // a non-nested entry, raises EpiException.
            val entry = spec.view?.getEntry(key) ?: spec.context.find(key) ?:
            throw EpiException("Can't find RDF mapping for $key")
            val prop = model.createProperty(entry.prop)
            val vs = result.values[key]!!
            for (value in vs) {
                when (value) {
                    is ResultValue -> {
                        if (entry.isNested()) {
                            root.addProperty(prop, asResource(model, ViewSpec(spec.context, entry.nested),  value))
                        } else {
                            throw EpiException("Inconsitency between view and result tree structure")
                        }
                    }
                    is RDFValue -> {
                        root.addProperty(prop, value.value)
                    }
                }
            }
        }
        return root
    }

    /**
     * Create a copy of the tree excluding the collection of values
     * specified by the path. The path is assumed to descend through a
     * unique nested branch, NOT iterate through values. If the path
     * is trivial ([]) the result will have no properties
     */
    fun cloneWithout(path: ViewPath): ResultValue {
        // Keys off the path are copied by adding the same child objects, so the clone shares those
        // subtrees with this node.
        val clone = ResultValue(this.id)
        val firstStep = path.first()
        for (key in this.values.keys) {
            val kv = this.values[key]
            if (key == firstStep) {
                // A one-step path drops the key. A longer path needs exactly one nested child
                // there: [a, b] keeps a but rebuilds its only child without b.
                if (!path.isSingleton()) {
                    // Nested result so we must have a singleton
                    if (kv != null && kv.size == 1) {
                        val v = kv.first()
                        if (v is ResultValue) {
                            val nested = v.cloneWithout(path.rest())
                            clone.add(key, nested)
                        } else {
                            throw EpiException("Path not present in view")
                        }
                    } else {
                        throw EpiException("Non-unique path in view clone")
                    }
                }
                // else skip property
            } else {
                kv?.forEach(){ clone.add(key, it) }
            }
        }
        return clone
    }

    companion object {

        fun value(s: String): RDFValue {
            return RDFValue(ResourceFactory.createPlainLiteral(s))
        }

        fun value(s: String, lang: String): RDFValue {
            return RDFValue(ResourceFactory.createLangLiteral(s, lang))
        }

        fun value(n: Number): RDFValue {
            return RDFValue(ResourceFactory.createTypedLiteral(n))
        }

        fun value(b: Boolean): RDFValue {
            val value = if (b) "true" else "false"
            return RDFValue(ResourceFactory.createTypedLiteral(value, XSDDatatype.XSDboolean))
        }

        fun resourceValue(uri: String): RDFValue {
            return RDFValue(ResourceFactory.createResource(uri))
        }

        fun valueDate(d: String): RDFValue {
            return RDFValue(ResourceFactory.createTypedLiteral(d, XSDDatatype.XSDdate))
        }

        fun valueDateTime(d: String): RDFValue {
            return RDFValue(ResourceFactory.createTypedLiteral(d, XSDDatatype.XSDdateTime))
        }

        fun valueDateTime(d: Calendar): RDFValue {
            return RDFValue(ResourceFactory.createTypedLiteral(d))
        }

        /**
         * Unlike add, this collects children in ArrayLists, so repeated pairs for one key are all
         * kept, in order.
         */
        fun makeNode(uri: String?, vararg props: Pair<String, ResultNode>): ResultValue {
            val node = ResultValue(if (uri != null) ResourceFactory.createResource(uri) else null)
            for (prop in props) {
                node.values.getOrPut(prop.first, { ArrayList<ResultNode>() }).add(prop.second)
            }
            return node
        }
    }
}
