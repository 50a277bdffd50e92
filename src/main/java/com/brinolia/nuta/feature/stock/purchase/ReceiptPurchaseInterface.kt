/*
 * Actions the receipt purchase view offers for saving, deleting and paying.
 */
package com.brinolia.nuta.feature.stock.purchase

import com.brinolia.nuta.base.BaseInterface

interface ReceiptPurchaseInterface : BaseInterface {
    fun saveData()
    fun deleteData()
    fun payData()
}
