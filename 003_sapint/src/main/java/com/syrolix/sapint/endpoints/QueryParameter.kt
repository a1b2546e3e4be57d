/*
 * Query parameter that keeps every Parameter default, so it is not required unless set otherwise.
 */
package com.syrolix.sapint.endpoints

open class QueryParameter : Parameter()
