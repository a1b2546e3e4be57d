/*
 * Runs template queries against SPARQL datasources. canProcess accepts only a TemplateQuery paired
 * with a SparqlSource, buildQuery turns the template into SPARQL text, and runQuery executes that
 * text as a streamed SELECT. The unchecked casts in the last two methods rely on canProcess having
 * returned true first.
 */
package com.syrolix.sapint.engines.impl

import com.syrolix.datasource.SparqlSource
import com.syrolix.sapint.core.Call
import com.syrolix.sapint.engines.SimpleQueryProcessor
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.query.Query
import com.syrolix.sapint.query.TemplateQuery
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStreamSparqlSelect

import org.apache.commons.logging.LogFactory
import org.apache.jena.riot.out.NodeFmtLib
import org.springframework.stereotype.Component

@Component
class SparqlTemplateQueryProcessor : SimpleQueryProcessor {

  override fun canProcess(call: Call, query: Query): Boolean =
    query is TemplateQuery && call.datasource is SparqlSource

  override fun buildQuery(call: Call, query: Query): String {
    val templateQuery = query as TemplateQuery

    // Each bound value is written in SPARQL node syntax, and a null template becomes a
    // WebException.
    return templateQuery.finalTemplate { NodeFmtLib.str(it.asNode()) } ?:
      throw WebException("Query not fully instantiated")
  }

  override fun runQuery(call: Call, query: String): ResultOrStream {
    val ssource = call.datasource as SparqlSource
    // Every query is sent as a SELECT, whatever its text.
    val resultset = ssource.streamableSelect(query)
    return ResultStreamSparqlSelect(call, resultset)
    // TODO ASK QUERIES
  }

  companion object {
    val log = LogFactory.getLog(SparqlTemplateQueryProcessor::class.java)
  }
}
