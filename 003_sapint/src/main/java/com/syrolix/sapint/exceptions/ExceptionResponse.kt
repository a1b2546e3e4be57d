/*
 * Bundles an exception's name, cause and message into one immutable data-class value.
 */
package com.syrolix.sapint.exceptions

data class ExceptionResponse(val name: String, val cause: String, val message: String)
