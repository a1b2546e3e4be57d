// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import org.slf4j.LoggerFactory

/**
 * Watches one folder (not its subfolders) with a java.nio WatchService, on a daemon thread, and
 * hands each file created, changed or deleted there to the action.
 */
class Watcher {
    private lateinit var thread: Thread

    fun watch(dir: File, action: (File) -> Unit): Watcher {
        val service = FileSystems.getDefault().newWatchService()
        dir.toPath().register(service, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE)
        thread = Thread {
            do {
                val key = service.take()
                for (event in key.pollEvents()) {
                    val file = File(dir, (event.context() as? Path ?: continue).toString())
                    // A failing action is logged, so the watch goes on for later changes.
                    try {
                        action(file)
                    } catch (e: Exception) {
                        log.warn("Failed to handle change of $file", e)
                    }
                }
            } while (key.reset())
        }
        thread.isDaemon = true
        return this
    }

    fun start() = thread.start()

    companion object {
        private val log = LoggerFactory.getLogger(Watcher::class.java)
    }
}
