/*
 * Abstract base for endpoint parameters, holding description, type, required flag and range
 * pattern.
 */
package com.syrolix.sapint.endpoints

abstract class Parameter constructor (
    open val  description: String = "",
    open val type: String? = null,
    open val required: Boolean = false,
    open val rangePattern: String? = null

) {
}
