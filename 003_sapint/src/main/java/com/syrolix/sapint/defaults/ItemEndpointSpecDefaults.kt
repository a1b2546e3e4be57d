package com.syrolix.sapint.defaults

import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.context.properties.ConfigurationProperties
import org.springframework.stereotype.Component

/**
 * This class serves as a simple model of possible default values for the item-endpoint-specific
 * properties of an endpoint spec, bound from the `sapi-nt.defaults.spec.endpoint.item` configuration properties.
 */
@Component
@ConfigurationProperties("sapi-nt.defaults.spec.endpoint.item")
class ItemEndpointSpecDefaults constructor(@Value("\${sapi-nt.defaults.spec.endpoint.item.isDescribe:#{true}}")val isDescribe: Boolean = true)
