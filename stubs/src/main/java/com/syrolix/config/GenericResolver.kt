// Stand-in for the maker's config library (com.syrolix.config), not served by any registry: called members only.
package com.syrolix.config

abstract class GenericResolver<T>(override val type: String) : ConfigResolver<T>
