/*
 * Success and error callbacks for the order page's sale-status lookup and delete.
 */
package com.brinolia.nuta.feature.order

import com.brinolia.nuta.base.BaseInterface

interface PageOrderView : BaseInterface {
    fun onSuccessGetSaleStatus(isForPrintBill: Boolean)
    fun onErrorGetSaleStatus(message: String)
    fun onDeleteSuccess()
    fun onErrorDelete(message: String)
}
