/*
 * Serves results as RDF/XML. It first builds an in-memory Jena model with asModel and then writes
 * that model out. asModel is a top-level function that the Turtle converter shares. It applies the
 * view's prefixes, adds the call's metadata graph, and turns each result into resources in the
 * model, so a stream is fully read and closed before any output is written.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStream
import com.syrolix.sapint.viewmapping.ViewSpec
import com.syrolix.util.EpiException

import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.ModelFactory
import org.springframework.http.HttpInputMessage
import org.springframework.http.HttpOutputMessage
import org.springframework.http.MediaType
import org.springframework.http.converter.AbstractHttpMessageConverter

class ResultRDF : AbstractHttpMessageConverter<ResultOrStream>(MediaType("application", "rdf+xml")) {

    // PROBABLY ALSO NEED TO CHOOSE encoding

    override fun supports(clazz: Class<*>) : Boolean {
        return ResultOrStream::class.java.isAssignableFrom(clazz)
    }

    override fun canRead(mediaType: MediaType?) = false

    override fun readInternal(clazz: Class<out ResultOrStream>, inputMessage: HttpInputMessage) : Result {
        throw EpiException("ResultStream reading not supported")
    }

    override fun writeInternal(result: ResultOrStream, outputMessage: HttpOutputMessage) {
        outputMessage.body.use { out ->
            asModel(result, listOf("rdf")).write(out, "RDF/XML")
        }
    }
}

/**
 * skipFormat is handed to getMetadata, and its default is an empty list.
 */
fun asModel(result: ResultOrStream, skipFormat: List<String> = emptyList()) : Model {
    val model = ModelFactory.createDefaultModel()
    val view: ViewSpec? = result.call.view
    val prefixes = view?.prefixes
    // The view's prefixes are registered on the model so that serialized output can use them.
    if ( prefixes != null )  model.setNsPrefixes(prefixes)
    val metadata = result.call.getMetadata(skipFormat)
    if ( metadata != null ) {
        // Only the statements of the metadata's own model are copied in.
        model.add( metadata.metadata.asRDF(metadata.context).model )
    }
    if ( result.isStream ) {
        (result as ResultStream).use { stream ->
            for (item in stream) {
                // Each streamed item adds its statements to the same model, so the output is one
                // merged graph.
                item.asResourceIn(model)
            }
        }
    } else {
        (result as Result).asResourceIn(model)
    }
    return model
}
