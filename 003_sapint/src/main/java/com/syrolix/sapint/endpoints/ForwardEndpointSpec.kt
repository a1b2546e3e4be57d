/*
 * An endpoint spec of type forward whose only addition is a forwardTo target.
 */
package com.syrolix.sapint.endpoints

class ForwardEndpointSpec(val forwardTo: String)
    : BaseEndpointSpec("forward") {
}
