/*
 * View callback invoked after an edited purchase item is saved or deleted.
 */
package com.brinolia.nuta.feature.stock.purchase

import com.brinolia.nuta.base.BaseInterface

interface EditPurchaseInterface : BaseInterface {
    fun onDataChanged()
}
