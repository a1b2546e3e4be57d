/*
 * Spring component that, when constructed, resolves the configured spec path to a directory and,
 * if one resolves, starts a SapiConfigMonitor over it that feeds config items into
 * SapiConfigManager.
 */
package com.syrolix.sapint.config

import com.syrolix.sapint.util.resolveDirPath
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.DependsOn
import org.springframework.stereotype.Component

@Component
@DependsOn("springContext")
class SapiConfigLoader(
    @Value("\${sapi-nt.config.loadSpecPath}") val loadSpecPath: String,
    private val sapiConfigManager: SapiConfigManager
) {
    private val log = LoggerFactory.getLogger(SapiConfigLoader::class.java)

    init {
        val specDir = resolveDirPath(loadSpecPath)
        // A null directory means no monitor starts and nothing is loaded from disk.
        if (specDir != null) {
            SapiConfigMonitor(specDir, sapiConfigManager).init()
        }
    }

}
