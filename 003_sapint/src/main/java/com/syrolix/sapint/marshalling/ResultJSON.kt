/*
 * Serves a result or a stream of results as a single JSON object, and does not support reading.
 * The object may start with a "meta" field built from the call's metadata, with the "json" format
 * skipped. Streamed items go into an array named by the API's jsonItemsNotation property. A single
 * result is wrapped in a one-element array under that same name when itemResultAsArray is set, and
 * otherwise is written as a bare value under jsonItemNotation.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStream
import com.syrolix.util.EpiException
import com.syrolix.util.StreamingJsonWriter

import org.springframework.http.HttpInputMessage
import org.springframework.http.HttpOutputMessage
import org.springframework.http.MediaType
import org.springframework.http.converter.AbstractHttpMessageConverter

class ResultJSON : AbstractHttpMessageConverter<ResultOrStream>(MediaType.APPLICATION_JSON) {

    // PROBABLY ALSO NEED TO CHOOSE encoding

    override fun supports(clazz: Class<*>) : Boolean {
        // Matches ResultOrStream and every subtype.
        return ResultOrStream::class.java.isAssignableFrom(clazz)
    }

    override fun canRead(mediaType: MediaType?) = false

    override fun readInternal(clazz: Class<out ResultOrStream>, inputMessage: HttpInputMessage) : Result {
        throw EpiException("ResultStream reading not supported")
    }

    override fun writeInternal(result: ResultOrStream, outputMessage: HttpOutputMessage) {
        outputMessage.body.use { out ->
            val writer = StreamingJsonWriter(out)

            writer.writeStartObject()

            // TODO call: move this into calldata
            val metadata = result.call.getMetadata(listOf("json"))
            // When there is no metadata, the "meta" field is left out entirely.
            if ( metadata != null ) {
                writer.writeFieldName("meta")
                metadata.metadata.writeJSON(writer, metadata.context)
            }

            // TODO consider outputformat ?
            val config = result.call.api.apiProperties
            if ( result.isStream ) {
                writer.writeFieldName( config.jsonItemsNotation )
                writer.writeStartArray()

                (result as ResultStream).use {
                    stream ->
                    for ( item in stream ) {
                        item.writeJSON(writer)
                    }
                }
                writer.writeEndArray()
            } else {
                // This flag lets clients read one result and many results with the same array
                // shape.
                if ( config.itemResultAsArray ) {
                    writer.writeFieldName(config.jsonItemsNotation)
                    writer.writeStartArray()
                    (result as Result).writeJSON(writer)
                    writer.writeEndArray()
                } else {
                    writer.writeFieldName(config.jsonItemNotation)
                    (result as Result).writeJSON(writer)
                }
            }

            writer.writeEndObject()
            writer.close()
        }
    }
}
