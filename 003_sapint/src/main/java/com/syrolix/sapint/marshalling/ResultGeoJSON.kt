/*
 * Serves a single result or a stream of results as a GeoJSON FeatureCollection in HTTP responses,
 * and refuses to read requests. writeInternal opens the collection and hands each result to write
 * on a fresh instance, which emits one Feature per result. The geometry of each feature is the
 * lexical form of the one literal at the "geometry" path, inserted as raw JSON. Properties come
 * either from the view's csvmap, which init captures once from the first result, or from the whole
 * value with the geometry removed.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStream
import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.sapint.viewmapping.ViewPath
import com.syrolix.util.EpiException
import com.syrolix.util.StreamingJsonWriter

import org.springframework.http.HttpInputMessage
import org.springframework.http.HttpOutputMessage
import org.springframework.http.MediaType
import org.springframework.http.converter.AbstractHttpMessageConverter

class ResultGeoJSON : AbstractHttpMessageConverter<ResultOrStream>(MediaType("application", "geo+json")) {

    // PROBABLY ALSO NEED TO CHOOSE encoding
    private var initialized  = false
    /**
     * Set by init from the view of the first result of the response; each response takes a fresh
     * instance, so nothing is kept or shared across responses.
     */
    private var csvmap: Map<String, String>? = null
    private val geometryProp = "geometry"      // TODO make this configurable ?
    /**
     * Parsed once here and used by both getGeometry and the cloneWithout call, so the geometry
     * lookup and its removal from properties always use the same path.
     */
    private val geometryPath = ViewPath.fromDotted(geometryProp)

    override fun supports(clazz: Class<*>) : Boolean {
        // Accepts ResultOrStream and every subtype, so both single results and streams are sent
        // here.
        return ResultOrStream::class.java.isAssignableFrom(clazz)
    }

    /**
     * Returning false means Spring never picks this converter for reading, so readInternal is not
     * reached through normal content negotiation.
     */
    override fun canRead(mediaType: MediaType?) = false

    override fun readInternal(clazz: Class<out ResultOrStream>, inputMessage: HttpInputMessage) : Result {
        throw EpiException("ResultStream reading not supported")
    }

    /**
     * The body runs on a new ResultGeoJSON, so initialized and csvmap belong to this one response
     * and not to the registered converter instance.
     */
    override fun writeInternal(result: ResultOrStream, outputMessage: HttpOutputMessage) = with(ResultGeoJSON()) {
        outputMessage.body.use { out ->
            val writer = StreamingJsonWriter(out)
            writer.writeStartObject()
            writer.writeStringField("type", "FeatureCollection")
            writer.writeFieldName( "features")
            writer.writeStartArray()

            // use closes the stream once iteration ends, including when write throws.
            if (result.isStream) {
                (result as ResultStream).use { stream ->
                    for (item in stream) {
                        write(writer, item)
                    }
                }
            } else {
                // A single result still goes inside the features array, giving a collection of one
                // Feature.
                write(writer, result as Result)
            }

            writer.writeEndArray()
            writer.writeEndObject()
            writer.close()
        }
    }

    // Picks up the csv mapping from the view of the first result seen
    private fun init(result: Result) {
        if ( ! initialized ) {
            val call = result.call
            val view = call.view
            csvmap = view?.csvmap
            initialized = true
        }
    }

    /**
     * Writes one Feature object. showLangTag falls back to false when the call has no view.
     */
    fun write(writer: StreamingJsonWriter, result: Result) {
        val view             = result.call.view
        val showLangTag      = view?.showLangTags ?: false

        // Must run before the csvmap check below, because the first result is what sets csvmap.
        init(result)
        writer.writeStartObject()
        writer.writeStringField("type", "Feature")     // TODO keep this constant here ?

        writer.writeFieldName("geometry")
        // The literal is copied verbatim with no parsing, so it must already be valid GeoJSON
        // geometry text.
        writer.writeRawString( getGeometry(result) )

        writer.writeFieldName("properties")
        // The mapping taken from the first result applies to every later result in the stream.
        if ( csvmap != null ) {
            writeMappedProperties(writer, result.value, showLangTag)
        } else {
            // Removing the geometry path keeps the geometry from appearing a second time inside
            // properties.
            val woGeom = result.value.cloneWithout(geometryPath)
            woGeom.writeJSON(writer, result.call.view)
        }

        writer.writeEndObject()
    }

    /**
     * For each header-to-dotted-path entry, looks up the values at that path. No value omits the
     * field, one value writes a scalar, and two or more values write an array. For example, a path
     * holding two labels gives "label": [a, b].
     */
    private fun writeMappedProperties(writer: StreamingJsonWriter, result: ResultValue, showLangTag: Boolean) {
        writer.writeStartObject()
        csvmap?.forEach { header, view -> run {
            val path = ViewPath.fromDotted(view)
            val values = result.get(path)
            // A null lookup counts as zero, so the field is skipped.
            val count = values?.size ?: 0
            when ( count ) {
                0 -> { }
                1 -> {
                    writer.writeFieldName(header)
                    writer.writeRDFNode(values!!.iterator().next(), showLangTag)
                }
                else -> {
                    writer.writeFieldName(header)
                    writer.writeStartArray()
                    for ( node in values!! ) {
                        writer.writeRDFNode(node, showLangTag)
                    }
                    writer.writeEndArray()
                }
            }
        }}
        writer.writeEndObject()
    }

    /**
     * Requires exactly one geometry value and requires it to be a literal. Zero, several or a
     * resource value throws an EpiException.
     */
    private fun getGeometry(result: Result): String {
        val geoms = result.value.get(geometryPath)
        if ( geoms != null ) {
            if ( geoms.size != 1) throw EpiException("Failed to find unambiguous geometry in result")
            val geom = geoms.iterator().next()
            return if ( geom.isLiteral ) {
                geom.asLiteral().lexicalForm
            } else throw EpiException("Geometry value must be a literal, resource found")
        } else throw EpiException("No geometry available for geojson rendering")
    }
}
