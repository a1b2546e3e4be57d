/*
 * A ViewDef describes one view and builds its ViewSpec from an APIManager; ViewDefDeserializer
 * creates the implementation.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ViewSpec
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(using = ViewDefDeserializer::class)
interface ViewDef {
    var className: String?
    fun getView(api: APIManager): ViewSpec
}
