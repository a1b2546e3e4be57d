/*
 * Wraps a RemoteSparqlSource so it can act as a configured data source and spec, and forwards
 * every query, describe and update call unchanged to that wrapped source. The init block reads the
 * endpoint settings from the JSON config and pushes them into the source when the object is built.
 * The postgisSupported map is only held here for callers to read.
 */
package com.syrolix.sapint.datasources

import com.syrolix.config.BaseConfigItem
import com.syrolix.datasource.SparqlSource
import com.syrolix.datasource.impl.RemoteSparqlSource
import com.syrolix.sapint.spec.Spec
import com.syrolix.util.EpiException
import com.fasterxml.jackson.databind.JsonNode
import org.apache.jena.update.UpdateRequest

class RemoteSparqlDataSource constructor(
    private val source: RemoteSparqlSource,
    json: JsonNode,
    val postgisSupported: Map<String, String> = HashMap()) : BaseConfigItem(json), DataSource, Spec, SparqlSource {

    /**
     * Each override below adds no logic of its own, so results, laziness and errors all come from
     * the wrapped source.
     */
    override fun ask(query: String) = source.ask(query)

    override fun construct(query: String) = source.construct(query)

    override fun describe(query: String) = source.describe(query)

    override fun describeAll(vararg queries: String) = source.describeAll(*queries)

    override fun describeEach(vararg queries: String) = source.describeEach(*queries)

    override fun getAccessor() = source.accessor

    override fun isUpdateable() = source.isUpdateable

    override fun select(query: String) = source.select(query)

    override fun <T> selectVar(query: String, varName: String, clazz: Class<T>) =
        source.selectVar(query, varName, clazz)

    override fun streamableSelect(query: String) = source.streamableSelect(query)

    override fun update(request: UpdateRequest) = source.update(request)


    companion object {
        val ENDPOINT_PROP = "endpoint"
        val UPDATE_ENDPOINT_PROP = "updateEndpoint"
        val GRAPH_ENDPOINT_PROP = "graphEndpoint"
        val TIMEOUT_PROP = "timeout"
    }


    /**
     * A missing endpoint key makes endpoint null, so the elvis throws EpiException and no instance
     * exists without a query endpoint. The let block returns Unit, not null, so it never triggers
     * that throw. Graph endpoint, update endpoint and timeout are optional and are applied only
     * when their keys are present.
     */
    init {
        val endpoint = json[ENDPOINT_PROP]?.asText()
        endpoint?.let {
            source.setEndpoint(it)
            if (json.has(GRAPH_ENDPOINT_PROP)) {
                source.setGraphEndpoint(json[GRAPH_ENDPOINT_PROP]?.asText())
            }
            if (json.has(UPDATE_ENDPOINT_PROP)) {
                source.setUpdateEndpoint(json[UPDATE_ENDPOINT_PROP]?.asText())
            }
            if (json.has(TIMEOUT_PROP)) {
                source.setRemoteTimeout(json[TIMEOUT_PROP]?.asLong()!!)
            }
        } ?: throw EpiException("Must specify query endpoint for remote sparql source")
    }
}
