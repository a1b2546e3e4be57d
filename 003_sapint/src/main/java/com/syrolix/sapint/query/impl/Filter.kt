/*
 * Common contract for list-query filters: a view path and a projection flag.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.viewmapping.ViewPath

interface Filter {
    val path: ViewPath
    val isProjected: Boolean
}
