package com.syrolix.sapint.results

/**
 * Treat a singleton as if this was a stream result
 */
class SingletonResultStream(result: Result): ResultStream {

    override val call = result.call

    val results = listOf(result)

    /**
     * Each new iterator yields the single result once.
     */
    override fun iterator() = results.iterator()

    /**
     * Nothing to release.
     */
    override fun close() {}
}
