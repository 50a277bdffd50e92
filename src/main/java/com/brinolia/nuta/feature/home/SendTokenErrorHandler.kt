/*
 * Singleton error callback that only converts the received Throwable to its string form.
 */
package com.brinolia.nuta.feature.home

object SendTokenErrorHandler: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.toString()
    }

}
