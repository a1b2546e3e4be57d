@file:JvmName("CassandraDataSourceKt")

package com.syrolix.sapint.datasources

const val CASS_AUTH_USER_ENV = "CASS_AUTH_USER"

const val CASS_AUTH_PASSWORD_ENV = "CASS_AUTH_PASSWORD"

/**
 * Compared exactly with authenticationMode; any other value, including the default "none",
 * connects without credentials.
 */
const val CASS_AUTH_MODE_REQUIRED = "required"

const val CASS_AUTH_USER_PROP = "cassandra.user"

const val CASS_AUTH_PASSWORD_PROP = "cassandra.password"
