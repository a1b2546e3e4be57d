/*
 * Boots the Spring application and scans com.syrolix for components. It builds the default engine
 * from every injected initializer, request processor and query processor. After startup it logs
 * the API's base URI, its comment and the working directory.
 */
package com.syrolix.sapintapp

import com.syrolix.sapint.core.APIManager
import com.syrolix.sapint.engines.Engine
import com.syrolix.sapint.engines.QueryInitializer
import com.syrolix.sapint.engines.QueryProcessor
import com.syrolix.sapint.engines.RequestProcessor
import com.syrolix.sapint.engines.impl.BaseEngine

import org.apache.commons.logging.Log
import org.apache.commons.logging.LogFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.CommandLineRunner
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan

/**
 * Scanning all of com.syrolix registers the sapint controllers and processors alongside this
 * application.
 */
@SpringBootApplication
@ComponentScan("com.syrolix")
open class HydroAPIApplication(
        val api: APIManager
) : CommandLineRunner {

    companion object {
        val log: Log = LogFactory.getLog( HydroAPIApplication::class.java )
    }

    /**
     * Spring fills each list with the beans of that type. defaultEngine reads all three lists, so
     * it depends on this injection having run, because reading an unset lateinit property throws.
     */
    @Autowired
    lateinit var initializers: List<QueryInitializer>

    @Autowired
    lateinit var requestProcessors: List<RequestProcessor>

    @Autowired
    lateinit var queryProcessors: List<QueryProcessor>

    /**
     * Declared open so that Spring can proxy this bean method.
     */
    @Bean
    open fun defaultEngine(): Engine = BaseEngine(initializers, requestProcessors, queryProcessors)

    override fun run(vararg args: String?) {
        log.info("API at ${api.apiProperties.baseURI} - ${api.apiProperties.comment}")
        log.info("Running in ${System.getProperty("user.dir")}")
    }
}

/**
 * Starts Spring with this class as the source and passes the command-line arguments through.
 */
fun main(args: Array<String>) {
    SpringApplication.run(HydroAPIApplication::class.java, *args)
}
