/*
 * A Spring component registered under the type key "cassandraDataSource" that binds a
 * configuration JSON tree to a CassandraDataSource through the shared YAML mapper.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.BaseConfigManager
import com.syrolix.config.GenericResolver
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class CassandraDataSourceResolver : GenericResolver<CassandraDataSource>("cassandraDataSource"), SpecResolver {

    override fun create(json: JsonNode): CassandraDataSource {
        val spec = BaseConfigManager.ymapper.treeToValue(json, CassandraDataSource::class.java)
        // json is @JsonIgnore, so binding leaves it empty and it is set here by hand.
        spec.json = json
        return spec
    }

}
