package com.brinolia.nuta.utils

interface PrinterLanExecuteCallback {
    fun onSuccess()
    /**
     * bytePrint defaults to no bytes, so errors can be reported without bytes.
     */
    fun onError(bytePrint : ByteArray = ByteArray(0))
    fun onLoading(load: Boolean)
}
