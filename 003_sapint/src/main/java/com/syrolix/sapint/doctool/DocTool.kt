/*
 * Renders documentation sections as strings from Pebble templates on the classpath. Each template
 * is evaluated with the injected DocModel bound under the single variable name config. One engine
 * is built per DocTool and reused for every render. The public render methods differ only in the
 * template name they pass to renderTemplate.
 */
package com.syrolix.sapint.doctool

import com.mitchellbosecke.pebble.PebbleEngine
import com.mitchellbosecke.pebble.loader.ClasspathLoader
import com.mitchellbosecke.pebble.loader.Loader
import com.syrolix.sapint.pebble.PebbleExtension
import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.springframework.stereotype.Component
import java.io.StringWriter

@Component
class DocTool constructor(private val docModel: DocModel)
{
    /**
     * With caching on, compiled templates are reused across calls. With strict variables on, a
     * template that references an undefined variable or attribute throws instead of rendering it
     * as empty.
     */
    private val pebble: PebbleEngine = PebbleEngine.Builder()
            .cacheActive(true)
            .loader(templateLoader())
            .strictVariables(true)
            .extension(PebbleExtension())
            .build()

    companion object
    {
        val log: Log = LogFactory.getLog(DocTool::class.java)
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private fun templateLoader(): Loader<String>
    {
        val loader = ClasspathLoader()
        // Template names are resolved under this prefix with the .peb suffix, so
        // introduction/introduction is looked up as introduction/introduction.peb inside
        // templates/doc.
        loader.prefix = "templates/doc"
        loader.suffix = ".peb"

        return loader
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private fun renderTemplate(name: String): String
    {
        val writer = StringWriter()
        val template = pebble.getTemplate(name)

        // A fresh context map is built for every call, and the template can reach the model only
        // through config. Evaluation errors propagate to the caller.
        template.evaluate(writer, hashMapOf<String, Any>("config" to docModel))

        return writer.toString()
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun model(): DocModel
    {
        // Returns the same injected instance, not a copy, so changes made by callers are seen by
        // later renders.
        return docModel
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderIntroduction() : String
    {
        return renderTemplate("introduction/introduction")
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderAPIStructure() : String
    {
        return renderTemplate("apiStructure/apiStructure")
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderAPISummary() : String
    {
        return renderTemplate("apiSummary/apiSummary")
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderAPIDetail() : String
    {
        return renderTemplate("apiDetail/apiDetail")
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderDataReference() : String
    {
        return renderTemplate("dataReference/dataReference")
    }

    ////////////////////////////////////////////////////////////////////////////////////
    fun renderNavigationControl() : String
    {
        // Unlike the other sections, this template sits directly in templates/doc rather than in
        // its own subfolder.
        return renderTemplate("navigationControl")
    }
}
