/*
 * Receives Bluetooth print events; onPaperRunOut does nothing unless overridden, so implementers
 * may leave it out.
 */
package com.brinolia.nuta.utils

interface PrinterBluetoothCallback {
    //memanggil aksi dari luar
    fun onFinishPrint(macAddress: String = "")
    fun onPaperRunOut(runOut: Boolean) {

    }
    fun onProgress(load: Boolean)
    fun rediscoverPrinter(printBytes: ByteArray, macAddress : String = "", isAsync : Boolean)
}
