package com.syrolix.sapint.endpoints

/**
 * The name under which a spec's single `view` is exposed. It is also the default argument of
 * view().
 */
const val DEFAULT_VIEW_NAME = "default"
