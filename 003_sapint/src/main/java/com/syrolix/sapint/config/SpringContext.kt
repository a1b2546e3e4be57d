package com.syrolix.sapint.config

import org.springframework.context.ApplicationContext
import org.springframework.context.ApplicationContextAware
import org.springframework.stereotype.Component

/**
 * Gives code that Spring does not create (such as specs read by Jackson) access to the beans.
 */
@Component("springContext")
class SpringContext : ApplicationContextAware {

    override fun setApplicationContext(applicationContext: ApplicationContext) {
        context = applicationContext
    }

    companion object {
        private lateinit var context: ApplicationContext

        @JvmStatic
        fun <T> getBean(beanClass: Class<T>): T = context.getBean(beanClass)
    }
}
