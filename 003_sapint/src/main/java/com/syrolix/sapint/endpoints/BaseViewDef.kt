/*
 * Builds, on first use, the model context and the resolved view spec for a view definition, and
 * caches both. The first APIManager passed in decides both values, and later calls return the
 * cached ones whatever manager they pass.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ClassSpec
import com.syrolix.sapint.viewmapping.ModelSpec
import com.syrolix.sapint.viewmapping.ViewContext
import com.syrolix.sapint.viewmapping.ViewSpec

abstract class BaseViewDef : ViewDef {
    private var _context: ModelSpec? = null
    private var _viewSpec: ViewSpec? = null

    override var className: String? = null

    /**
     * Model lookup order is a config item named defaultModel, then a bean of that name, then the
     * first ModelSpec config, then an empty ModelSpec. Any exception from the bean lookup counts
     * as not found.
     */
    fun getViewContext(api: APIManager): ViewContext {
        if (_context == null) {
            val configs = api.configs
            val defName = "defaultModel"
            _context = configs.getAs(defName, ModelSpec::class)
                ?: try {
                    configs.applicationContext.getBean(
                        defName,
                        ModelSpec::class.java
                    )
                } catch (e: Exception) {
                    null
                }
                    ?: configs.getFirst(ModelSpec::class)
                            ?: ModelSpec()
        }

        return _context!!
    }

    abstract fun createView(api: APIManager): ClassSpec

    override fun getView(api: APIManager): ViewSpec {
        if (_viewSpec == null) {
            _viewSpec = ViewSpec(getViewContext(api), createView(api))
        }
        return _viewSpec!!
    }
}
