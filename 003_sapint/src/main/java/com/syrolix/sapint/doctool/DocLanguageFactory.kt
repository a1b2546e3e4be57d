/*
 * Builds a new DocLanguage on each call, using the configured language or en, with en as the
 * default.
 */
package com.syrolix.sapint.doctool

import org.springframework.stereotype.Component

@Component
class DocLanguageFactory(
    private val configFactory: DocConfigFactory
) {
    fun getInstance(): DocLanguage {
        val default = "en"
        return DocLanguage(configFactory.getInstance().language ?: default, default)
    }
}
