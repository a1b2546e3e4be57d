package com.syrolix.sapint.endpoints

import com.syrolix.config.ConfigItem
import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.viewmapping.ViewSpec
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.JsonNode

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
class ViewConfig(
        override val type: String = "endpoint",
        val view: ViewDef,
        val csvmap: List<Map<String, String>>?,
        val includeId: Boolean?) : ConfigItem {

    override var name = "default"
    @JsonIgnore
    override var json: JsonNode? = null

    fun getView(apiManager: APIManager): ViewSpec {
        val viewSpec =  view.getView(apiManager)
        // A fresh map replaces the view's csvmap only when this config gives one; otherwise the
        // view's own csvmap stays. The view is shared by concurrent requests, so the map is
        // filled before it is set.
        if (csvmap != null) {
            viewSpec.csvmap = LinkedHashMap<String, String>().also { map ->
                // Each csvmap entry is a single-pair map; copy that pair into the view's csvmap
                csvmap.map{ it.entries.first() }
                        .forEach { map.put(it.key, it.value) }
            }
        }
        // includeId is always overwritten, so a null here clears any value the view carried.
        viewSpec.includeId = includeId
        return viewSpec
    }
}
