/*
 * One sort key on a view path, appended by ListQueryImpl.sort in call order.
 */
package com.syrolix.sapint.query.impl

import com.syrolix.sapint.viewmapping.ViewPath

data class Sort(
    val path: ViewPath,
    val down: Boolean = false
) {
}
