/*
 * A Spring component for the "classpathSparqlSource" type key that wraps a new ModelSparqlSource
 * per configuration node, so each source gets its own model.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.GenericResolver
import com.syrolix.datasource.impl.ModelSparqlSource
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class ClassPathSparqlDataSourceResolver : GenericResolver<ClassPathSparqlDataSource>("classpathSparqlSource"), SpecResolver {

    override fun create(json: JsonNode): ClassPathSparqlDataSource {
        return ClassPathSparqlDataSource(ModelSparqlSource(), json)
    }

}
