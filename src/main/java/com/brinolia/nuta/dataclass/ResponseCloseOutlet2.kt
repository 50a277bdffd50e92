/*
 * Holds a response made of three Double totals and two lists.
 */
package com.brinolia.nuta.dataclass

data class ResponseCloseOutlet2(
    val ModalAwal: Double,
    val PemasukanLain: Double,
    var SalesSummary: List<SalesSummary>,
    val TotalPengeluaran: Double,
    val TotalPenjualan: List<TotalPenjualan>
)
