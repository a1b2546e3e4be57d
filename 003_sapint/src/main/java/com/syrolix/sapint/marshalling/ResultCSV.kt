/*
 * Turns one result or a stream of results into a CSV HTTP response. writeInternal hands off to a
 * fresh instance. On it, setupEnvironment takes the headers, column paths, id flag and
 * denormaliser from the call's view. writeResults then sets an optional download header and writes
 * a header row. Each result is expanded by the denormaliser into rows, and each row becomes one
 * CSV line whose cells join that row's values at each path.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.results.Result
import com.syrolix.sapint.results.ResultOrStream
import com.syrolix.sapint.results.ResultStream
import com.syrolix.sapint.results.SingletonResultStream
import com.syrolix.sapint.viewmapping.ViewPath
import com.syrolix.table.Denormaliser
import com.syrolix.util.EpiException
import com.fasterxml.jackson.dataformat.csv.CsvGenerator
import com.fasterxml.jackson.dataformat.csv.CsvMapper
import com.fasterxml.jackson.dataformat.csv.CsvSchema

import org.apache.jena.rdf.model.RDFNode
import org.springframework.http.HttpInputMessage
import org.springframework.http.HttpOutputMessage
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.converter.AbstractHttpMessageConverter

/**
 * Write-only text/csv converter. Each write takes a fresh instance, whose fields setupEnvironment
 * fills and writeResults reads, so concurrent writes share no state.
 */
class ResultCSV : AbstractHttpMessageConverter<ResultOrStream>(MediaType("text","csv")) {
    private var includeId = true
    /**
     * Column names, matched to paths by index.
     */
    private lateinit var headers: List<String>
    private lateinit var paths: List<ViewPath>
    private lateinit var flattenPaths: List<ViewPath>
    private var denormaliser : Denormaliser<CSVResult, String>? = null

    final val CONTENT_DISPOSITION_HEADER : String = "Content-Disposition"
    final val CONTENT_DISPOSITION_FMT : String = "attachment; filename=\"%s.csv\""

    /**
     * Accepts a Result, a ResultStream or any other ResultOrStream subtype.
     */
    override fun supports(clazz: Class<*>): Boolean {
        return ResultOrStream::class.java.isAssignableFrom(clazz)
    }

    /**
     * Reading is never offered, so this converter only serves responses.
     */
    override fun canRead(mediaType: MediaType?): Boolean = false

    override fun readInternal(clazz: Class<out ResultOrStream>, inputMessage: HttpInputMessage): Result {
        throw EpiException("ResultStream reading not supported")
    }

    override fun writeInternal(result: ResultOrStream, outputMessage: HttpOutputMessage) = with(ResultCSV()) {
        setupEnvironment(result)
        writeResults(result, outputMessage)
    }

    private fun setupEnvironment(result: ResultOrStream) {
        val view = result.call.view
        val csvMap = view?.csvmap
        if (csvMap == null) {
            // Without a csvmap every path of the view becomes a column; with no view the request
            // fails with 406 Not Acceptable.
            paths = result.call.view?.allPaths ?: throw WebException("Cannot apply CSV conversion without a defined view", HttpStatus.NOT_ACCEPTABLE)
            headers = paths.map{ it.asDotted() }
            includeId = result.call.view?.includeId ?: true
        } else {
            // With a csvmap, keys become headers and values become dotted paths, both in the map's
            // iteration order, so they stay aligned.
            paths = csvMap.values.map{ViewPath.fromDotted(it)}
            headers = csvMap.keys.toList()
        }

        flattenPaths = result.call.view?.flatPaths?.map{ ViewPath.fromDotted(it) } ?: listOf()
        denormaliser = result.call.view?.denormaliser
    }

    private fun writeResults(result: ResultOrStream, outputMessage: HttpOutputMessage) {
        // For a download name of report, the header becomes: attachment; filename="report.csv".
        result.call.downloadFileName?.let { fileName ->
            with (outputMessage.headers) {
                set(CONTENT_DISPOSITION_HEADER, String.format(CONTENT_DISPOSITION_FMT, fileName))
            }
        }
        // use closes the body, and the inner use closes the result stream, even if writing a row
        // throws.
        outputMessage.body.use {out ->
            val csvSchema = buildCsvSchema(headers)
            val csvWriter = CsvMapper().enable(CsvGenerator.Feature.STRICT_CHECK_FOR_QUOTING).writer(csvSchema).writeValues(out)
            resultOrStreamToResultStream(result).use{ results ->
                results.forEach { res ->
                    val rows = denormaliser?.denormalise(ResourceResult(res.value))
                    rows?.forEach { row ->
                        val csvRow = paths
                                .filter{ !it.isEmpty() || includeId}
                                .map{p -> serializeResultValue(row.values(p.asList()).map{it.asRDFNode()})}

                        csvWriter.write(csvRow)
                    }
                }

            }
        }
    }

    /**
     * Serializes list of result values using | as delim
     */
    internal fun serializeResultValue(values: List<RDFNode?>): String {
        // A URI node and the literal 5 give uri|5; an empty list gives an empty cell.
        return values.joinToString(separator = "|", transform = { v: RDFNode? ->
            serializeNode(v)
        })
    }

    private fun serializeNode(node: RDFNode?): String {
        return when {
            node == null -> ""
            // Blank nodes have no stable name, so they print as [].
            node.isAnon -> "[]"
            node.isURIResource -> node.asResource().uri
            else -> node.asLiteral().lexicalForm
        }
    }

    private fun buildCsvSchema(headers: List<String>): CsvSchema {
        val csvSchemaBuilder = CsvSchema.builder()
        headers.forEach{ e ->
            if (e.isEmpty()) {
                if (includeId) {
                    // An empty header marks the id column.
                    csvSchemaBuilder.addColumn("@id")
                }
            } else {
                csvSchemaBuilder.addColumn(e)
            }
        }
        return csvSchemaBuilder.build().withHeader()
    }

    private fun resultOrStreamToResultStream(resultOrStream: ResultOrStream): ResultStream {
        // A single Result is wrapped so that both cases run through the same loop.
        return if (resultOrStream.isStream) resultOrStream as ResultStream
        else SingletonResultStream(resultOrStream as Result)
    }
}
