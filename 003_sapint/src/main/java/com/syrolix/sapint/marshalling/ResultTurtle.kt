/*
 * Serves results as Turtle using the shared asModel function, passing "ttl" to asModel so that the
 * metadata for this format is skipped. Reading is not supported.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.Result

import org.springframework.http.HttpInputMessage
import org.springframework.http.HttpOutputMessage
import org.springframework.http.MediaType
import org.springframework.http.converter.AbstractHttpMessageConverter
import com.syrolix.util.EpiException

class ResultTurtle : AbstractHttpMessageConverter<ResultOrStream>(MediaType("text", "turtle")) {

    override fun supports(clazz: Class<*>) : Boolean {
        return ResultOrStream::class.java.isAssignableFrom(clazz)
    }

    override fun canRead(mediaType: MediaType?) = false

    override fun readInternal(clazz: Class<out ResultOrStream>, inputMessage: HttpInputMessage): Result {
        throw EpiException("ResultStream reading not supported")
    }

    /**
     * The whole model is built before any Turtle is written to the response body.
     */
    override fun writeInternal(result: ResultOrStream, outputMessage: HttpOutputMessage) {
        outputMessage.body.use { out ->
            asModel(result, listOf("ttl")).write(out, "Turtle")
        }
   }
}
