package com.syrolix.sapint.util

import java.io.File
import org.springframework.core.io.Resource
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

private val BASE_URI_PATTERN = Regex("^(https?://[^/]*)/(.*)$")
fun String.asLocalURI(): String  = this.replace(BASE_URI_PATTERN, "/\$2")

fun String.rootURI(): String  = this.replace(BASE_URI_PATTERN, "\$1")

// Strips a trailing extension that lies in the last path segment
fun String.trimExtension(): String = this.removeSuffix(Regex("\\.((?:.(?!/)))+\$").find(this)?.value ?: "")


fun Resource.isDirectory(): Boolean =
    this.isFile && this.file.isDirectory


    /**
     * Other paths are treated as filesystem paths, for example "data/x" becomes "file:data/x".
     */
    fun resolveResourcePath(path: String): Resource = if (path.startsWith("classpath:") || path.startsWith("file:"))
        PathMatchingResourcePatternResolver().getResource(path)
    else PathMatchingResourcePatternResolver().getResource("file:" + path)

/**
 * The folder that a spec path names, plainly, as "file:" or as "classpath:"; null when it is no folder.
 */
fun resolveDirPath(path: String): File? = resolveResourcePath(path).let { if (it.isDirectory()) it.file else null }
