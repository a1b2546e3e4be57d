/*
 * Binds the generic ConfigMonitor to one directory. Each file is parsed with
 * BaseConfigManager.readAll, and items the monitor registers or unregisters are forwarded to
 * SapiConfigManager.
 */
package com.syrolix.sapint.config

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.ConfigItem
import com.syrolix.config.ConfigMonitor
import java.io.File
import org.apache.commons.logging.LogFactory

class SapiConfigMonitor(private val scanDir: File, private val sapiConfigManager: SapiConfigManager):
    ConfigMonitor() {
    companion object {
        val log = LogFactory.getLog(SapiConfigMonitor::class.java)
    }

    init {
        // The directory has to be set before init() starts the monitor.
        setDirectory(scanDir)
        init()
    }

    override fun configure(file: File): Collection<ConfigItem> {
        return BaseConfigManager.readAll(file)
    }

    override fun notifyRegistered(item: ConfigItem) {
        sapiConfigManager.register(item)
    }

    override fun notifyUnregistered(item: ConfigItem) {
        sapiConfigManager.unregister(item.name, item.type)
    }
}
