/*
 * View callbacks for receiving a payment total and refreshing Diskon.
 */
package com.brinolia.nuta.feature.stock.payment

import com.brinolia.nuta.base.BaseInterface

interface PaymentStockInterface : BaseInterface {
    fun setTotal(total:Double)
    fun refreshDiskon()
}
