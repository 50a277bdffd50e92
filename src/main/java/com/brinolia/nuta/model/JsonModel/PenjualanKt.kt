/*
 * Builds a Sale from a Penjualan by copying the text fields directly and parsing the numeric ones.
 */
@file:JvmName("PenjualanKt")

package com.brinolia.nuta.model.JsonModel

import com.brinolia.nuta.dataclass.Sale

fun Penjualan.toSale(): Sale{
    val sale = Sale()
    // TransactionID is stored as RealTransactionID.
    sale.RealTransactionID=this.TransactionID.toInt()
    sale.DeviceNo = this.DeviceNo.toInt()
    sale.SaleNumber = this.SaleNumber
    sale.SaleDate = this.SaleDate
    sale.SaleTime = this.SaleTime
    // DineInOrTakeAway and PaymentMode must be integer text such as "1", or toInt throws.
    sale.DineInOrTakeAway = this.DineInOrTakeAway.toInt()
    sale.CustomerName = this.CustomerName
    sale.DiningTable = this.DiningTable
    sale.DriverName = this.DriverName
    sale.Total = this.Total.toDouble()
    sale.PaymentMode = this.PaymentMode.toInt()
    return sale
}
