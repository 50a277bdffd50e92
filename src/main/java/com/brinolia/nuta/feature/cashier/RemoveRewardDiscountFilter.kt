/*
 * True only for discount details whose DiscountDeviceNo is negative, so -7 passes and 0 or 5 do
 * not.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.SaleDiscountDetail

internal object RemoveRewardDiscountFilter : (SaleDiscountDetail) -> Boolean {
    override fun invoke(detail: SaleDiscountDetail): Boolean {
        return detail.DiscountDeviceNo < 0
    }
}
