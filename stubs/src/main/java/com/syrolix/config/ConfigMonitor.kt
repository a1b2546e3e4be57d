// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import java.io.File

/**
 * Keeps the config items of the files in a folder (.yaml, .yml or .json, not in subfolders)
 * registered: [init] configures every such file and then watches the folder. Items of a new or changed file are registered, and items that a
 * changed or deleted file no longer holds (same name and type) are unregistered.
 */
abstract class ConfigMonitor {
    private lateinit var directory: File
    private val itemsByFile = HashMap<File, Collection<ConfigItem>>()
    private var watcher: Watcher? = null

    fun setDirectory(dir: File) {
        directory = dir
    }

    /** Loads the folder and starts watching it; later calls do nothing. */
    @Synchronized
    fun init() {
        if (watcher != null) return
        // Watching starts before the scan, so a change made meanwhile is not missed.
        watcher = Watcher().watch(directory) { update(it) }
        directory.listFiles()?.sorted()?.forEach { update(it) }
        watcher?.start()
    }

    /** The items that the file holds. */
    abstract fun configure(file: File): Collection<ConfigItem>

    abstract fun notifyRegistered(item: ConfigItem)

    abstract fun notifyUnregistered(item: ConfigItem)

    @Synchronized
    private fun update(file: File) {
        val items = if (file.isFile && file.extension in EXTENSIONS) configure(file) else emptyList()
        val old = itemsByFile.put(file, items) ?: emptyList()
        old.filter { o -> items.none { it.name == o.name && it.type == o.type } }.forEach { notifyUnregistered(it) }
        items.forEach { notifyRegistered(it) }
    }

    companion object {
        private val EXTENSIONS = setOf("yaml", "yml", "json")
    }
}
