/*
 * Path parameter that overrides the required flag so it defaults to true.
 */
package com.syrolix.sapint.endpoints

open class PathParameter constructor (
    override val required: Boolean = true
) : Parameter() {
}
