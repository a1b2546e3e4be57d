/*
 * A Spring component for the "fileSparqlSource" type key that wraps a new FileSparqlSource for
 * each configuration node in a FileSparqlDataSource.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.GenericResolver
import com.syrolix.datasource.impl.FileSparqlSource
import com.syrolix.sapint.spec.SpecResolver
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.stereotype.Component

@Component
class FileSparqlDataSourceResolver : GenericResolver<FileSparqlDataSource>("fileSparqlSource"), SpecResolver {

    override fun create(json: JsonNode): FileSparqlDataSource {
        return FileSparqlDataSource(FileSparqlSource(), json)
    }

}
