/*
 * Callbacks that AddDiscountPresenter uses to report a loaded discount and the outcome of each
 * write.
 */
package com.brinolia.nuta.feature.discount

import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.dataclass.MasterDiscount

interface AddDiscountInterface : BaseInterface {
    fun setDiscount(masterDiscount: MasterDiscount)
    fun successSave()
    fun successUpdate()
    fun successDelete()
}
