/*
 * View contract for listing purchases, showing one, checking deletion by ID and device, and
 * toggling loading.
 */
package com.brinolia.nuta.feature.stock.purchase

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.Purchase

interface PurchaseInterface : BaseInterface {
    fun setList(res: MutableList<PurchaseFragment.Model>)
    fun setPurchase(res: Purchase)
    fun addPurchaseToList(res: Purchase)
    fun checkDeleteData(pID:Int,dev:Int)
    fun setLoading(b:Boolean)
}
