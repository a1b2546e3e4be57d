package com.syrolix.sapint.results

import java.io.Closeable
import kotlin.sequences.Sequence

/**
 * Represents a stream of results
 */
interface ResultStream : Sequence<Result>, Closeable, ResultOrStream {
    /**
     * Always true. Implementations must also be closed after use.
     */
    override val isStream get() = true
}
