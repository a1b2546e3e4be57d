/*
 * Tests how the specs in the hydro folder turn into responses: which config classes load, and how
 * list, item, template and forward endpoints query their sources. It also covers how the format is
 * chosen, how CSV, caching headers and errors look, and that edits to the spec folder take effect
 * while running. The companion copies the folder to a temporary directory and registers it as the
 * spec path before the context starts, so one test can add, change and delete a file. The
 * file-level helpers send requests, key items by @id and compare concurrent answers;
 * JsonPreferredTest reuses them with different API flags.
 */
package com.syrolix.sapintapp

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.datasources.CassandraDataSource
import com.syrolix.sapint.datasources.ClassPathSparqlDataSource
import com.syrolix.sapint.datasources.FileSparqlDataSource
import com.syrolix.sapint.datasources.RemoteSparqlDataSource
import com.syrolix.sapint.endpoints.ForwardEndpointSpec
import com.syrolix.sapint.endpoints.ItemEndpointSpec
import com.syrolix.sapint.endpoints.ListEndpointSpec
import com.syrolix.sapint.endpoints.TemplateEndpointSpec
import com.syrolix.sapint.endpoints.TimeSeriesEndpointSpec
import com.syrolix.sapint.endpoints.ViewConfig
import com.syrolix.sapint.engines.impl.ConfigEngine
import com.syrolix.sapint.exceptions.WebException
import com.syrolix.sapint.viewmapping.ModelSpec
import java.io.StringReader
import java.nio.file.Files
import java.util.concurrent.Executors
import org.apache.jena.rdf.model.ModelFactory
import org.apache.jena.vocabulary.RDFS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.context.ApplicationContext
import org.springframework.core.io.ClassPathResource
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.web.client.ResponseExtractor

/**
 * Item IRIs use this fixed base rather than the test server's random port, so the expected ids do
 * not depend on the port.
 */
private const val ID = "http://localhost:8080/id/"

/**
 * A null accept leaves the header off the entity, but RestTemplate still fills in Accept from its
 * converters for a String response. That is why typeWithoutAccept calls execute with no request
 * callback, so no Accept header is sent at all.
 */
private fun TestRestTemplate.get(path: String, accept: String? = null): ResponseEntity<String> =
    exchange(path, HttpMethod.GET, HttpEntity<Void>(HttpHeaders().apply { accept?.let { set("Accept", it) } }), String::class.java)

/** The content type of a request sent with no Accept header at all. */
private fun TestRestTemplate.typeWithoutAccept(path: String): String =
    restTemplate.execute(path, HttpMethod.GET, null, ResponseExtractor { it.headers.contentType.toString() })!!

/** Each path, asked for many times at once, gets the answer that it gets alone. */
internal fun assertAnswersAlone(paths: List<String>, answer: (String) -> String) {
    // The expected answers are taken one path at a time, before any concurrency starts.
    val alone = paths.associateWith(answer)
    val pool = Executors.newFixedThreadPool(8)
    // Twenty rounds over all paths are submitted to eight threads, so requests for different paths
    // overlap. Each future is compared with that path's solo answer, and get rethrows any failure
    // raised inside the task.
    try {
        (1..20).flatMap { paths.map { path -> path to pool.submit<String> { answer(path) } } }
            .forEach { (path, future) -> assertEquals(alone[path], future.get(), path) }
    } finally {
        // Runs even when an assertion fails, so the pool's threads end once their queued tasks are
        // done.
        pool.shutdown()
    }
}

private fun ResponseEntity<String>.json(): JsonNode = ObjectMapper().readTree(body)

private fun ResponseEntity<String>.items(): Map<String, JsonNode> = json()["items"].associateBy { it["@id"].asText() }

