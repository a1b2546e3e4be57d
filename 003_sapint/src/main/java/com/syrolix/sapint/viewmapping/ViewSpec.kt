/*
 * Wraps an optional ClassSpec and a ViewContext: path lookups go to the class spec and yield null
 * when it is absent, while prefixes, language-tag display and property lookups are passed on to
 * the context.
 */
package com.syrolix.sapint.viewmapping

import com.syrolix.sapint.marshalling.CSVResult
import com.syrolix.table.Denormaliser
import org.apache.jena.rdf.model.Property
import org.apache.jena.shared.PrefixMapping

open class ViewSpec(open val context: ViewContext, open val view: ClassSpec? = null): ViewContext {
    /**
     * Computed on first read and then cached.
     */
    open val allPaths by lazy { populatePaths() }
    open val flatPaths = ArrayList<String>()

    var csvmap: MutableMap<String,String>? = null

    var includeId: Boolean? = null

    /**
     * Each read builds a fresh denormaliser from whatever dotted strings flatPaths holds at that
     * moment.
     */
    val denormaliser: Denormaliser<CSVResult, String>
        get() {
            val factory = Denormaliser.Factory<CSVResult, String>()
            val paths = flatPaths.map{ ViewPath.fromDotted(it).asList() }
            return factory.newInstance(paths)
        }

    fun findEntry(path: ViewPath): PropertySpec? {
        return view?.findEntry(path)
    }

    fun pathTo(name: String): ViewPath? {
        return view?.pathTo(name)
    }

    private fun populatePaths(): List<ViewPath> {
        val viewPaths = ArrayList<ViewPath>()
        // The empty root path always comes first, so the list has one entry even when view is
        // null.
        viewPaths.add( ViewPath() )
        view?.collectPaths( ViewPath(), viewPaths )
        return viewPaths
    }

    override val prefixes: PrefixMapping get() {
        return context.prefixes
    }

    override val showLangTags: Boolean get() {
        return context.showLangTags
    }

    override fun find(name: String): PropertySpec? {
        return context.find(name)
    }

    override fun find(property: Property): PropertySpec? {
        return context.find(property)
    }

}
