// Stand-in for the maker's web API library (com.syrolix.webapi.dispatch), not served by any registry: called members only.
package com.syrolix.webapi.dispatch

/**
 * URL templates such as `/id/stations/{__id}`.
 */
object CompiledTemplate {
    /** Matches one `{name}` variable of a URL template; group 1 is the name. */
    const val varPattern = "\\{([^{}/]+)\\}"
}
