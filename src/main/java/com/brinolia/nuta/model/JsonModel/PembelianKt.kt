/*
 * Converts a Pembelian into a Purchase by copying the text fields as they are and parsing the IDs
 * to Int and Total to Double.
 */
@file:JvmName("PembelianKt")

package com.brinolia.nuta.model.JsonModel

import com.brinolia.nuta.dataclass.Purchase

fun Pembelian.toPurchase(): Purchase{
    val purchase = Purchase()
    // TransactionID is stored as RealTransactionID, and toInt throws NumberFormatException on text
    // such as "12.0", so no Purchase is returned.
    purchase.RealTransactionID=this.TransactionID.toInt()
    purchase.DeviceNo = this.DeviceNo.toInt()
    purchase.PurchaseNumber = this.PurchaseNumber
    purchase.PurchaseDate = this.PurchaseDate
    purchase.PurchaseTime = this.PurchaseTime
    purchase.SupplierName = this.SupplierName
    purchase.Total = this.Total.toDouble()
    return purchase
}
