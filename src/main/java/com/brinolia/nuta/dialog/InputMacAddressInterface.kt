package com.brinolia.nuta.dialog

/**
 * Notified after a printer address has been saved, just before the dialog closes.
 */
interface InputMacAddressInterface {
    fun onAdded()
}
