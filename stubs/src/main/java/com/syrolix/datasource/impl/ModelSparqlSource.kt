// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
package com.syrolix.datasource.impl

import org.apache.jena.query.Dataset
import org.apache.jena.query.DatasetFactory
import org.apache.jena.query.QueryExecution
import org.apache.jena.query.QueryExecutionFactory
import org.apache.jena.query.ResultSet
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdfconnection.RDFConnection
import org.apache.jena.system.Txn
import org.apache.jena.update.UpdateAction
import org.apache.jena.update.UpdateRequest

/**
 * SPARQL over an in-memory, transactional dataset (empty until [setModel]).
 */
open class ModelSparqlSource : BaseSparqlSource() {
    protected var dataset: Dataset = DatasetFactory.createTxnMem()

    /** Serves a copy of [model] as the default graph. */
    fun setModel(model: Model) {
        dataset = DatasetFactory.createTxnMem().also { ds -> Txn.executeWrite(ds) { ds.defaultModel.add(model) } }
    }

    override fun <T> exec(query: String, action: (QueryExecution) -> T): T =
        Txn.calculateRead(dataset) { QueryExecutionFactory.create(query, dataset).use(action) }

    /** The results are read inside the read transaction, so they come whole. */
    override fun streamableSelect(query: String): ResultSet = select(query)

    override fun update(request: UpdateRequest) = Txn.executeWrite(dataset) { UpdateAction.execute(request, dataset) }

    override fun getAccessor(): RDFConnection = RDFConnection.connect(dataset)

    override fun isUpdateable() = true
}
