package com.syrolix.sapint.query.impl

/**
 * Page of a list query; a null limit sets no limit.
 */
data class Limit(
    val limit: Int? = null,
    val offset: Int = 0
) {
}
