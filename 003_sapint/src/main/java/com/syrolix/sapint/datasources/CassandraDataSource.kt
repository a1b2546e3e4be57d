/*
 * Describes a Cassandra connection read from configuration, and hands out a driver Cluster and a
 * Session bound to the keyspace. Each is built lazily on first use and built again after it has
 * been closed. connect() goes through getCluster(), so a closed cluster is rebuilt before a new
 * session is opened. Credentials are looked up only when authenticationMode is "required", and
 * init() should run first so that Spring properties are consulted.
 */
package com.syrolix.sapint.datasources

import com.datastax.driver.core.Cluster
import com.datastax.driver.core.Session
import com.syrolix.config.ConfigItem
import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.spec.Spec
import com.syrolix.util.EpiException
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.JsonNode
import org.springframework.core.env.Environment

/**
 * Serialization leaves out null and empty values, and unknown config keys are ignored when
 * binding.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown=true)
class CassandraDataSource (

        // public state
        override
        val type: String = "cassandraDataSource",
        val contactPoints: List<String>,
        val keyspace: String = "dev",
        val port: Int = 9042,
        private val authenticationMode: String = "none"

): DataSource, ConfigItem, Spec {

    override var name: String = "cassandraDataSource"

    private var environment: Environment? = null
    @JsonIgnore
    override var json: JsonNode? = null

    /**
     * Cached driver objects: null until first requested, and replaced whenever they are found
     * closed.
     */
    private var _cluster: Cluster? = null
    private var _session: Session? = null

    override fun init(api: APIManager) {
        this.environment = api.environment
    }

    fun getCluster(): Cluster {
        if (_cluster == null || _cluster?.isClosed!!) {
            val builder = Cluster.builder()
            if (authenticationMode == CASS_AUTH_MODE_REQUIRED) {
                // A Spring property wins over the environment variable. If init() has not run,
                // environment is null and only the variable is read. User and password are
                // resolved separately, so they may come from different places.
                val user = environment?.getProperty(CASS_AUTH_USER_PROP) ?: System.getenv(CASS_AUTH_USER_ENV)
                val password = environment?.getProperty(CASS_AUTH_PASSWORD_PROP) ?: System.getenv(CASS_AUTH_PASSWORD_ENV)
                // Fails at build time when either value is missing, instead of connecting without
                // credentials.
                if (user == null || password == null) throw EpiException("Could not find auth credentials for cassandara datasource $name")
                builder.withCredentials(user, password)
            }
            contactPoints.forEach{ point ->
                builder.addContactPoint(point)
            }
            // The driver's JMX reporter needs metrics 3, and Spring Boot brings metrics 4.
            builder.withPort(port).withoutJMXReporting()
            _cluster = builder.build()
        }
        return _cluster!!
    }

    fun connect(): Session {
        if (_session == null || _session?.isClosed!!) {
            // The session is opened on the configured keyspace, "dev" unless set.
            _session = getCluster().connect(keyspace)
        }
        return _session!!
    }

}

const val CASS_AUTH_USER_ENV = "CASS_AUTH_USER"

const val CASS_AUTH_PASSWORD_ENV = "CASS_AUTH_PASSWORD"

const val CASS_AUTH_MODE_REQUIRED = "required"

const val CASS_AUTH_USER_PROP = "cassandra.user"

const val CASS_AUTH_PASSWORD_PROP = "cassandra.password"
