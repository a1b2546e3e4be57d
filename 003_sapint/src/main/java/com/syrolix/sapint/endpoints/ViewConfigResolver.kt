/*
 * Builds a ViewConfig from a JSON tree using the shared ymapper, then keeps that source tree on
 * the result.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class ViewConfigResolver : GenericResolver<ViewConfig>("view") {

    override fun create(json: JsonNode): ViewConfig {
        val spec = BaseConfigManager.ymapper.treeToValue(json, ViewConfig::class.java)
        // Jackson skips json on ViewConfig, so it is set here after conversion.
        spec.json = json
        return spec
    }
}
