/*
 * Loads the spec under classpath:reference and checks that /doc/reference renders one table row
 * per endpoint: name, url, kind and description.
 */
package com.syrolix.sapintapp

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType

/**
 * The Asset API with a spec whose url is /doc/reference, so the controller builds a call for it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = ["server.address=127.0.0.1", "sapi-nt.config.loadSpecPath=classpath:reference"])
class ReferenceTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Test
    fun `the reference page lists the endpoints through the call`() {
        // The reference mapping only answers a client that accepts text/html.
        val headers = HttpHeaders().apply { accept = listOf(MediaType.TEXT_HTML) }
        val response = rest.exchange("/doc/reference", HttpMethod.GET, HttpEntity<Void>(headers), String::class.java)
        assertEquals(HttpStatus.OK, response.statusCode)
        // The page lists its own endpoint as an item along with the assets list, so both rows must
        // appear exactly as rendered.
        assertTrue(response.body!!.contains("<tr><td>reference</td><td>/doc/reference</td><td>item</td><td>This page</td></tr>"))
        assertTrue(response.body!!.contains("<tr><td>assets</td><td>/id/assets</td><td>list</td><td>All assets</td></tr>"))
    }
}
