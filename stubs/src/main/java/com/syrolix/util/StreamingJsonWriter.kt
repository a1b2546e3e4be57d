// Stand-in for the maker's utility library (com.syrolix.util), not served by any registry: called members only.
package com.syrolix.util

import com.fasterxml.jackson.core.JsonEncoding
import com.fasterxml.jackson.core.JsonFactory
import java.io.OutputStream

/**
 * Writes JSON as UTF-8 straight to [out]; closing the writer closes [out].
 */
class StreamingJsonWriter(out: OutputStream) : JsonWriter(JsonFactory().createGenerator(out, JsonEncoding.UTF8))
