package com.syrolix.sapint.engines

import com.syrolix.sapint.core.Call
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.results.Metadata
import com.syrolix.sapint.results.ResultOrStream

/**
 * Turns a call into a query, runs it and describes its results.
 */
interface Engine {
    fun generateQuery(call: Call): Query?

    fun execQuery(call: Call): ResultOrStream

    fun getMetadata(call: Call, skipFormats: List<String>): Metadata?
}
