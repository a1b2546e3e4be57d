/*
 * Keeps resolved config entries in the inherited base manager. When an entry resolves to an
 * EndpointSpec, it also registers that spec with the optional endpoint spec manager, and it
 * removes the spec again on unregister. Lookups try the stored configs first and then fall back to
 * Spring beans from the application context. Any lookup failure is turned into null.
 */
package com.syrolix.sapint.config

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.ConfigItem
import com.syrolix.config.ConfigResolver
import com.syrolix.sapint.core.EndpointSpecManagerImpl
import com.syrolix.sapint.endpoints.EndpointSpec
import kotlin.reflect.KClass
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.ApplicationContext
import org.springframework.stereotype.Service

/**
 * Joined with a type name to build default lookup names; for example, "default" plus
 * "EndpointSpec" gives "defaultEndpointSpec".
 */
val PREFIX_OF_DEFAULT = "default"

@Service
class SapiConfigManager(
    resolvers: List<ConfigResolver<*>>,
    private val endpointSpecManager: EndpointSpecManagerImpl? = null
) : BaseConfigManager(resolvers) {

    @Autowired
    lateinit var applicationContext: ApplicationContext

    fun register(item: ConfigItem) {
        val entry = ConfigEntry(this, item)
        // The spec is passed on only when an endpoint spec manager was injected; the entry itself
        // is stored either way.
        if(entry.resolved is EndpointSpec) {
            endpointSpecManager?.registerEndpointSpec(entry.resolved as EndpointSpec)
        }
        this.registerEntry(item, entry)
    }

    override fun unregister(name: String, type: String) {
        super.unregister(name, type)
        // The spec is looked up by name alone, so the type argument plays no part in this step.
        val endpointSpec = endpointSpecManager?.getEndpointSpec(name)
        if(endpointSpec != null) {
            endpointSpecManager?.unregisterEndpointSpec(endpointSpec)
        }
    }

    fun getAny(name: String): Any? {
        var res = get(name)
        if(res == null) {
            try {
                // Any exception from getBean, such as a missing bean, leaves the result null.
                res = applicationContext.getBean(name)
            } catch (_: Exception) {}
        }
        return res
    }

    private inline fun <reified T : Any> getAnyAs(name: String): T? {
        var res = getAs(name, T::class)
        if(res == null) {
            try {
                res = applicationContext.getBean(name, T::class.java)
            } catch (_: Exception) {}
        }
        return res
    }

    // Looks up "default<type>" in the configs, then as a bean, then falls back to the first config of type T
    private inline fun <reified T : Any> getDefault(ty: String? = null): T? {
        // An explicit ty replaces the class's simple name in the lookup key.
        val name = PREFIX_OF_DEFAULT + (ty ?: T::class.simpleName)
        var res = getAs(name, T::class)
        if(res == null) {
            res = try {
                applicationContext.getBean(name, T::class.java)
            } catch (_: Exception) {
                null
            }
        }
        return res ?: getFirst(T::class)
    }

    /**
     * Flattens every group of entries in configs and returns the first resolved value that is an
     * instance of cls. It returns null when none matches, and the result follows the maps'
     * iteration order.
     */
    fun <T:Any> getFirst(cls: KClass<T>):T? {
        return configs.values
            .map{it.values}.flatten()
            .firstOrNull { cls.isInstance(it.resolved) }
            ?.resolved as T?
    }

    fun getEndpointSpecManager() = endpointSpecManager

}
