/*
 * Parses documentation.yaml into a Config and caches it in one field. The file lives under the
 * location named by docSpecPath, and a missing docSpecPath raises a WebException with status 500.
 * If that location resolves to a directory, a file watcher clears the field on changes, so the
 * next getInstance rereads the file.
 */
package com.syrolix.sapint.doctool

import com.syrolix.config.Watcher
import com.syrolix.sapint.core.ConfigProperties
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.util.isDirectory
import com.syrolix.sapint.util.resolveResourcePath
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory

import org.springframework.core.io.support.PathMatchingResourcePatternResolver
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component

@Component
class DocConfigFactory(
    private val configProperties: ConfigProperties
) {
    /**
     * Null means not yet loaded or cleared by the watcher.
     */
    private var config: Config? = null

    init {
        configProperties.docSpecPath?.let {
            val source = resolveResourcePath(it)
            // Only a directory source is watched; any other location is loaded once and kept.
            if (source.isDirectory()) {
                // Any change in the spec directory forces a reload on next access
                Watcher().watch(source.file) { config = null }.start()
            }
        }
    }

    private fun newInstance(): Config  {
        return configProperties.docSpecPath?.let {
            // A path that already has a scheme is used as is, and a bare path gets file:, so
            // /srv/spec becomes file:/srv/spec/documentation.yaml.
            val prefix = if (it.contains(':')) "" else "file:"
            val resolver = PathMatchingResourcePatternResolver()
            val docResource = resolver.getResource(
                    "$prefix$it/documentation.yaml")
            if (docResource.exists() && docResource.isReadable) {
                val mapper = ObjectMapper(YAMLFactory())
                val source = docResource.inputStream.bufferedReader().use { reader -> reader.readText() }
                // Malformed YAML makes readValue throw, so getInstance caches nothing and retries
                // on the next call.
                return mapper.readValue(source, Config::class.java)
            }
            DocTool.log.warn("Documentation spec not readable or not found at $it/documentation.yaml")
            // The empty Config is cached by getInstance like a parsed one.
            return Config()
        } ?: run {
            throw WebException("""
					Documentation not initialized.
					Specify source directory in application property file "sapi-nt.config.docSpecPath"
				""".trimIndent().trim(),
                    HttpStatus.INTERNAL_SERVER_ERROR)
        }
    }

    /**
     * Loads lazily and caches the result. After a watcher reset, the next call rereads
     * documentation.yaml; the field is read once, so a reset during the call can't make it null.
     */
    fun getInstance(): Config  {
        return config ?: newInstance().also { config = it }
    }

}
