package com.syrolix.sapint.core

/**
 * name of the default endpoint
 */
val DEFAULT_ENDPOINT_NAME = "deflt"
