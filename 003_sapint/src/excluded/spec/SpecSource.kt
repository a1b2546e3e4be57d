/*
 * Wraps Source.Base so that change watching can be switched off. When enableSpecMonitoring is
 * false, watch() hands back an Observable that accepts listeners but never calls them, so specs
 * are only loaded and not refreshed.
 */
package com.syrolix.sapint.spec

import com.syrolix.storage.Observable
import com.syrolix.storage.Reader
import com.syrolix.storage.Source
import com.syrolix.storage.Watcher

/**
 * [Source] implementation that extends the base
 * Source concept to optionally do file monitoring.
 */
class SpecSource(
        location: String?,
        reader: Reader<out Spec>,
        watcher: Watcher<Spec>,
        private val enableSpecMonitoring: Boolean
) : Source.Base<Spec>(location, reader, watcher) {

    /**
     * Monitoring enabled defers to the base watcher.
     */
    override fun watch(): Observable<Spec> =
            if (enableSpecMonitoring) super.watch() else
                object : Observable<Spec> {
                    // Listeners are discarded here and in the two handlers below.
                    override fun onCreate(listener: (Spec) -> Unit) { }
                    override fun onModify(listener: (Spec) -> Unit)  { }
                    override fun onDelete(listener: (Spec) -> Unit)  { }
                }
}
