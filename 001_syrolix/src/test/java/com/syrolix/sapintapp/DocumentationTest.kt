/*
 * Starts the whole application on a fixed loopback port with documentation settings taken from
 * test resources. It then checks four things: the HTML reference page, the OpenAPI JSON, the
 * validator report and a static-path alias. The reference page and the alias are fetched over HTTP
 * through TestRestTemplate. The OpenAPI and validator checks call the injected
 * DocumentationController directly. The validator only works if the server really listens at
 * sapi-nt.api.baseURI, so the port and address properties must agree with that URI.
 */
package com.syrolix.sapintapp

import com.fasterxml.jackson.databind.ObjectMapper
import com.syrolix.sapint.webapi.DocumentationController
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpStatus

/**
 * The Hydro API with the spec folder, documentation.yaml and vocabulary under test resources doc/.
 * The validator fetches the example URLs from baseURI, so the port is fixed.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = [
    "server.port=18471", "server.address=127.0.0.1", "sapi-nt.api.baseURI=http://127.0.0.1:18471/",
    "sapi-nt.config.loadSpecPath=classpath:doc/specs", "sapi-nt.config.docSpecPath=classpath:doc",
    "sapi-nt.config.contextAliases[0].contextPath=/public", "sapi-nt.config.contextAliases[0].aliases[0]=classpath:/doc/"])
class DocumentationTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Autowired
    lateinit var controller: DocumentationController

    @Test
    fun `the reference page renders every part of the documentation`() {
        // Each expected snippet below is matched as an exact substring. Any change in attribute
        // order, whitespace or escaping of the rendered HTML fails the test, even if the page
        // looks the same.
        val response = rest.getForEntity("/doc/reference", String::class.java)
        assertEquals(HttpStatus.OK, response.statusCode)
        val body = response.body!!
        listOf(
            "<li><a href=\"#group-stations\">Stations</a></li>",           // navigation
            "<p>A <em>small</em> API</p>",                                  // markdown introduction from a file
            "<p>Stations on rivers</p>",                                    // inline html group description
            "<li><a href=\"#stations\">/id/stations</a> All stations</li>", // structure
            "<p>A missing one <a href=\"http://127.0.0.1:18471/id/nothing\">/id/nothing</a></p>", // summary
            "<h3 id=\"station\">/id/stations/{id}</h3>",                    // detail
            "<tr><td>id</td><td>string</td><td></td><td>The station id</td></tr>",
            "<tr><td>river</td><td></td><td>optional</td><td>The river at the station</td><td>default</td></tr>",
            "<tr><td>label</td><td>ex:label</td><td>The name of the station</td></tr>" // data reference
        ).forEach { assertTrue(body.contains(it), it) }
    }

    @Test
    fun `the OpenAPI document has info, server, components and a path per endpoint`() {
        // The controller's JSON string is parsed into a Jackson tree so fields can be read by
        // name. A missing field gives null, and the chained lookup then fails with an exception
        // rather than an assertion message.
        val oas = ObjectMapper().readTree(controller.respondWithOpenApiSpecJson())
        assertEquals("Hydro API", oas["info"]["title"].asText())
        assertEquals("http://127.0.0.1:18471/", oas["servers"][0]["url"].asText())
        assertTrue(oas["components"]["schemas"].size() > 0)
        // The set of path keys must match exactly, so an extra endpoint in the spec folder also
        // fails this line.
        assertEquals(setOf("/id/stations", "/id/stations/{id}"), oas["paths"].fieldNames().asSequence().toSet())
        val item = oas["paths"]["/id/stations/{id}"]
        assertEquals("id", item["parameters"][0]["name"].asText())
        assertTrue(item["get"]["responses"].size() > 0)
    }

    @Test
    fun `the validator reports an endpoint in no group and an example that fails`() {
        // collectList and block gather every line the validator emits into one list, waiting for
        // the stream to finish. The list is then compared in emission order, each line ending in a
        // newline.
        val report = controller.respondWithValidator().collectList().block()!!
        assertEquals(listOf(
            "Endpoint [station] isn't assigned to any DocModel group!\n",
            "Invalid example url: http://127.0.0.1:18471/id/nothing\n"), report)
    }

    @Test
    fun `an alias replaces the locations of a default static path`() {
        // The alias maps /public to classpath:/doc/, so intro.md is served from there. hello.txt,
        // which ShippedSettingsTest reads from the default /public location, is no longer
        // reachable.
        assertEquals("A *small* API\n", rest.getForObject("/public/intro.md", String::class.java))
        assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity("/public/hello.txt", String::class.java).statusCode)
    }
}
