package com.syrolix.sapint.results

import com.syrolix.sapint.core.Call

/**
 * Common superclass for non-streamed and streamed results
 */
interface ResultOrStream {
    /**
     * Lets callers tell a single result from a sequence that must be iterated and closed.
     */
    val isStream: Boolean

    val call: Call
}
