/*
 * Checks a DocModel against the API's registered endpoint specs and its live example URLs, and
 * streams one newline-terminated message per problem, so an empty stream means nothing was found.
 * validate concatenates the endpoint-coverage messages before the URL messages, so all coverage
 * messages come first. Example URLs are the exemplar's query and filter query plus every class
 * example's query, each prefixed with the API root URI. Each URL is then requested with GET, and
 * any response without a 2xx status yields a message.
 */
package com.syrolix.sapint.doctool

import com.syrolix.sapint.core.APIManager
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Component
import org.springframework.web.reactive.function.client.ClientResponse
import org.springframework.web.reactive.function.client.WebClient
import reactor.core.publisher.Flux
import reactor.core.publisher.Mono
import reactor.core.publisher.toFlux

@Component
class DocModelValidator constructor(private val api: APIManager)
{
    fun validate(docModel: DocModel): Flux<String>
    {
        return validateEndpoints(docModel)
                .concatWith(validateExamples(docModel))
                .map {"$it\n"}
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private fun validateEndpoints(docModel: DocModel): Flux<String>
    {
        // Names are matched exactly with List.contains; an endpoint listed in several groups or
        // classes still counts as assigned.
        val groupedEndpoints = docModel.groups().flatMap { g -> g.endpoints }.map {e -> e.name}
        val classedEndpoints = docModel.classes().flatMap { c -> c.endpoints }.map {e -> e.name}

        // Every registered key is checked against both name lists independently, so one endpoint
        // can produce two messages, a group one and a class one.
        val sapiEndpoints = api.specManager.endpointSpecs.keys

        val errors = mutableListOf<String>()
        for (endpoint in sapiEndpoints)
        {
            if (!groupedEndpoints.contains(endpoint))
                errors.add("Endpoint [$endpoint] isn't assigned to any DocModel group!")
            if (!classedEndpoints.contains(endpoint))
                errors.add("Endpoint [$endpoint] isn't assigned to any DocModel class!")
        }

        // The list is built when validateEndpoints is called, not when the Flux is subscribed.
        return errors.toFlux()
    }

    ////////////////////////////////////////////////////////////////////////////////////
    private fun validateExamples(docModel: DocModel): Flux<String> {
        val urls = getExemplarUrls(docModel.example)
                .concatWith(getClassUrls(docModel.classes()))
                .map { u -> "${api.apiProperties.rootURI}$u"}

        return validateURLs(urls)
    }

    /**
     * A null exemplar, or a null query or filter, simply adds nothing, so this can return an empty
     * Flux.
     */
    private fun getExemplarUrls(exemplar: Config.Exemplar?): Flux<String>
    {
        val urls = mutableListOf<String>()
        exemplar?.query?.let {q -> urls.add(q)}
        exemplar?.filter?.query?.let {q -> urls.add(q)}

        return urls.toFlux()
    }

    /**
     * Duplicate example queries are not removed, so each one is requested and reported separately.
     */
    private fun getClassUrls(classes: Iterable<DocModel.DocClass>): Flux<String>
    {
        val queries = classes
                .flatMap {c -> c.examples}
                .map {e -> e.query}

        return queries.toFlux()
    }

    private fun validateURLs(urls: Flux<String>): Flux<String>
    {
        // flatMap runs the requests concurrently, so messages for different URLs may arrive in any
        // order. exchange() does not fail on error statuses, but a connection failure errors the
        // whole Flux. Only the status is read, so the body is released to free the connection.
        return urls.flatMap {u ->
            WebClient.create(u)
                    .get()
                    .exchange()
                    .flatMapMany {r -> r.releaseBody().then(ResponseProcessor(u, r).toError()) }
        }
    }

    /**
     * The status is captured once at construction; the processor keeps no other data from the
     * response.
     */
    inner class ResponseProcessor(private val url: String, clientResponse: ClientResponse)
    {
        private val httpStatus: HttpStatus = clientResponse.statusCode()

        fun toError(): Mono<String>
        {
            // Successful responses complete empty, so only failing URLs emit a message into the
            // result stream.
            return when (httpStatus.is2xxSuccessful)
            {
                true -> Mono.empty()
                false -> Mono.just("Invalid example url: $url")
            }
        }
    }
}
