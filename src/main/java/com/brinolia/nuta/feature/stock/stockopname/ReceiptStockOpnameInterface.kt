package com.brinolia.nuta.feature.stock.stockopname

import com.brinolia.nuta.base.BaseInterface

/**
 * View contract for the stock opname receipt; the presenter calls back once the outlet profile
 * shown in its header has been saved.
 */
interface ReceiptStockOpnameInterface : BaseInterface {
    fun successSaveOptions()
}
