/*
 * Holds a web request's path, target URI and multi-valued parameters, with typed getters that read
 * a parameter's first value, returning null when it is absent and throwing WebException when it
 * will not parse. Handlers can mark parameters consumed so that hasAvailableParameter and
 * remainingParameters skip them, and unhide reverses that. fullURI comes either from the text
 * given to the secondary constructor or is rebuilt from the parameters.
 */
package com.syrolix.sapint.requests

import com.syrolix.rdfutil.TypeUtil
import com.syrolix.sapint.exceptions.WebException

import org.apache.jena.rdf.model.RDFNode
import org.springframework.util.LinkedMultiValueMap
import org.springframework.util.MultiValueMap

open class Request(open val requestedURI: String,
                   val targetURI: String) {
    open val parametersMap: MultiValueMap<String,String> = LinkedMultiValueMap<String,String>()

    /* Parameters already used. They are excluded from the remaining parameters */
    private val consumed = HashSet<String>()

    private var _fullURI: String? = null
    /**
     * Computed once on first access, so parameters added or set afterwards do not change it; when
     * _fullURI is null it is rebuilt from parametersMap.
     */
    val fullURI: String by lazy {
        _fullURI ?: buildFullURI()
    }

    /**
     * Copies every value of each array into parametersMap in order, so a parameter given twice
     * keeps both values.
     */
    constructor(requestedURI: String, targetURI: String, parameters: Map<String,Array<String>>, fullTargetURI: String? = null)
        : this(requestedURI, targetURI)
    {
        parameters.forEach{
            (param,value) -> value.forEach { parametersMap.add(param, it) }
        }
        _fullURI = fullTargetURI
    }

    private fun buildFullURI(): String {
        // For targetURI /x with a=[1,2] and b=[3] this gives /x?a=1&a=2&b=3; with no parameters it
        // is targetURI alone.
        return if (parametersMap.isEmpty()) targetURI
        else targetURI + parametersMap.entries.joinToString("&", prefix = "?") {
            (key, value) -> value.joinToString("&") { "$key=$it" }
        }
    }

    fun parameters(): Set<String> {
        return parametersMap.keys
    }

    fun hasParameter(parameter: String): Boolean {
        return parametersMap.containsKey(parameter)
    }

    fun hasAvailableParameter(parameter: String?): Boolean {
        return parametersMap.containsKey(parameter) && parameter !in consumed
    }

    fun hasParameterValue(parameter: String): Boolean {
        val values: MutableList<String>? = get(parameter)
        // True only when the parameter exists and its first value is non-empty; later values are
        // not checked.
        return values != null && !values.isEmpty() && (values[0].length != 0)
    }

    fun get(parameter: String): MutableList<String>? {
        return parametersMap[parameter]
    }

    fun getFirst(parameter: String): String? {
        return parametersMap.getFirst(parameter)
    }

    /**
     * Returns null when the parameter is absent, while a value such as 12a raises WebException
     * naming the parameter.
     */
    fun getAsInt(parameter: String) : Int? {
        return parametersMap.getFirst(parameter)?.let {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                throw WebException("Illegal parameter format for " + parameter)
            }
        }
    }

    fun getAsBoolean(parameter: String, defaultValue: Boolean): Boolean {
        return parametersMap.getFirst(parameter)?.let {
            // Any present value other than true in any case, such as yes or 1, gives false;
            // defaultValue applies only when the parameter is absent.
            it.equals("true", ignoreCase = true)
        } ?: defaultValue
    }

    fun getAsNumber(parameter: String) : Number? {
        return parametersMap.getFirst(parameter)?.let {
            try {
                // A whole number comes back as a Long, any other numeric text that Double accepts
                // as a Double.
                it.toLong()
            } catch (e: NumberFormatException) {
                try {
                    it.toDouble()
                } catch (e: NumberFormatException) {
                    throw WebException("Illegal parameter format for " + parameter)
                }
            }
        }
    }

    fun getAsDouble(parameter: String) : Double? {
        return parametersMap.getFirst(parameter)?.let {
            try {
                it.toDouble()
            } catch (e: NumberFormatException) {
                throw WebException("Illegal parameter format for " + parameter)
            }
        }
    }

    fun getAsLong(parameter: String) : Long? {
        return parametersMap.getFirst(parameter)?.let {
            try {
                it.toLong()
            } catch (e: NumberFormatException) {
                throw WebException("Illegal parameter format for " + parameter)
            }
        }
    }

    fun getAsRDFNode(parameter: String): RDFNode {
        return TypeUtil.asTypedValue(getFirst(parameter))
    }

    fun getAsLuceneQuery(parameter: String): String {
        // Throws NullPointerException when the parameter is absent; backslashes are stripped
        // before splitting.
        var value = parametersMap.getFirst(parameter)!!
        value = value.replace("\\", "")
        var query: String
        // Runs of the listed punctuation or whitespace split the text, so foo-bar baz gives foo,
        // bar and baz and the query (foo* AND bar* AND baz*).
        val words: List<String> = "([\\+\\-\\&\\|!\\(\\)\\{\\}\\[\\]^\"~/,\\.]|\\s)+".toRegex().split(value)
        if (words.size >= 1) {
            query = "("
            var i = 0
            while (i < words.size-1) { query += words.get(i ++) + "* AND " }
            query += words.get(i) + "*)"
        } else query = words.get(0) + "*"
        // Single quotes are escaped last, so O'Neil becomes (O\'Neil*).
        return query.replace("'", "\\'")
    }

    // Warning: this is modifying the request object itself.
    fun setParameter(parameter: String, value: String) {
        // Replaces every existing value with this one, while add appends to them.
        parametersMap.put(parameter, listOf(value))
    }

    fun add(parameter: String, value: String) {
        parametersMap.add(parameter, value)
    }

    fun consume(vararg parameters: String) {
        parameters.forEach { consumed.add(it) }
    }

    fun unhide(parameter: String?) {
        parameter?.let { consumed.remove(parameter) }
    }

    fun remainingParameters(): List<String> {
        // Names starting with two underscores are always left out, consumed or not.
        return parametersMap.keys.filter{ it !in consumed && !it.startsWith("__") }
    }

    override fun toString(): String {
        val buf = StringBuffer()
        buf.append("Request($requestedURI")
        for ((param,values) in parametersMap) {
            buf.append(", $param=")
            for ((i,v) in values.withIndex()) {
                if (i>0) buf.append(",")
                buf.append(v)
            }
        }
        buf.append(")")
        return buf.toString()
    }
}
