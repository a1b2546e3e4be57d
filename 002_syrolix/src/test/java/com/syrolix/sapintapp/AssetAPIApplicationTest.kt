/*
 * Starts the application with its default spec on a random port and asks for /doc/reference as
 * HTML, checking for a 200 and that the page contains the text "API reference".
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

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AssetAPIApplicationTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Test
    fun `the reference page answers as html`() {
        // The controller's mapping produces only text/html, so the Accept header has to allow it.
        val headers = HttpHeaders().apply { accept = listOf(MediaType.TEXT_HTML) }
        val response = rest.exchange("/doc/reference", HttpMethod.GET, HttpEntity<Void>(headers), String::class.java)
        assertEquals(HttpStatus.OK, response.statusCode)
        assertTrue(response.body!!.contains("API reference"))
    }
}
