/*
 * Declares the callbacks a close-outlet screen must implement beyond those of BaseInterface. They
 * deliver loaded data, opening details and save or already-closed outcomes, and they carry
 * requests to look for a Bluetooth or Epson printer.
 */
package com.brinolia.nuta.feature.closeoutlet

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2

interface CloseOutletInterface: BaseInterface{
    fun refreshSaleSummaryAdapter()
    fun setData(response: ResponseCloseOutlet2)
    fun setDevice(receivedData: Int)
    fun setStartingCashOri(receivedData: Double, createdVersionCode: Int)
    fun setDate(receivedData: String)
    fun setOpenedBy(receivedData: String)
    fun successSave()
    fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean)
    fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?)
    fun alreadyCloseOutlet()
}
