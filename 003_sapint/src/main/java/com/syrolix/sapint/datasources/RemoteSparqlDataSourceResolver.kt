/*
 * A Spring component that builds RemoteSparqlDataSource objects from config nodes of type
 * "remoteSparqlSource". It gives each one a new RemoteSparqlSource of its own.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.datasource.impl.RemoteSparqlSource
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class RemoteSparqlDataSourceResolver: GenericResolver<RemoteSparqlDataSource>("remoteSparqlSource"), SpecResolver {
    override fun create(json: JsonNode): RemoteSparqlDataSource {
        // An absent key gives an empty map. Otherwise the shared mapper converts the node, and the
        // values are cast to String without checking.
        val postgisSupported =
                if (json["postgisSupported"] !== null) BaseConfigManager.mapper.treeToValue(
                        json["postgisSupported"], Map::class.java) as Map<String, String>
                else HashMap()
        return RemoteSparqlDataSource(RemoteSparqlSource(), json, postgisSupported)
    }
}
