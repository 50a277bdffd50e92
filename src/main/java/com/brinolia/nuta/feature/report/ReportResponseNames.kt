/*
 * Read-only extension getters over the report response models. Each one reads its field on every
 * call and keeps no state, so it always gives what the model holds at that moment. The sales and
 * purchase totals come back as Double. The category, payment, type, summary and balance rows stay
 * String and are returned unparsed.
 */
package com.brinolia.nuta.feature.report

import com.brinolia.nuta.model.JsonModel.ResponseBalanceInquiry
import com.brinolia.nuta.model.JsonModel.ResponsePurchaseReport
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerKategory
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerPayment
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerType
import com.brinolia.nuta.model.JsonModel.ResponseSalesReport
import com.brinolia.nuta.model.JsonModel.ResponseStockCard
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.model.JsonModel.SummaryPembelian

// The report responses keep the server's field names (TotalOmset, Kategori, ...); the report
// screens of this package read them in camel case.

val ResponseSalesReport.totalOmset: Double get() = TotalOmset
/**
 * Totals are returned exactly as stored; no rounding or formatting happens here.
 */
val ResponseSalesReport.totalDiskon: Double get() = TotalDiskon
val ResponseSalesReport.totalPajak: Double get() = TotalPajak
val ResponseSalesReport.totalPembulatan: Double get() = TotalPembulatan

val RingkasanPenjualan.item: String get() = Item
val RingkasanPenjualan.qty: String get() = Qty
val RingkasanPenjualan.total: String get() = Total

val ResponseSalesPerKategory.Data.kategori: String get() = Kategori
val ResponseSalesPerKategory.Data.produkTerjual: String get() = ProdukTerjual
/**
 * Names used on more than one receiver do not clash, such as jumlah here and on the payment rows;
 * the receiver's type chooses the getter.
 */
val ResponseSalesPerKategory.Data.jumlah: String get() = Jumlah

val ResponseSalesPerPayment.Data.metodePembayaran: String get() = MetodePembayaran
val ResponseSalesPerPayment.Data.jumlahTransaksi: String get() = JumlahTransaksi
val ResponseSalesPerPayment.Data.jumlah: String get() = Jumlah

val ResponseSalesPerType.Data.tipePenjualan: String get() = TipePenjualan
val ResponseSalesPerType.Data.jumlahTransaksi: String get() = JumlahTransaksi
val ResponseSalesPerType.Data.total: String get() = Total

val ResponsePurchaseReport.grandTotal: Double get() = GrandTotal
val SummaryPembelian.item: String get() = Item
val SummaryPembelian.qty: String get() = Qty
val SummaryPembelian.total: String get() = Total

val ResponseBalanceInquiry.Data.kasRekening: String get() = KasRekening
val ResponseBalanceInquiry.Data.saldo: String get() = Saldo

/**
 * These are plain functions rather than properties, and both return their field unchanged.
 */
fun ResponseStockCard.getDatas() = datas
fun ResponseStockCard.KartuStok.getDate() = date
