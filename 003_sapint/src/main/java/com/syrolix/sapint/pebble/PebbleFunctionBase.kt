/*
 * Base for the template functions here. execute ignores the template, context and line number, and
 * passes only the named arguments to doExecute, which subclasses implement.
 */
package com.syrolix.sapint.pebble

import com.mitchellbosecke.pebble.extension.Function
import com.mitchellbosecke.pebble.template.EvaluationContext
import com.mitchellbosecke.pebble.template.PebbleTemplate

abstract class PebbleFunctionBase: Function {

    override fun execute(args: Map<String, Any>, self: PebbleTemplate?, context: EvaluationContext?, lineNumber: Int): Any {
        return doExecute(args)
    }

    abstract fun doExecute(args: Map<String, Any>): Any
}
