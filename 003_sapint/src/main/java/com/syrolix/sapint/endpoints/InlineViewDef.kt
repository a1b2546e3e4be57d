/*
 * A view given inline as a ClassSpec. It is expanded with the model context's prefixes when first
 * built.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ClassSpec

class InlineViewDef(val view: ClassSpec) : BaseViewDef() {

    override fun createView(api: APIManager): ClassSpec {
        return view.expanded(getViewContext(api).prefixes)
    }
}
