/*
 * Checks the defaults over HTTP on a random port. /public serves hello.txt, and
 * /swagger-ui/index.html loads the UI bundle. /doc/reference answers 500 with a not-initialized
 * message.
 */
package com.syrolix.sapintapp

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpStatus

/**
 * The Hydro API with its shipped settings: the default static paths and no docSpecPath.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ShippedSettingsTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    @Test
    fun `public files come from classpath public and swagger-ui from its webjar`() {
        // The trailing newline belongs to the file content, so the expected string must keep it.
        assertEquals("hello\n", rest.getForObject("/public/hello.txt", String::class.java))
        val ui = rest.getForEntity("/swagger-ui/index.html", String::class.java)
        assertEquals(HttpStatus.OK, ui.statusCode)
        assertTrue(ui.body!!.contains("swagger-ui-bundle.js"))
    }

    @Test
    fun `the reference page without a docSpecPath is a 500`() {
        val response = rest.getForEntity("/doc/reference", String::class.java)
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, response.statusCode)
        assertTrue(response.body!!.contains("Documentation not initialized"))
    }
}
