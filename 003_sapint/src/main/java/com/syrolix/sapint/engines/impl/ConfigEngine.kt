/*
 * Wraps a JSON config node as an engine whose Engine calls all go to the supplied BaseEngine.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.config.BaseConfigItem
import com.syrolix.sapint.engines.Engine
import com.syrolix.sapint.spec.Spec
import com.fasterxml.jackson.databind.JsonNode

/**
 * json!! throws NullPointerException if null is passed.
 */
class ConfigEngine(engine: BaseEngine, var json: JsonNode?) : BaseConfigItem(json!!), Engine by engine, Spec {
}
