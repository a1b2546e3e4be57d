// Stand-in for the maker's storage library (com.syrolix.storage), not served by any registry: called members only.
package com.syrolix.storage

/**
 * Something stored under an id.
 */
interface Record {
    fun id(): String
}
