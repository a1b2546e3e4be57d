/*
 * Runs the application against the specs under classpath params and drives the reserved query
 * parameters and property filters over HTTP with a JSON Accept header. The private helpers build
 * on each other: get sends the request, json parses the body, ids keeps the last path segment of
 * each item's @id, and status returns only the code. The tests rely on the limits they assert: a
 * page of two items by default and at most three on request.
 */
package com.syrolix.sapintapp

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = ["sapi-nt.config.loadSpecPath=classpath:params"])
class QueryParametersTest {

    @Autowired
    lateinit var rest: TestRestTemplate

    private fun get(url: String): ResponseEntity<String> {
        val headers = HttpHeaders().apply { accept = listOf(MediaType.APPLICATION_JSON) }
        return rest.exchange(url, HttpMethod.GET, HttpEntity<Void>(headers), String::class.java)
    }

    private fun json(url: String): JsonNode = ObjectMapper().readTree(get(url).body)

    /** The local names of the items listed at url. */
    private fun ids(url: String) = json(url)["items"].map { it["@id"].asText().substringAfterLast('/') }

    /**
     * The numeric status lets error checks compare against plain integers such as 400 and 422.
     */
    private fun status(url: String) = get(url).statusCodeValue

    @Test
    fun `_view picks an inline, a projected or a named view, and an unknown name is unrecognised`() {
        // For each view name, the field names of the first listed item are collected, so each
        // assertion pins exactly which properties that view emits. _limit=1 keeps the check to one
        // station.
        val keys = { view: String -> json("/id/stations?_limit=1&_view=$view")["items"][0].fieldNames().asSequence().toSet() }
        assertEquals(setOf("@id", "label", "code"), keys("inline"))
        assertEquals(setOf("@id", "label", "river"), keys("projected"))
        assertEquals(setOf("@id", "label"), keys("named"))
        assertEquals(400, status("/id/stations?_view=nothing"))
    }

    @Test
    fun `_projection narrows a list view and an item, which then is not described`() {
        // river(label) projects the nested river down to its @id and label, as the next assertion
        // shows.
        val item = json("/id/stations?_limit=1&_projection=label,river(label)")["items"][0]
        assertEquals("{\"@id\":\"http://example.com/id/river/r2\",\"label\":\"Brue\"}", item["river"].toString())
        assertEquals(listOf("@id", "label", "river"), item.fieldNames().asSequence().sorted().toList())
        // An item endpoint also answers with an items array holding the single item, here reduced
        // to @id and label.
        assertEquals("{\"@id\":\"http://localhost:8080/id/stations/s1\",\"label\":\"Alder Bridge\"}",
            json("/id/stations/s1?_projection=label")["items"][0].toString())
        // Describe is turned off for the projected request alone.
        assertTrue(json("/id/stations/s1")["items"][0].has("type"))
    }

    @Test
    fun `_sort orders by each key in turn, and an unknown key is a 422`() {
        // A leading minus reverses a key. In the second call the river label is sorted first and
        // label descending breaks ties within a river, which also yields s3, s1, s2.
        assertEquals(listOf("s3", "s1", "s2"), ids("/id/stations?_limit=3&_sort=-code"))
        assertEquals(listOf("s3", "s1", "s2"), ids("/id/stations?_limit=3&_sort=river.label&_sort=-label"))
        assertEquals(422, status("/id/stations?_sort=nothing"))
    }

    @Test
    fun `_limit and _offset page the list, the soft limit applies by default, and meta reports them`() {
        // Sorting by label before paging makes the offset deterministic: offset 1 with limit 1
        // gives the second station by label, s2.
        val page = json("/id/stations?_sort=label&_limit=1&_offset=1")
        assertEquals(listOf("s2"), page["items"].map { it["@id"].asText().substringAfterLast('/') })
        assertEquals(1, page["meta"]["limit"].asInt())
        assertEquals(1, page["meta"]["offset"].asInt())
        // With no _limit the page holds two items and meta reports 2. An explicit 3 is accepted,
        // while 4 and a non-numeric value are both rejected with 400.
        val first = json("/id/stations")
        assertEquals(2, first["items"].size())
        assertEquals(2, first["meta"]["limit"].asInt())
        assertEquals(3, ids("/id/stations?_limit=3").size)
        assertEquals(400, status("/id/stations?_limit=4"))
        assertEquals(400, status("/id/stations?_limit=x"))
    }

    @Test
    fun `a property parameter filters by name, alias, dotted path or path variable, one value or several`() {
        // code matches by property name and number by an alias. river matches by the linked
        // resource's id, and river.label goes through a dotted path. Repeating code matches either
        // value, and the rivers path binds r1 from its path variable. A parameter the endpoint
        // does not recognise, such as note, is a 400.
        assertEquals(listOf("s1"), ids("/id/stations?code=12"))
        assertEquals(listOf("s2"), ids("/id/stations?number=7"))
        assertEquals(setOf("s2", "s3"), ids("/id/stations?_limit=3&code=7&code=30").toSet())
        assertEquals(setOf("s1", "s3"), ids("/id/stations?_limit=3&river=r1").toSet())
        assertEquals(listOf("s2"), ids("/id/stations?river.label=Brue"))
        assertEquals(setOf("s1", "s3"), ids("/id/rivers/r1/stations").toSet())
        assertEquals(400, status("/id/stations?note=n1"))
    }

    @Test
    fun `search finds items through the text index`() {
        // _limit=3 lifts the default page of two so that both matches can appear.
        assertEquals(setOf("s1", "s3"), ids("/id/stations?_limit=3&search=bridge").toSet())
    }

    @Test
    fun `a template endpoint binds only its own variables`() {
        // The template endpoint binds 12 from its path; any other query parameter is rejected with
        // 400.
        assertEquals(listOf("s1"), ids("/id/codes/12"))
        assertEquals(400, status("/id/codes/12?foo=1"))
    }
}
