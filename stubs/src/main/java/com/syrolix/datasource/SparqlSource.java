// Stand-in for the maker's data source library (com.syrolix.datasource), not served by any registry: called members only.
// Java, as the maker's library is: Kotlin callers both override getAccessor()/isUpdateable() and read them as properties.
package com.syrolix.datasource;

import java.util.List;
import org.apache.jena.graph.Graph;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdfconnection.RDFConnection;
import org.apache.jena.update.UpdateRequest;

/**
 * A source of RDF that answers SPARQL.
 */
public interface SparqlSource {
    boolean ask(String query);

    Graph construct(String query);

    Graph describe(String query);

    /** The union of the descriptions. */
    Graph describeAll(String... queries);

    /** One description for each query. */
    List<Graph> describeEach(String... queries);

    /** A connection to the source's data, for direct access to it (the caller closes it). */
    RDFConnection getAccessor();

    boolean isUpdateable();

    /** All the results, read before they are returned. */
    ResultSet select(String query);

    /** The values bound to varName, each as clazz: an RDFNode type, or the Java value of a literal. */
    <T> List<T> selectVar(String query, String varName, Class<T> clazz);

    /** Results that may be read as they arrive; close them if they are a ClosableResultSet. */
    ResultSet streamableSelect(String query);

    void update(UpdateRequest request);
}
