package com.syrolix.sapint.spec

import com.syrolix.sapint.core.ConfigProperties
import org.springframework.stereotype.Component

/**
 * Spec related settings, read from the [ConfigProperties].
 */
@Component
class SpecConfig(private val props: ConfigProperties) {
    /** Location of spec files to be loaded. */
    val loadSpecPath get() = props.loadSpecPath

    /** Path of the documentation spec, empty if not set. */
    val docSpecPath get() = props.docSpecPath ?: ""

    /** Check that all non-optional view bindings are used */
    val checkNonOptionalBindings get() = props.checkNonOptionalBindings

    /** Enable monitoring of the spec folder for changes */
    val enableSpecMonitoring get() = props.enableSpecMonitoring
}
