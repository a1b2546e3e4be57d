/*
 * Starts the Spring Boot application and scans every com.syrolix package for components. Spring
 * fills the three lateinit lists with all beans of each processor type, and defaultEngine combines
 * them into the Engine bean. Once the context is up, run logs where the API is served and the
 * working directory.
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

@SpringBootApplication
@ComponentScan("com.syrolix")
open class AssetAPIApplication (
        val api: APIManager
): CommandLineRunner {
    
    companion object {
        val log: Log = LogFactory.getLog( AssetAPIApplication::class.java )
    }
    
    @Autowired
    lateinit var initializers : List<QueryInitializer>
    
    @Autowired
    lateinit var requestProcessors : List<RequestProcessor>
    
    @Autowired
    lateinit var queryProcessors : List<QueryProcessor>

    @Bean
    open fun defaultEngine(): Engine {
        // If a lateinit list has not been injected yet, reading it here throws
        // UninitializedPropertyAccessException.
        return BaseEngine(initializers, requestProcessors, queryProcessors)
    }

    override fun run(vararg args: String) {
        log.info("API at " + api.apiProperties.baseURI + " - " + api.apiProperties.comment)
        log.info("Running in " + System.getProperty("user.dir"))
    }
}

fun main(args: Array<String>) {
    SpringApplication.run(AssetAPIApplication::class.java, *args)
}
