/*
 * Leaf row for literal results: any path lookup yields an empty list.
 */
package com.syrolix.sapint.marshalling

import com.syrolix.sapint.viewmapping.ResultNode

class LiteralResult(result: ResultNode) : CSVResult(result) {
    override fun values(path: List<String>): List<CSVResult> {
        return listOf()
    }
}
