/*
 * Callbacks that the external-sale rows use to hand clear, pending-or-history, print and photo
 * taps to the hosting screen.
 */
package com.brinolia.nuta.dialog.adapter

import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.Sale

interface AdapterExternalSaleInterface {
    fun deleteItem(pos: Int, externalSale: ExternalSale)
    fun procreed(pos: Int, externalSale: ExternalSale)
    fun showSaleHistory(pos: Int, externalSale: ExternalSale)
    fun printSale(externalSale: ExternalSale)
    fun showPhoto(imageUrl: String)
    fun saleWasPaid(pos: Int, sale: Sale)
}
