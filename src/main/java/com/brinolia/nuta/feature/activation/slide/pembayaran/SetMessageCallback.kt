/*
 * Function object taking a Boolean; its invoke body is empty, so calls do nothing.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

object SetMessageCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
