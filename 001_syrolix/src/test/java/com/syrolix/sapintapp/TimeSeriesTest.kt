/*
 * Starts a local Cassandra process once for the whole class, waits until it accepts a connection,
 * then loads the schema and writes four readings into both a by-date and a by-measure table. Each
 * test then calls /data/readings with a query string, through helpers that set the Accept header
 * and reduce the JSON items to their values. The second class runs without Cassandra credentials
 * and expects the data source's error as a 500.
 */
package com.syrolix.sapintapp

import com.datastax.driver.core.Cluster
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.time.Instant
import java.util.Date
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity

/** A timeseries endpoint over a Cassandra of its own (servers/cassandra), which needs credentials. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = [
    "sapi-nt.config.loadSpecPath=classpath:timeseries", "cassandra.user=cassandra", "cassandra.password=cassandra"])
class TimeSeriesTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    /**
     * Appends the query string to /data/readings and sets Accept to the given type; the body comes
     * back as a String whatever the status, so callers check the status themselves.
     */
    fun get(query: String, type: MediaType = MediaType.APPLICATION_JSON): ResponseEntity<String> =
        rest.exchange("/data/readings?$query", HttpMethod.GET,
            HttpEntity<Void>(HttpHeaders().apply { accept = listOf(type) }), String::class.java)

    /**
     * Fails the test unless the status is 200, showing the body as the message, then returns the
     * elements of the items array.
     */
    fun items(query: String): List<JsonNode> =
        ObjectMapper().readTree(get(query).also { assertEquals(HttpStatus.OK, it.statusCode, it.body) }.body)["items"].toList()

    /**
     * Keeps the order of items, so assertions with listOf check order and those with setOf do not.
     */
    fun values(query: String) = items(query).map { it["value"].asDouble() }

    /**
     * Asks for text/html, then checks for a 400 and for the message in the body, printing the body
     * if it is absent.
     */
    fun error(query: String, message: String) {
        val response = get(query, MediaType.TEXT_HTML)
        assertEquals(HttpStatus.BAD_REQUEST, response.statusCode)
        assertTrue(response.body!!.contains(message), response.body)
    }

    @Test
    fun `readings by measure come from the by-measure table and by date from the by-date table`() {
        // The three m1 readings come newest first: 3.5 (Jan 2), 2.5 (10:00), then 1.5 (09:00). The
        // date query covers both measures (m1's 1.5 and 2.5, m2's 7.0), so only the set is
        // compared.
        assertEquals(listOf(3.5, 2.5, 1.5), values("measure=m1"))
        assertEquals(setOf(1.5, 2.5, 7.0), values("date=2024-01-01").toSet())
    }

    @Test
    fun `meta filters match name=value entries, each value of a set`() {
        // Of m1's readings only 2.5 is Suspect, which leaves 3.5 and 1.5.
        assertEquals(listOf(3.5, 1.5), values("measure=m1&quality=Good"))
        // Both entries must match, and only the 1.5 reading also has count=3.
        assertEquals(listOf(1.5), values("quality=Good&count=3"))
        // No reading holds both quality values, so a repeated name matches only readings carrying
        // every value.
        assertEquals(listOf<Double>(), values("quality=Good&quality=Suspect"))
    }

    @Test
    fun `a timestamp filter derives its date, and a set of timestamps needs one`() {
        // The date 2024-01-01 comes from the timestamp, which matches m1's 1.5 and m2's 7.0.
        assertEquals(setOf(1.5, 7.0), values("dateTime=2024-01-01T09:00:00Z").toSet())
        assertEquals(listOf(1.5), values("measure=m1&dateTime=2024-01-01T09:00:00Z"))
        assertEquals(listOf(2.5, 1.5), values("date=2024-01-01&dateTime=2024-01-01T09:00:00Z&dateTime=2024-01-01T10:00:00Z&measure=m1"))
        // The same two timestamps without date= are refused.
        error("dateTime=2024-01-01T09:00:00Z&dateTime=2024-01-01T10:00:00Z", "Cannot filter on set of timestamps without explicit date")
    }

    @Test
    fun `earliest and latest give one reading of each measure, and need a measure`() {
        // m1's earliest is 1.5 (Jan 1 09:00) and its latest is 3.5 (Jan 2); m2 has only 7.0.
        assertEquals(listOf(1.5), values("measure=m1&earliest"))
        assertEquals(listOf(3.5), values("measure=m1&latest"))
        assertEquals(setOf(1.5, 7.0), values("measure=m1&measure=m2&earliest").toSet())
        error("latest", "Can only use earliest/latest filter for specific measure or sets of measures")
    }

    @Test
    fun `_limit limits the readings, and an offset is refused`() {
        // Two of m1's three readings, the newest first.
        assertEquals(listOf(3.5, 2.5), values("measure=m1&_limit=2"))
        error("measure=m1&_limit=2&_offset=1", "Cassadra Time Series does not support offsets")
    }

    @Test
    fun `a reading in JSON and in CSV`() {
        // single() fails unless exactly one reading matches.
        val item = items("measure=m1&dateTime=2024-01-01T09:00:00Z").single()
        assertEquals("http://localhost/obs/m1/2024-01-01T09:00:00Z", item["@id"].asText())
        assertEquals("http://localhost/measure/m1", item["measure"]["@id"].asText())
        assertEquals("2024-01-01", item["date"].asText())
        assertEquals("2024-01-01T09:00:00Z", item["dateTime"].asText())
        assertEquals("Good", item["quality"].asText())
        assertEquals(3, item["count"].asInt())
        // CSV gives a header and one row with the JSON fields in the same order; trim drops the
        // trailing line break before splitting.
        val csv = get("measure=m1&dateTime=2024-01-01T09:00:00Z", MediaType("text", "csv")).body!!
        assertEquals(listOf("@id,measure,value,date,dateTime,quality,count",
            "http://localhost/obs/m1/2024-01-01T09:00:00Z,http://localhost/measure/m1,1.5,2024-01-01,2024-01-01T09:00:00Z,Good,3"),
            csv.trim().lines())
    }

    companion object {
        /**
         * Set in start and ended in stop.
         */
        lateinit var cassandra: Process

        /** Starts Cassandra as servers/cassandra lays it out, and loads the schema and the readings. */
        @BeforeAll
        @JvmStatic
        fun start() {
            val server = "../servers/cassandra"
            // Deleted first, so each run begins with empty storage.
            val data = File("target/cassandra").apply { deleteRecursively() }
            // Runs the test JVM's own java with the server's options file, config and classpath
            // file; all output goes to target/cassandra.log.
            cassandra = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "@$server/jvm.options",
                "-Dcassandra.config=" + File("$server/cassandra.yaml").toURI(), "-Dcassandra.storagedir=${data.absolutePath}",
                "-cp", File("$server/target/classpath.txt").readText().trim(), "org.apache.cassandra.service.CassandraDaemon")
                .redirectErrorStream(true).redirectOutput(File("target/cassandra.log")).start()
            // Counts tries from 1 and stops at the first connected session. A failed try closes
            // its cluster and waits a second; after 120 tries, or once the process has exited, the
            // last error is thrown.
            val session = generateSequence(1) { it + 1 }.firstNotNullOf { tries ->
                val cluster = Cluster.builder().addContactPoint("127.0.0.1").withPort(19042)
                    .withCredentials("cassandra", "cassandra").withoutJMXReporting().build()
                try { cluster.connect() } catch (e: Exception) {
                    cluster.close()
                    if (tries == 120 || !cassandra.isAlive) throw e
                    Thread.sleep(1000)
                    null
                }
            }
            // Strips -- comments up to the end of each line and splits on ; so that each statement
            // runs alone; blank pieces, such as the one after the last ;, are skipped.
            TimeSeriesTest::class.java.getResource("/cassandra/schema.cql")!!.readText().replace(Regex("--.*"), "")
                .split(";").filter { it.isNotBlank() }.forEach { session.execute(it) }
            // The same rows go into both tables, so queries by date and by measure see the same
            // readings.
            for (table in listOf("measures_by_date", "measures_by_measurereference")) {
                val insert = session.prepare("INSERT INTO dev.$table (measurereference, date, timestamp, value, meta) VALUES (?, ?, ?, ?, ?)")
                for ((measure, time, value, meta) in listOf(
                        listOf("m1", "2024-01-01T09:00:00Z", 1.5, setOf("quality=Good", "count=3")),
                        listOf("m1", "2024-01-01T10:00:00Z", 2.5, setOf("quality=Suspect")),
                        listOf("m1", "2024-01-02T09:00:00Z", 3.5, setOf("quality=Good")),
                        listOf("m2", "2024-01-01T09:00:00Z", 7.0, setOf("quality=Good")))) {
                    // The date column takes the first 10 characters, e.g. 2024-01-01, and meta
                    // holds the name=value strings that the meta filters match.
                    session.execute(insert.bind(measure, (time as String).take(10), Date.from(Instant.parse(time)), value, meta))
                }
            }
            // The test data is loaded, so the driver is closed here while the Cassandra process
            // keeps running.
            session.cluster.close()
        }

        @AfterAll
        @JvmStatic
        fun stop() {
            cassandra.destroy()
            // Waits for the process to end after destroy.
            cassandra.waitFor()
        }
    }
}

/** `authenticationMode: required` with no credentials in the properties or the environment. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["sapi-nt.config.loadSpecPath=classpath:timeseries"])
class TimeSeriesNoCredentialsTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Test
    fun `a missing credential is the data source's error`() {
        val headers = HttpHeaders().apply { accept = listOf(MediaType.TEXT_HTML) }
        val response = rest.exchange("/data/readings?measure=m1", HttpMethod.GET, HttpEntity<Void>(headers), String::class.java)
        // The credential properties are absent here, so the data source fails and the request ends
        // in a 500.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.statusCode)
        assertTrue(response.body!!.contains("Could not find auth credentials for cassandara datasource cassandra"))
    }
}
