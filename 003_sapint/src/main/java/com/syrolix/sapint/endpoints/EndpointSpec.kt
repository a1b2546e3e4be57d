/*
 * Declares what the endpoint layer reads from an endpoint's config. It also turns endpoint config
 * text or files into the matching concrete spec.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.ConfigItem
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.spec.Spec
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import java.io.File

interface EndpointSpec : ConfigItem, Spec {
    val query: String?
    val url: String?
    val engineName: String?
    val datasourceName: String?
    val template: String?
    val description: String?
    val example: String?
    val maxAge: Long?
    val geoFetchSupported: Boolean
    val className: String?
    fun view(name: String = DEFAULT_VIEW_NAME): ViewDef?
    fun views(): Map<String, ViewDef>

    val documentationParameters: Map<String, QueryParameter>
    val pathParameters: Map<String, PathParameter>

    fun initQuery(call: Call): Query
    fun contentTypes(): List<MediaType>

    companion object {
        // Picks the resolver by the item's type: item, list or template. Any other type, forward
        // included, throws a WebException with an internal server error status. The item's json
        // must be set, or the !! throws.
        private fun asEndpointSpec(item: ConfigItem): EndpointSpec {
            return when (item.type) {
                "item" ->
                    ItemEndpointSpecResolver().create(item.json!!)

                "list" ->
                    ListEndpointSpecResolver().create(item.json!!)

                "template" ->
                    TemplateEndpointSpecResolver().create(item.json!!)

                else ->
                    throw WebException("Did not recognize endpoint type ${item.type}", HttpStatus.INTERNAL_SERVER_ERROR)
            }
        }

        // Both overloads parse with BaseConfigManager and pass the item to asEndpointSpec, so they
        // accept the same types.
        fun read(src: String): EndpointSpec {
            return asEndpointSpec(BaseConfigManager.read(src))
        }

        fun read(src: File): EndpointSpec {
            return asEndpointSpec(BaseConfigManager.read(src))

        }
    }
}

/**
 * Key under which a lone view entry is returned by views() and view().
 */
const val DEFAULT_VIEW_NAME = "default"
