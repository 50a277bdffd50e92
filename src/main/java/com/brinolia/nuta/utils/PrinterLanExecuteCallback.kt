package com.brinolia.nuta.utils

interface PrinterLanExecuteCallback {
    fun onSuccess()
    /**
     * bytePrint defaults to null, so errors can be reported without bytes.
     */
    fun onError(bytePrint : ByteArray? = null)
    fun onLoading(load: Boolean)
}
