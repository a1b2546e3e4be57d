// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

class EpiException(message: String) : RuntimeException(message)
