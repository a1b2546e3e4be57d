/*
 * Endpoint spec for a single item. Its query is built from the request's target URI, not from the
 * configured query text. isDescribe takes its starting value from an ItemEndpointSpecDefaults
 * bean, which is looked up each time a spec is constructed.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.config.SpringContext
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.defaults.ItemEndpointSpecDefaults
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.ItemQueryImpl
import com.fasterxml.jackson.annotation.JsonProperty

open class ItemEndpointSpec(type: String = "item") : BaseEndpointSpec(type) {
    @JsonProperty("isDescribe")
    var isDescribe = defaults().isDescribe

    override fun initQuery(call: Call): Query {
        return ItemQueryImpl(call.request.targetURI);
    }

    companion object {
        fun defaults(): ItemEndpointSpecDefaults {
            return SpringContext.getBean(ItemEndpointSpecDefaults::class.java)
        }
    }
}
