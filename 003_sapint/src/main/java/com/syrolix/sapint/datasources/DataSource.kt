/*
 * The common type for configured data sources. init gets the APIManager and does nothing unless
 * overridden.
 */
package com.syrolix.sapint.datasources

import com.syrolix.sapint.core.APIManager

interface DataSource {

    fun init(api: APIManager) {}

}
