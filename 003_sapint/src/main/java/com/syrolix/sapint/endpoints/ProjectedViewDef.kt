/*
 * Builds a view by projecting a class from the API's model, which must be a ModelSpec. The
 * prefixed className is expanded to a full URI. A projection spec, when present, narrows the
 * projection. A null result raises EpiException.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.sapint.viewmapping.Projection
import com.syrolix.util.EpiException

class ProjectedViewDef(override var className: String?, val projectionSpec: String?): BaseViewDef() {

    override fun createView(api: APIManager): ClassSpec {
        val model = getViewContext(api) as ModelSpec
        val classURI = model.prefixes.expandPrefix(className);
        val view = if (projectionSpec == null)
            model.projectClass(classURI)
        else model.projectClass(classURI, Projection(projectionSpec));
        if (view != null) return view
        throw EpiException("Could not find projection for class $classURI")
    }
}
