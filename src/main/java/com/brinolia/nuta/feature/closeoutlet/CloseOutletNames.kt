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
var ResponseCloseOutlet2.salesSummary: List<SalesSummary>
    get() = SalesSummary
    set(value) { SalesSummary = value }
fun ResponseCloseOutlet2.getModalAwal() = ModalAwal
fun ResponseCloseOutlet2.getPemasukanLain() = PemasukanLain
fun ResponseCloseOutlet2.getTotalPengeluaran() = TotalPengeluaran
fun ResponseCloseOutlet2.getTotalPenjualan() = TotalPenjualan
fun ResponseCloseOutlet2.getSalesSummary() = SalesSummary

val TotalPenjualan.total: Double get() = Total
fun TotalPenjualan.getTotal() = Total
fun TotalPenjualan.getDetail() = Detail

val Detail.paymentName: String get() = PaymentName
val Detail.total: Double get() = Total
fun Detail.getPaymentName() = PaymentName
fun Detail.getTotal() = Total

val DetailX.accountName: String get() = AccountName
val DetailX.total: Double get() = Total

val SalesSummary.item: String get() = Item
val SalesSummary.qty: String get() = Qty
val SalesSummary.total: Double get() = Total
fun SalesSummary.getItem() = Item
fun SalesSummary.getQty() = Qty
fun SalesSummary.getTotal() = Total

val RingkasanPenjualan.item: String get() = Item
val RingkasanPenjualan.qty: String get() = Qty
val RingkasanPenjualan.total: String get() = Total
val TotalPenjualan.detail: List<Detail> get() = Detail
