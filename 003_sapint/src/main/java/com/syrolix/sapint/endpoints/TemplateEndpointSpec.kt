/*
 * Endpoint spec of type "template" that wraps its own query value in a TemplateQueryImpl. When the
 * query is null, it throws a WebException with HTTP 500.
 */
package com.syrolix.sapint.endpoints

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.impl.TemplateQueryImpl
import org.springframework.http.HttpStatus

class TemplateEndpointSpec: BaseEndpointSpec("template") {

    override fun initQuery(call: Call): Query =
        query?.let { TemplateQueryImpl(it) } ?: throw WebException("Query missing from template spec $name", HttpStatus.INTERNAL_SERVER_ERROR)

}
