/*
 * Filter on whether a path is present; exists false tests absence instead.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.viewmapping.ViewPath

data class FilterExists(
    override val path: ViewPath,
    val exists: Boolean = true,
    override val isProjected: Boolean = true
) : Filter {
}
