/*
 * Looks up a named ViewConfig in the API manager's configs and fills className from it only when
 * none is set yet. It returns either the whole ViewSpec or just its view part. A missing config,
 * or a null view, raises EpiException.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.ViewSpec
import com.syrolix.util.EpiException

class NamedViewDef(val viewname: String): BaseViewDef() {
    override fun createView(api: APIManager): ClassSpec {
        val v = api.configs.getAs(viewname, ViewConfig::class)
        if (v != null) {
            if (className == null) className = v.view.className
            val view = v.getView(api).view
            if (view != null) {
                return view
            }
            throw EpiException("Null view for $viewname")
        }
        throw EpiException("Could not location view $viewname")
    }

    override fun getView(api: APIManager): ViewSpec {

        val v = api.configs.getAs(viewname, ViewConfig::class)
        if (v != null) {
            if (className == null) className = v.view.className
            return v.getView(api)
        }
        throw EpiException("Could not location view $viewname")
    }
}
