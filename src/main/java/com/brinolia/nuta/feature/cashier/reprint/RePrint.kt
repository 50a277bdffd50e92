/*
 * Callback contract reporting whether a reprint succeeded or failed.
 */
package com.brinolia.nuta.feature.cashier.reprint

interface RePrint {
    fun onSuccessReprint()
    fun onError()
}
