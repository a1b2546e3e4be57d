// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * Holds config entries by name and type, each resolved through the resolver of its type.
 */
open class BaseConfigManager(private val resolvers: List<ConfigResolver<*>>) {

    /** Entries by name, then by type. */
    val configs: MutableMap<String, MutableMap<String, ConfigEntry>> = ConcurrentHashMap()

    /** The resolved object of an entry with this name, of any type. */
    fun get(name: String): Any? = configs[name]?.values?.firstOrNull()?.resolved

    /** The resolved object with this name that is a [cls]. */
    fun <T : Any> getAs(name: String, cls: KClass<T>): T? =
        configs[name]?.values?.map { it.resolved }?.firstOrNull { cls.isInstance(it) }?.let { cls.java.cast(it) }

    /** Stores the entry under the item's name and type, replacing any entry there. */
    fun registerEntry(item: ConfigItem, entry: ConfigEntry) {
        configs.getOrPut(item.name) { ConcurrentHashMap() }[item.type] = entry
    }

    open fun unregister(name: String, type: String) {
        configs[name]?.let { byType ->
            byType.remove(type)
            if (byType.isEmpty()) configs.remove(name)
        }
    }

    /**
     * An item and the object that the resolver of its type makes from its JSON. An item with no
     * JSON, or whose type no resolver takes, stands for itself.
     */
    class ConfigEntry(manager: BaseConfigManager, val item: ConfigItem) {
        val resolved: Any = item.json?.let { json ->
            manager.resolvers.firstOrNull { it.type == item.type }?.create(json)
        } ?: item
    }

    companion object {
        val mapper: ObjectMapper = jacksonObjectMapper()
        val ymapper: ObjectMapper = ObjectMapper(YAMLFactory()).registerKotlinModule()

        /** The item in [src], YAML or JSON text. */
        fun read(src: String): ConfigItem = asItem(ymapper.readTree(src))

        fun read(src: File): ConfigItem = asItem(ymapper.readTree(src))

        /** One item for each document of a multi-document YAML (or JSON) file. */
        fun readAll(file: File): Collection<ConfigItem> =
            ymapper.readerFor(JsonNode::class.java).readValues<JsonNode>(file).use { it.readAll() }
                .filter { it.isObject }.map { asItem(it) }

        private fun asItem(tree: JsonNode): ConfigItem = object : ConfigItem {
            override val name: String = tree.path("name").asText()
            override val type: String = tree.path("type").asText()
            override val json: JsonNode = tree
        }
    }
}
