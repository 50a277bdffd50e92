/*
 * Adds read-only accessors over the close-outlet response and its nested rows, so callers can use
 * lower-camel names; each accessor reads its field on every call and stores nothing. salesSummary
 * is the only writable one.
 */
package com.brinolia.nuta.feature.closeoutlet

import com.brinolia.nuta.dataclass.Detail
import com.brinolia.nuta.dataclass.DetailX
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dataclass.SalesSummary
import com.brinolia.nuta.dataclass.TotalPenjualan
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan

// The close-outlet summary's fields keep the server's names (ModalAwal, TotalPenjualan, ...); the
// screens of this package read them as getters and as camel-case properties.

val ResponseCloseOutlet2.modalAwal: Double get() = ModalAwal
val ResponseCloseOutlet2.pemasukanLain: Double get() = PemasukanLain
val ResponseCloseOutlet2.totalPengeluaran: Double get() = TotalPengeluaran
val ResponseCloseOutlet2.totalPenjualan: List<TotalPenjualan> get() = TotalPenjualan
/**
 * The setter writes straight through to SalesSummary, so a list assigned here is the one the
 * response holds from then on.
 */
var ResponseCloseOutlet2.salesSummary: List<SalesSummary>
    get() = SalesSummary
    set(value) { SalesSummary = value }
/**
 * On the JVM, each property getter and the get function of the same name would both become a
 * static getModalAwal(ResponseCloseOutlet2) in this file's class; the JvmName renames the function
 * so the two signatures do not clash.
 */
@JvmName("getModalAwalOfResponseCloseOutlet2") fun ResponseCloseOutlet2.getModalAwal() = ModalAwal
@JvmName("getPemasukanLainOfResponseCloseOutlet2") fun ResponseCloseOutlet2.getPemasukanLain() = PemasukanLain
@JvmName("getTotalPengeluaranOfResponseCloseOutlet2") fun ResponseCloseOutlet2.getTotalPengeluaran() = TotalPengeluaran
@JvmName("getTotalPenjualanOfResponseCloseOutlet2") fun ResponseCloseOutlet2.getTotalPenjualan() = TotalPenjualan
@JvmName("getSalesSummaryOfResponseCloseOutlet2") fun ResponseCloseOutlet2.getSalesSummary() = SalesSummary

val TotalPenjualan.total: Double get() = Total
@JvmName("getTotalOfTotalPenjualan") fun TotalPenjualan.getTotal() = Total
@JvmName("getDetailOfTotalPenjualan") fun TotalPenjualan.getDetail() = Detail

val Detail.paymentName: String get() = PaymentName
val Detail.total: Double get() = Total
@JvmName("getPaymentNameOfDetail") fun Detail.getPaymentName() = PaymentName
@JvmName("getTotalOfDetail") fun Detail.getTotal() = Total

/**
 * DetailX has only properties and no get functions, so it needs no JvmName.
 */
val DetailX.accountName: String get() = AccountName
val DetailX.total: Double get() = Total

val SalesSummary.item: String get() = Item
val SalesSummary.qty: String get() = Qty
val SalesSummary.total: Double get() = Total
@JvmName("getItemOfSalesSummary") fun SalesSummary.getItem() = Item
@JvmName("getQtyOfSalesSummary") fun SalesSummary.getQty() = Qty
@JvmName("getTotalOfSalesSummary") fun SalesSummary.getTotal() = Total

/**
 * Unlike SalesSummary, whose total is a Double, RingkasanPenjualan exposes total as a String.
 */
val RingkasanPenjualan.item: String get() = Item
val RingkasanPenjualan.qty: String get() = Qty
val RingkasanPenjualan.total: String get() = Total
/**
 * The getDetail function above carries its JvmName because of this property.
 */
val TotalPenjualan.detail: List<Detail> get() = Detail
