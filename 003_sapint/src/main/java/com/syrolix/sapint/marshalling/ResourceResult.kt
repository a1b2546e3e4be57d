/*
 * Row for a resource result whose path lookups descend into its child results.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.viewmapping.ResultValue
import com.syrolix.sapint.viewmapping.ViewPath

import java.util.LinkedList

class ResourceResult(override val result: ResultValue) : CSVResult(result) {
    override fun values(path: List<String>): Iterable<CSVResult> {
        // A null lookup gives an empty list; ResultValue children stay navigable rows and other
        // nodes become leaf rows.
        return result
                .getValues(ViewPath(LinkedList(path)))?.map{ res ->
                    if (res is ResultValue) {
                        ResourceResult(res)
                    } else {
                        LiteralResult(res)
                    }
                } ?: listOf()
    }
}
