/*
 * Ties one request to its endpoint spec and resolves, on first use, the engine, datasource, query,
 * template and view that serve it. Each lazy value is computed at most once per call. The query
 * depends on the engine and the view depends on the query, so reading the view first triggers
 * engine lookup and query generation. Results and metadata both delegate to the engine, which is
 * handed this call.
 */
package com.syrolix.sapint.core

import com.syrolix.sapint.datasources.DataSource
import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.engines.Engine
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.requests.Request
import com.syrolix.sapint.results.Metadata
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.viewmapping.ViewSpec
import org.springframework.http.HttpStatus

class StandardCall(override val api: APIManager, override val request: Request, override val endpointSpec: EndpointSpec): Call {
    override val engine : Engine by lazy {
        val configs = api.configs
        val engineName = endpointSpec.engineName ?: "defaultEngine"
        // The lookup order is: a config entry named by the spec (or defaultEngine), then a Spring
        // bean with that name, then a config entry or bean named defaultEngine, and finally the
        // first Engine in the configs. Bean lookup errors become null, so a 500 is thrown only
        // when every step fails.
        configs.getAs(engineName, Engine::class) ?: (try { configs.applicationContext.getBean(engineName, Engine::class.java) } catch (e: Exception) {null}) ?:
            (configs.getAs("default${Engine::class.simpleName}", Engine::class) ?:
            (try { configs.applicationContext.getBean("default${Engine::class.simpleName}", Engine::class.java) } catch (e: Exception) {null}) ?:
            (configs.getFirst(Engine::class))) ?:
            throw WebException("No default or explicit engine defined", HttpStatus.INTERNAL_SERVER_ERROR)
    }
    override val query : Query? by lazy {
        engine.generateQuery(this)
    }
    /**
     * The datasource is resolved in the same order as the engine, and init(api) then runs on
     * whichever one was found.
     */
    override val datasource: DataSource by lazy {
        val configs = api.configs
        val datasourceName = endpointSpec.datasourceName ?: "defaultDataSource"
        (configs.getAs(datasourceName, DataSource::class) ?: (try { configs.applicationContext.getBean(datasourceName, DataSource::class.java) } catch (e: Exception) {null}) ?:
            (configs.getAs("default${DataSource::class.simpleName}", DataSource::class) ?: (try { configs.applicationContext.getBean("default${DataSource::class.simpleName}", DataSource::class.java) } catch (e: Exception) {null}) ?:
            (configs.getFirst(DataSource::class))) ?:
            throw WebException("No default or explicit datasource defined", HttpStatus.INTERNAL_SERVER_ERROR)).apply { init(api)}
    }
    override val template: String by lazy {
        // A template on the spec wins. Otherwise the type "list" picks the default list template,
        // and any other type, including null, picks the item template.
        endpointSpec.template ?:
            // Fall back to the configured default template for the endpoint type
            ( if (endpointSpec.type == "list" ) api.apiProperties.defaultListTemplate else api.apiProperties.defaultItemTemplate)
    }
    override val view: ViewSpec? by lazy { query?.view }
    override var downloadFileName : String? = null

    /**
     * Actually run the query
     */
    override fun getResults(): ResultOrStream {
        return engine.execQuery(this)
    }

    /**
     * Get metadata about the query that will be executed.
     */
    override fun getMetadata(skipFormat: List<String>): Metadata? {
        return engine.getMetadata(this,skipFormat)
    }
}
