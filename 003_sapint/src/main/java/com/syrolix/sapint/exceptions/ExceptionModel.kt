/*
 * Holds the class name, cause message and message shown on the error page.
 */
package com.syrolix.sapint.exceptions

data class ExceptionModel (
    val name: String,
    val cause: String,
    val message: String
)