/** The spec folder `hydro` (Turtle data under it stays on the classpath), served from a copy that the tests may change. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["sapi-nt.api.maxAge=30"])
class SpecToResponseTest {

    companion object {
        /**
         * Built when the companion initialises, which happens before Spring reads the dynamic
         * property, so the copy exists when specs load. Only plain files are copied; subfolders
         * are not.
         */
        val specDir = Files.createTempDirectory("hydro").also { dir ->
            ClassPathResource("hydro").file.listFiles()!!.filter { it.isFile }.forEach { it.copyTo(dir.resolve(it.name).toFile()) }
        }

        @JvmStatic
        @DynamicPropertySource
        fun specPath(registry: DynamicPropertyRegistry) = registry.add("sapi-nt.config.loadSpecPath") { specDir.toString() }
    }

    @Autowired
    lateinit var rest: TestRestTemplate

    @Autowired
    lateinit var api: APIManager

    @Autowired
    lateinit var context: ApplicationContext

    /**
     * Polls the check every 100 ms and fails with the message once 10 seconds have passed. It is
     * used where a change to the spec folder is served only after some delay.
     */
    private fun await(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue(System.currentTimeMillis() < end, "spec change not served")
            Thread.sleep(100)
        }
    }

    @Test
    fun `every spec type loads, and a call takes the engine and data source that its endpoint names`() {
        // Each named config must have exactly this class. get gives null for an unknown name, and
        // the !! turns that into an exception rather than an assertion.
        mapOf("defaultModel" to ModelSpec::class, "defaultDataSource" to ClassPathSparqlDataSource::class,
            "fileSource" to FileSparqlDataSource::class, "remoteSource" to RemoteSparqlDataSource::class,
            "cassSource" to CassandraDataSource::class, "hydroEngine" to ConfigEngine::class, "stationView" to ViewConfig::class
        ).forEach { (name, cls) -> assertEquals(cls, api.configs.get(name)!!::class, name) }
        mapOf("stations" to ListEndpointSpec::class, "station" to ItemEndpointSpec::class, "stationsOn" to TemplateEndpointSpec::class,
            "riverStations" to ForwardEndpointSpec::class, "measures" to TimeSeriesEndpointSpec::class
        ).forEach { (name, cls) ->
            assertEquals(cls, api.configs.get(name)!!::class, name)
            // Endpoint configs and the spec manager's endpoint specs must be the same instance,
            // not equal copies.
            assertSame(api.configs.get(name), api.specManager.getEndpointSpec(name))
        }
        // createCall is driven without HTTP, from a path and an empty parameter map.
        assertTrue(api.createCall(api.createRequest("/id/stations", mapOf()))!!.engine is ConfigEngine)
        val catchment = api.createCall(api.createRequest("/id/catchments/c1", mapOf()))!!
        assertSame(context.getBean("defaultEngine"), catchment.engine)
        assertTrue(catchment.datasource is FileSparqlDataSource)
    }

    @Test
    fun `a list runs its base query through the view, also distinct and in union style`() {
        // The .json extension fixes the format, and keying items by @id lets each station be found
        // regardless of order.
        val items = rest.get("/id/stations.json").items()
        assertEquals(setOf("${ID}stations/s1", "${ID}stations/s2"), items.keys)
        val s1 = items["${ID}stations/s1"]!!
        // s1 has two labels, so label comes back as an array and is compared as a set.
        assertEquals(setOf("Kew", "Kew Bridge"), s1["label"].map { it.asText() }.toSet())
        assertEquals("Thames Basin", s1["catchment"]["label"].asText())
        // the base query finds s1 once for each label: distinct keeps a page of two to two stations
        val union = rest.get("/id/stations-union.json?_limit=2").json()["items"]
        // The union endpoint must return the same stations, and the same s1 object, as the plain
        // list.
        assertEquals(items.keys, union.map { it["@id"].asText() }.toSet())
        assertEquals(s1, union.first { it["@id"].asText() == "${ID}stations/s1" })
    }

    @Test
    fun `an item is described from the classpath source, selected through its view from the file source or by its own query, and must exist and be a legal IRI`() {
        // s1 shows names from the classpath source. Catchment c1 below reads Upper Thames from the
        // file source, which differs from the Thames Basin seen through the station.
        val s1 = rest.get("/id/stations/s1.json").items()["${ID}stations/s1"]!!
        assertEquals(listOf("Thames", "Thames Basin"), listOf(s1["riverName"].asText(), s1["catchment"]["label"].asText()))
        assertEquals("Upper Thames", rest.get("/id/catchments/c1.json").items()["${ID}catchments/c1"]!!["label"].asText())
        assertEquals("Station", rest.get("/def/hydro/Station.json").items()["http://localhost:8080/def/hydro/Station"]!!["label"].asText())
        // An id with no data answers 404.
        assertEquals(HttpStatus.NOT_FOUND, rest.get("/id/stations/s9.json").statusCode)
        // Tomcat turns such a path away itself, so the request goes to the API directly
        val call = api.createCall(api.createRequest("/id/stations/a|b", mapOf()))!!
        // The | character cannot appear in an IRI, so getResults raises a WebException carrying
        // 400.
        assertEquals(HttpStatus.BAD_REQUEST, assertThrows<WebException> { call.getResults() }.httpStatus)
    }

    @Test
    fun `a template is bound from the parameters, a forward from its own path, and an unbound template is an error`() {
        // stations-on takes river from the query string, while the forward endpoint takes Avon
        // from its own path.
        assertEquals(setOf("${ID}stations/s1"), rest.get("/data/stations-on.json?river=Thames").items().keys)
        assertEquals(setOf("${ID}stations/s2"), rest.get("/data/rivers/Avon/stations.json").items().keys)
        // a row whose id is unbound, after rows with one, is a result of its own
        assertEquals("none", rest.get("/data/labels.json").json()["items"].last()["label"].asText())
        // Without river the template keeps an unfilled variable, and the request answers 400 with
        // that message.
        val unbound = rest.get("/data/stations-on.json")
        assertEquals(HttpStatus.BAD_REQUEST, unbound.statusCode)
        assertTrue(unbound.body!!.contains("Query not fully instantiated"))
    }

    @Test
    fun `the path extension picks the format, whatever the Accept header`() {
        // The .json extension wins over an HTML Accept. Paging by 1 from offset 1 yields one item,
        // and hasFormat links the same query with the .ttl extension.
        val json = rest.get("/id/stations.json?_limit=1&_offset=1", "text/html").json()
        val meta = json["meta"]
        assertEquals("Syrolix", meta["publisher"].asText())
        assertEquals("OGL", meta["licenseName"].asText())
        assertTrue(meta["hasFormat"].any { it.asText() == "${ID}stations.ttl?_limit=1&_offset=1" })
        assertEquals(listOf(1, 1, 1), listOf(meta["limit"].asInt(), meta["offset"].asInt(), json["items"].size()))
        // Each RDF response is parsed back with Jena, using the syntax name paired with its media
        // type, and must state that s2 has the label Bath.
        for ((ext, type) in mapOf("ttl" to ("text/turtle" to "TTL"), "rdf" to ("application/rdf+xml" to "RDF/XML"))) {
            val response = rest.get("/id/stations/s2.$ext", "application/json")
            assertEquals(type.first, response.headers.contentType.toString())
            val model = ModelFactory.createDefaultModel().read(StringReader(response.body!!), null, type.second)
            assertTrue(model.contains(model.getResource("${ID}stations/s2"), RDFS.label, "Bath"))
        }
        val html = rest.get("/id/stations.html", "application/json")
        // includes ignores the charset parameter, so text/html;charset=UTF-8 matches.
        assertTrue(html.headers.contentType!!.includes(MediaType.TEXT_HTML))
        assertTrue(html.body!!.contains("<h1>stations</h1>") && html.body!!.contains("Kew Bridge"))
        assertTrue(rest.get("/id/stations/s2.html").body!!.contains("<h1>${ID}stations/s2</h1>"))
    }

    @Test
    fun `the Accept header picks the format, HTML by default and for any type`() {
        // Each Accept value maps to the content type expected back. A wildcard falls to HTML, and
        // q=0.5 on HTML lets JSON win.
        mapOf("application/json" to "application/json", "text/turtle" to "text/turtle", "application/rdf+xml" to "application/rdf+xml",
            "text/csv" to "text/csv", "text/html" to "text/html;charset=UTF-8", "*/*" to "text/html;charset=UTF-8",
            "text/html;q=0.5, application/json" to "application/json"
        ).forEach { (accept, type) -> assertEquals(type, rest.get("/id/stations/s2", accept).headers.contentType.toString(), accept) }
        // With no Accept header at all, the default is HTML as well.
        assertEquals("text/html;charset=UTF-8", rest.typeWithoutAccept("/id/stations/s2"))
    }

    @Test
    fun `CSV follows the csvmap, joins several values with a bar and writes the id unless the view leaves it out`() {
        // The header row uses the csvmap's column names. s1's two labels are joined with a bar,
        // and Bath's row ends in an empty catchment column.
        val list = rest.get("/id/stations.csv").body!!.lines()
        assertEquals("name,catchment", list[0])
        assertEquals(setOf("Bath,", "Kew|Kew Bridge,Thames Basin"), list.drop(1).filter { it.isNotEmpty() }.toSet())
        // Without a csvmap the columns are @id and the properties. lines() yields a final empty
        // string after the last line break. The Station view leaves out @id, so only label is
        // written.
        assertEquals(listOf("@id,label", "${ID}catchments/c1,Upper Thames", ""), rest.get("/id/catchments/c1.csv").body!!.lines())
        assertEquals(listOf("label", "Station", ""), rest.get("/def/hydro/Station.csv").body!!.lines())
    }

    @Test
    fun `concurrent requests each get their own item and CSV columns`() {
        // Items and CSV from different views are mixed, so shared state would show up as wrong
        // items or columns. CSV lines are sorted before comparing so row order does not matter.
        val paths = listOf("/id/stations/s1.json", "/id/stations/s2.json", "/def/hydro/Station.json",
            "/id/stations.csv", "/id/catchments/c1.csv", "/def/hydro/Station.csv")
        assertAnswersAlone(paths) { path -> rest.get(path).body!!.let { if (path.endsWith(".csv")) it.lines().sorted().toString() else ObjectMapper().readTree(it)["items"].toString() } }
    }

    @Test
    fun `every response varies on Accept and is cached for the max age of its spec, else of the API`() {
        // stations takes 60 from its own spec, while the item and the unknown path fall back to
        // the 30 set by sapi-nt.api.maxAge above.
        for ((path, maxAge) in mapOf("/id/stations.json" to 60, "/id/stations/s1.json" to 30, "/id/nothing.json" to 30)) {
            val headers = rest.get(path).headers
            assertEquals(listOf("Accept"), headers.vary, path)
            assertEquals("max-age=$maxAge", headers.cacheControl, path)
        }
    }

    @Test
    fun `a spec file added, changed or deleted while running changes what is served`() {
        val file = specDir.resolve("extra.yaml")
        // %s fills in the class and %<s reuses the same argument, so the query and the view name
        // one class.
        val spec = "name: extra\ntype: list\nurl: /id/extra\nquery: ?id a hy:%s\nview: {class: hy:%<s}\n"
        Files.writeString(file, spec.format("Station"))
        // Each stage waits for the served result instead of asserting at once. The Station version
        // lists two stations, and the Catchment version only c1.
        await { rest.get("/id/extra.json").statusCode == HttpStatus.OK }
        assertEquals(2, rest.get("/id/extra.json").items().size)
        Files.writeString(file, spec.format("Catchment"))
        await { rest.get("/id/extra.json").items().keys == setOf("${ID}catchments/c1") }
        Files.delete(file)
        // Once the file is deleted the path is unknown again and answers 400.
        await { rest.get("/id/extra.json").statusCode == HttpStatus.BAD_REQUEST }
    }

    @Test
    fun `errors render the err template, an unknown parameter is a 400 naming it, a WebException keeps its status, others are 500`() {
        // Each case asks for JSON yet gets the HTML error page. An unknown parameter is named in
        // the message, a missing item or class is 404, and a broken query is a 500 naming the
        // parse exception.
        for ((path, status, text) in listOf(Triple("/id/stations.json?foo=1", 400, "recognized: [foo]"),
            Triple("/id/stations/s9.json", 404, "No results found"), Triple("/def/hydro/Nothing.json", 404, "No results found"),
            Triple("/id/broken.json", 500, "QueryParseException"))) {
            val response = rest.get(path, "application/json")
            assertEquals(status, response.statusCodeValue, path)
            assertTrue(response.body!!.contains("<title>Error</title>") && response.body!!.contains(text), path)
        }
    }
}

/**
 * Runs the classpath hydro folder with JSON preferred over HTML, and with an item result given as
 * a single object instead of an items array.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = ["sapi-nt.config.loadSpecPath=classpath:hydro",
    "sapi-nt.api.jsonPreferred=true", "sapi-nt.api.itemResultAsArray=false"])
class JsonPreferredTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Test
    fun `with jsonPreferred any type or none gives JSON, and without itemResultAsArray an item is a single object`() {
        // A bare wildcard and HTML listed beside a wildcard both give JSON; only text/html on its
        // own still gets HTML.
        for (accept in listOf("*/*", "text/html, */*")) {
            assertEquals("application/json", rest.get("/id/stations/s2", accept).headers.contentType.toString(), accept)
        }
        assertEquals("application/json", rest.typeWithoutAccept("/id/stations/s2"))
        assertEquals("text/html;charset=UTF-8", rest.get("/id/stations/s2", "text/html").headers.contentType.toString())
        // With itemResultAsArray off, the item sits under item, while a list keeps its items
        // array.
        assertEquals("Bath", rest.get("/id/stations/s2.json").json()["item"]["label"].asText())
        assertEquals(2, rest.get("/id/stations.json").json()["items"].size())
    }
}
