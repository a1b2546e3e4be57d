package com.syrolix.sapint.spec

import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.storage.MultiSource
import com.syrolix.storage.Observable
import com.syrolix.storage.Reader
import com.syrolix.storage.Record
import com.syrolix.storage.Source
import com.syrolix.storage.Watcher
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.DependsOn

/**
 * Configuration for [Source] bindings from spec files and observables from file system.
 */
@Configuration
@DependsOn("springContext")
class SpecStorage {
    /** Spec source from a single location. */
    @Bean
    fun source(config: SpecConfig, reader: SpecReader, watcher: Watcher<Spec>):
            Source<Spec> = SpecSource(config.loadSpecPath, reader, watcher, config.enableSpecMonitoring)

    /** Spec source of many sources, supports watching changes to Endpoint Specs. */
    @Bean
    fun multiSource(source: Source<Spec>) = MultiSource(source)

    /**
     * Source/Observable of just the currently loaded endpoints, filtered from
     * the [MultiSource].
     */
    @Bean
    fun endpointSource(source: MultiSource<Spec>): Source<EndpointSpec> {
        // Created on first use and shared by every observable returned from watch(), so the
        // underlying source is watched at most once.
        val observe by lazy { source.source.watch() }
        // Specs that are not endpoint specs convert to null and are dropped.
        val convert: (Record) -> EndpointSpec? = { it as? EndpointSpec }
        return object : Source<EndpointSpec> {
            /**
             * Lists only the endpoint specs among the multi-source's initial records.
             */
            override fun loadAll(): Iterable<EndpointSpec> =
                    source.initialRecords.toList().mapNotNull(convert)

            override fun watch(): Observable<EndpointSpec> =
                    MultiSource.ObservableImpl(source, observe, convert)
        }
    }
}
