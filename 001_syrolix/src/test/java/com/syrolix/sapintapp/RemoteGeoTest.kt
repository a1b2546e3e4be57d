/*
 * Starts a separate Fuseki server process before the Spring context and points the spec path at a
 * copy of the geo specs with that server's port filled in. It then checks reading from a remote
 * SPARQL source, GeoJSON output and the spatial filters. The DynamicPropertySource method runs
 * before the context is built, so the server is listening and the spec copy exists when specs
 * load. The AfterAll hook stops the process when the class is done. Most checks go over HTTP, but
 * the geometry test also calls the ContentNegotiator and APIManager beans on a mock request.
 */
package com.syrolix.sapintapp

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.syrolix.sapint.content.ContentNegotiator
import com.syrolix.sapint.core.APIManager
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLEncoder
import java.nio.file.Files
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.core.io.ClassPathResource
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.mock.web.MockHttpServletRequest
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.web.context.request.ServletWebRequest

/** Remote SPARQL sources on a Fuseki of its own (servers/fuseki, with the PG_Select stand-in) serving geo/data.ttl. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RemoteGeoTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Autowired
    lateinit var negotiator: ContentNegotiator

    @Autowired
    lateinit var api: APIManager

    companion object {
        lateinit var fuseki: Process

        @JvmStatic
        @DynamicPropertySource
        fun specs(registry: DynamicPropertyRegistry) {
            // Binding port 0 lets the operating system pick a free loopback port. The socket is
            // closed right away so the Fuseki process can bind the same number.
            val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
            // getFile needs the geo resource to be a directory on the file system, not inside a
            // jar; that folder becomes the server's working directory.
            val geo = ClassPathResource("geo").file
            // The server runs in a new JVM whose classpath is read from a file under
            // ../servers/fuseki/target, so that module must be built first and the relative paths
            // must resolve from the working directory. Server output goes to target/fuseki.log.
            fuseki = ProcessBuilder("${System.getProperty("java.home")}/bin/java", "-cp",
                File("../servers/fuseki/target/classpath.txt").readText(), "org.apache.jena.fuseki.main.cmds.FusekiMainCmd",
                "--localhost", "--port", "$port", "--conf", File("../servers/fuseki/fuseki.ttl").absolutePath)
                .directory(geo).redirectErrorStream(true).redirectOutput(File("target/fuseki.log")).start()
            // Polls every 200 ms until a TCP connect succeeds. If the process dies first, the loop
            // ends as well, so the wait cannot hang and the later requests fail instead.
            while (fuseki.isAlive && runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(200)
            val dir = Files.createTempDirectory("geo-specs")
            // Every PORT in specs.yaml is replaced by the chosen port so the remote sources reach
            // this server; the classpath file itself is left unchanged.
            File(dir.toFile(), "specs.yaml").writeText(File(geo, "specs.yaml").readText().replace("PORT", "$port"))
            registry.add("sapi-nt.config.loadSpecPath") { dir.toString() }
            registry.add("server.address") { "127.0.0.1" }
        }

        @JvmStatic
        @AfterAll
        fun stop() {
            // destroy asks the process to end and waitFor blocks until it has, so the port is free
            // before the JVM moves on.
            fuseki.destroy()
            fuseki.waitFor()
        }
    }

    /**
     * A URI is passed instead of a string so that values already percent-encoded, like the polygon
     * below, are not expanded and encoded a second time.
     */
    fun get(url: String, type: String = "application/json"): ResponseEntity<String> =
        rest.exchange(URI(url), HttpMethod.GET, HttpEntity<Void>(HttpHeaders().apply { accept = MediaType.parseMediaTypes(type) }), String::class.java)

    fun json(url: String, type: String = "application/json"): JsonNode = ObjectMapper().readTree(get(url, type).body)

    /** The local names of the items listed at url, sorted. */
    fun ids(url: String) = json(url)["items"].map { it["@id"].asText().substringAfterLast('/') }.sorted()

    /**
     * Asks for HTML so the error page is rendered, then requires a 400 and the message as a
     * substring. The body is passed as the failure message so a mismatch shows the whole page.
     */
    fun error(url: String, message: String) {
        val response = get(url, "text/html")
        assertEquals(400, response.statusCodeValue)
        assertTrue(response.body!!.contains(message), response.body)
    }

    @Test
    fun `list and item endpoints read a remote source`() {
        assertEquals(listOf("s1", "s2", "s3"), ids("/id/stations"))
        val item = json("/id/stations/s2")["items"][0]
        assertEquals("Birch", item["label"].asText())
        assertEquals(2, item["code"].asInt())
    }

    @Test
    fun `geometry comes with with-geometry, the geojson extension or Accept, with and without a csvmap`() {
        // with-geometry puts the geometry on each item as a GeoJSON string, so that string is
        // parsed again to read its type.
        assertEquals("Point", ObjectMapper().readTree(json("/id/stations?with-geometry=true")["items"][0]["geometry"].asText())["type"].asText())
        val all = json("/id/stations.geojson")
        assertEquals("FeatureCollection", all["type"].asText())
        assertEquals(3, all["features"].size())
        // Features come in no fixed order, so one is found by its label. Its properties hold only
        // @id, code and label, while the coordinates sit under geometry.
        val feature = all["features"].first { it["properties"]["label"].asText() == "Alder" }
        assertEquals(listOf(-2.001433, 52.597792), feature["geometry"]["coordinates"].map { it.asDouble() })
        assertEquals(listOf("@id", "code", "label"), feature["properties"].fieldNames().asSequence().sorted().toList())
        val one = json("/id/stations/s3", "application/geo+json")["features"]
        assertEquals(listOf(-1.853798, 52.597703), one[0]["geometry"]["coordinates"].map { it.asDouble() })
        // With the mapped view, the properties follow the csvmap and are reduced to name. Sorting
        // the strings makes the choice of the second entry stable.
        assertEquals("{\"name\":\"Birch\"}", json("/id/stations.geojson?_view=mapped")["features"]
            .map { it["properties"].toString() }.sorted()[1])
        // Asking plain-stations for geometry is a 400 carrying the message that its spec has no
        // geo fetch support.
        error("/id/plain-stations?with-geometry=true", "Endpoint spec does not support geo fetch queries")
        // Both GeoJSON URLs run many times at once and each answer must equal the one-off answer.
        // This checks that property names from one view do not show up in another request.
        assertAnswersAlone(listOf("/id/stations.geojson", "/id/stations.geojson?_view=mapped")) { url ->
            json(url)["features"].map { it["properties"].fieldNames().asSequence().toList() }.toString() }
        // the content negotiator asks for geometry on the geojson extension as well
        val hrequest = MockHttpServletRequest("GET", "/id/stations.geojson")
        // A MockHttpServletRequest carries no Accept header, so the media type here comes from the
        // .geojson extension alone.
        assertEquals(listOf(MediaType("application", "geo+json")), negotiator.resolveMediaTypes(ServletWebRequest(hrequest)))
        assertEquals("true", api.createRequest(hrequest).getFirst("with-geometry"))
    }

    @Test
    fun `a circle filter keeps points within dist km, its bounding box also the corners`() {
        // plain stations keeps only s1 within 3 km. box-stations compares against the circle's
        // bounding box, so s2 in a corner of that box is also kept. From the lat/long centre, a
        // dist of 4 reaches s2 as well.
        assertEquals(listOf("s1"), ids("/id/stations?easting=400000&northing=300000&dist=3"))
        assertEquals(listOf("s1", "s2"), ids("/id/box-stations?easting=400000&northing=300000&dist=3"))
        assertEquals(listOf("s1"), ids("/id/stations?lat=52.597792&long=-2.001433&dist=3"))
        assertEquals(listOf("s1", "s2"), ids("/id/stations?lat=52.597792&long=-2.001433&dist=4"))
    }

    @Test
    fun `with postgisSupported the filters go through PG_Select, a polygon only so`() {
        // pg-stations sends the same filters through PG_Select and must give the same ids as the
        // endpoints above.
        assertEquals(listOf("s1"), ids("/id/pg-stations?easting=400000&northing=300000&dist=3"))
        assertEquals(listOf("s1", "s2"), ids("/id/pg-stations?lat=52.597792&long=-2.001433&dist=4"))
        // The polygon is URL-encoded GeoJSON; because get passes a URI, it is sent exactly as
        // encoded here.
        val within = URLEncoder.encode("{\"type\":\"Polygon\",\"coordinates\":[[[-2.01,52.59],[-1.95,52.59],[-1.95,52.63],[-2.01,52.63],[-2.01,52.59]]]}", "UTF-8")
        assertEquals(listOf("s1", "s2"), ids("/id/pg-stations?within=$within"))
        // The within filter is accepted only on the PostGIS endpoint. stations rejects it, and
        // plain-stations does not even recognise the circle parameters.
        error("/id/stations?within=$within", "support postgis query for PolygonFilter")
        error("/id/plain-stations?easting=400000&northing=300000&dist=3", "been recognized")
    }
}
