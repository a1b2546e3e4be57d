/*
 * Rebuilds the full address of the current servlet request for templates, adding the query string
 * after a question mark when the request has one.
 */
package com.syrolix.sapint.pebble

import javax.servlet.http.HttpServletRequest

class GetFullURLFunction: PebbleFunctionBase() {

    override fun getArgumentNames(): MutableList<String> {
        val names: MutableList<String> = ArrayList<String>()
        names.add("request")
        return names
    }

    override fun doExecute(args: Map<String, Any>): String {
        val request = args.get("request") as HttpServletRequest
        // A null query string skips this branch, so the bare request URL is returned.
        request.queryString?.let {
            return request.requestURL.append('?').append(request.queryString ?: "").toString()
        }
        return request.requestURL.toString()
    }


}
