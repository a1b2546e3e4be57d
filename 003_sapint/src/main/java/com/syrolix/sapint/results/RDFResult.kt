/*
 * Converts an RDF resource into a ResultValue tree, naming each property through the call's view
 * spec. Resources reached as property values are converted recursively. A set of resources on the
 * current path stops cycles: a link back to an ancestor is kept as a plain RDF value. The
 * conversion runs once, on first access to value.
 */
package com.syrolix.sapint.results

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.viewmapping.PropertySpec
import com.syrolix.sapint.viewmapping.RDFValue
import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.sapint.viewmapping.ViewSpec
import org.apache.jena.rdf.model.Resource

/**
 * Implementation of result objects representing that result of an archive query.
 */
class RDFResult(
    override val call: Call,
    override val resource: Resource
): Result {

    /**
     * The walk starts with an empty path set.
     */
    override val value: ResultValue by lazy {
        fromResource( resource, HashSet(), call.view )
    }

    private fun fromResource(root: Resource, seen: MutableSet<Resource>, spec: ViewSpec?) : ResultValue {
        seen.add(root)
        val result = ResultValue(root)
        val i = root.listProperties()
        while (i.hasNext()) {
            val s = i.next()
            val pURI = s.predicate.uri
            // Names are looked up first by the predicate's full URI in the view, then by its local
            // name through spec.find. If neither matches, a spec holding only the URI is used.
            val pView: PropertySpec = spec?.view?.findEntryByURI(pURI)
                ?: spec?.find(s.predicate.localName)
                ?: PropertySpec(prop = pURI)
            val key = pView.name
            val value = s.`object`
            // Resources already on the current path are emitted as plain values to avoid cycles
            if (value.isResource && !seen.contains(value)) {
                // A nested property spec gives the child a new ViewSpec built from the current
                // context. Otherwise the child reuses the parent's spec.
                result.add(key, fromResource(value.asResource(), seen, if (pView.isNested()) ViewSpec(spec?.context!!, pView.nested) else spec))
            } else {
                result.add(key, RDFValue(value))
            }
        }
        // Removing the root on exit keeps only ancestors in seen. A resource reached by two
        // separate branches is therefore expanded under each branch.
        seen.remove(root)
        return result
    }

}
