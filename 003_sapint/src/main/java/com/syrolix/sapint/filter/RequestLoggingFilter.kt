package com.syrolix.sapint.filter

import javax.servlet.FilterChain
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.stereotype.Component
import org.springframework.web.filter.OncePerRequestFilter

/** Filter class to log start of every request and time to service */
@Component
class RequestLoggingFilter(private val log: Logger) : OncePerRequestFilter() {
    /**
     * The timing covers every filter and handler after this one in the chain.
     */
    override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
        log.info("Request received: " + request.requestURI)
        val start = System.currentTimeMillis()
        filterChain.doFilter(request, response)
        val millis = System.currentTimeMillis() - start
        log.info("Completed ${request.requestURI}, time taken: ${millis}ms")
    }

    /**
     * Supplies the Logger bean that is injected into the filter's constructor.
     */
    @Configuration
    private class RequestLoggingConfig {
        @Bean
        fun log(): Logger = LoggerFactory.getLogger(RequestLoggingFilter::class.java)
    }
}
