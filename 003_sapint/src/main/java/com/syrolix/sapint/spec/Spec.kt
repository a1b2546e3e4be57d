package com.syrolix.sapint.spec

import com.syrolix.storage.Record

/**
 * Common interface of the specifications.
 */
interface Spec : Record {
    /** The name of the specification */
    val name: String
    /** The kind of specification */
    val type: String
    /**
     * The record id is the spec name, so specs with equal names share an id.
     */
    override fun id() : String = name
}
