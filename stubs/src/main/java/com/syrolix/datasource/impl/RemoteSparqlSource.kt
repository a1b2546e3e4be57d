// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
package com.syrolix.datasource.impl

import com.syrolix.datasource.ClosableResultSet
import java.util.concurrent.TimeUnit
import org.apache.jena.query.QueryExecution
import org.apache.jena.query.ResultSet
import org.apache.jena.rdfconnection.RDFConnection
import org.apache.jena.rdfconnection.RDFConnectionRemote
import org.apache.jena.sparql.exec.http.QueryExecutionHTTP
import org.apache.jena.sparql.exec.http.UpdateExecutionHTTP
import org.apache.jena.update.UpdateRequest

/**
 * SPARQL over HTTP (the SPARQL protocol): queries go to the query endpoint, updates to the update
 * endpoint, and the accessor also reaches the graph store endpoint.
 */
class RemoteSparqlSource : BaseSparqlSource() {
    private lateinit var endpoint: String
    private var graphEndpoint: String? = null
    private var updateEndpoint: String? = null
    private var remoteTimeout = 0L

    fun setEndpoint(endpoint: String) {
        this.endpoint = endpoint
    }

    fun setGraphEndpoint(endpoint: String?) {
        graphEndpoint = endpoint
    }

    fun setUpdateEndpoint(endpoint: String?) {
        updateEndpoint = endpoint
    }

    /** The time a query may take, in milliseconds; 0, the default, means no limit. */
    fun setRemoteTimeout(timeout: Long) {
        remoteTimeout = timeout
    }

    private fun execution(query: String): QueryExecution = QueryExecutionHTTP.service(endpoint).queryString(query)
        .apply { if (remoteTimeout > 0) timeout(remoteTimeout, TimeUnit.MILLISECONDS) }.build()

    override fun <T> exec(query: String, action: (QueryExecution) -> T): T = execution(query).use(action)

    /** The results stream from the endpoint until they are read or closed. */
    override fun streamableSelect(query: String): ResultSet = execution(query).let { ClosableResultSet(it.execSelect(), it) }

    override fun update(request: UpdateRequest) = UpdateExecutionHTTP.service(updateEndpoint).update(request).build().execute()

    override fun getAccessor(): RDFConnection = RDFConnectionRemote.newBuilder()
        .queryEndpoint(endpoint).updateEndpoint(updateEndpoint).gspEndpoint(graphEndpoint).build()

    override fun isUpdateable() = updateEndpoint != null
}
