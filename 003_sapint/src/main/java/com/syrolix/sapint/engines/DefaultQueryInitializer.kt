package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import org.springframework.stereotype.Component

/**
 * Starts the query from the endpoint spec of the call.
 */
@Component
class DefaultQueryInitializer : QueryInitializer {
    override fun initQuery(call: Call): Query? = call.endpointSpec.initQuery(call)
}
