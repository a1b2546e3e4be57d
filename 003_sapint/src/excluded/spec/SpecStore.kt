/*
 * Keeps an in-memory index of Spec records keyed by id() and then by type, loaded from the source
 * at construction and kept current through its watch callbacks, where create and modify events
 * both upsert.
 */
package com.syrolix.sapint.spec

import com.syrolix.storage.Source
import org.springframework.stereotype.Component

@Component
class SpecStore(
    source: Source<out Spec>,
    private val recordsByTypeById: MutableMap<String, MutableMap<String, Spec>> = HashMap()
) {

    private val source: Source<Spec>

    fun asMap() : Map<String, Map<String, Spec>> {
        return recordsByTypeById;
    }
    init {
        this.source = source as Source<Spec>

        // If several specs share an id and type, associateBy keeps the last one loaded.
        this.source.loadAll()
            .groupBy { it.id() }
            .forEach { (name, specs) ->
                recordsByTypeById[name] = specs.associateBy { it.type }.toMutableMap()
            }

        this.source.watch().apply {
            onCreate(::insert)
            onModify(::update)
            onDelete(::delete)
        }
    }

    fun upsert(config: Spec) {
        recordsByTypeById.getOrPut(config.id()) { HashMap() }[config.type] =
            config
    }

    private fun insert(config: Spec) {
        upsert(config)
    }

    private fun update(config: Spec) {
        upsert(config)
    }

    private fun delete(config: Spec) {
        delete(config.id(), config.type)
    }

    fun delete(name: String, type: String) {
        // Removing the last type leaves an empty map under the id.
        recordsByTypeById[name]?.remove(type)
    }
}
