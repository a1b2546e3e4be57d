package com.syrolix.sapint.core

import com.syrolix.sapint.datasources.DataSource
import com.syrolix.sapint.endpoints.EndpointSpec
import com.syrolix.sapint.engines.Engine
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.requests.Request
import com.syrolix.sapint.results.Metadata
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.viewmapping.ViewSpec

/**
 * A `Call` represents a single call to the API with all the information
 * about the call and the resources available
 */
interface Call {
    /**
     * The API manager; StandardCall resolves its engine, datasource and default templates through
     * it.
     */
    val api: APIManager                 // context for the API
    val request: Request                // information about the current HTTP request
    val endpointSpec:EndpointSpec       // Spec for the endpoint being called

    val engine : Engine                 // manager for the engine using this call
    /**
     * Nullable; StandardCall derives the view from it, so a null query also means a null view.
     */
    val query : Query?                  // generated query for this call
    val datasource: DataSource          // datasource for this call
    val template: String                // template to apply to results for this call
    /**
     * Mutable, so it can be set after the call is built while the call is being handled.
     */
    var downloadFileName: String?       // name of download file for this call
    val view: ViewSpec?                  // Returns the view for this call, if any
    fun getResults(): ResultOrStream    // high level results returned by the engine
    /**
     * Defaults to an empty list; StandardCall passes the list straight to the engine.
     */
    fun getMetadata(skipFormat: List<String> = listOf()): Metadata?
}
