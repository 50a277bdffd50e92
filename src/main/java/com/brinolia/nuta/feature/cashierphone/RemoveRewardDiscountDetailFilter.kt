package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.dataclass.SaleDiscountDetail

// Diskon reward ditandai dengan DiscountDeviceNo negatif.
internal object RemoveRewardDiscountDetailFilter : (SaleDiscountDetail) -> Boolean {
    /**
     * Returns true for reward discounts, whose DiscountDeviceNo was set to -rewards.id.
     */
    override fun invoke(dlDisc: SaleDiscountDetail) = dlDisc.DiscountDeviceNo < 0
}
