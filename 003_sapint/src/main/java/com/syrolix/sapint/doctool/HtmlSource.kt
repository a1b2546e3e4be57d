/*
 * Turns a piece of documentation text into HTML, taking it either from inline content or from a
 * resource at filePath. getHtml first reads the raw text, then converts Markdown with txtmark or
 * leaves HTML as it is. Non-empty inline content wins over filePath. When there is neither, or the
 * resource is missing, the result is null.
 */
package com.syrolix.sapint.doctool

import com.fasterxml.jackson.annotation.JsonProperty
import com.github.rjeschke.txtmark.Processor
import org.springframework.core.io.support.PathMatchingResourcePatternResolver
import java.io.BufferedReader
import java.io.InputStream

////////////////////////////////////////////////////////////////////////////////////////
class HtmlSource constructor(var content: String = "", var format: Format=Format.HTML, var filePath: String? = null)
{
    private fun read(): String?
    {
        return when
        {
            // An empty content string counts as absent, so it falls through to filePath.
            content.isNotEmpty() -> rawContent()
            filePath != null -> fileContent()
            else -> null
        }
    }

    private fun render(content: String): String
    {
        return when (format)
        {
            Format.HTML -> content
            Format.MARKDOWN -> Processor.process(content)
        }
    }

    fun getHtml(): String?
    {
        val raw = read()

        return raw?.let{render(it)}
    }

    private fun rawContent(): String
    {
        return when (format)
        {
            // Each line becomes its own paragraph, so "a\nb" gives <p>a</p><p>b</p> and a blank
            // line gives <p></p>. File content never gets this wrapping.
            Format.HTML -> content
                .split("\n")
                .joinToString(separator = "", transform = { "<p>$it</p>"} )

            Format.MARKDOWN -> content
        }
    }

    private fun consume(stream: InputStream): String
    {
        // use closes the reader, and with it the stream, even if reading fails.
        return stream.bufferedReader().use(BufferedReader::readText)
    }

    private fun fileContent(): String?
    {
        // The local copy gives a stable non-null value, since filePath is a mutable var.
        val path = filePath ?: return null

        // Locations are resolved by Spring's default resource loading, so prefixes such as
        // classpath: or file: are honoured.
        val rsrc = PathMatchingResourcePatternResolver().getResource(path)
        return when
        {
            rsrc.exists() -> consume(rsrc.inputStream)
            else ->
            {
                // A missing resource is only logged, and getHtml then returns null as if no source
                // were set.
                DocModel.log.warn("Illegal filePath for HTML source: $path")

                null
            }
        }
    }

    enum class Format
    {
        // These are the lowercase names used when the format is read from JSON.
        @JsonProperty("html") HTML,
        @JsonProperty("markdown") MARKDOWN
    }
}
