package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.SaleItemDetail

// Orders sale items by ascending Quantity when applying promo discounts.
internal class PromoDiscountQuantityComparator2 : Comparator<SaleItemDetail> {
    /**
     * Same ordering as QuantityAscendingComparator; ties keep their order under a stable sort.
     */
    override fun compare(o1: SaleItemDetail, o2: SaleItemDetail): Int =
        compareValues(o1.Quantity, o2.Quantity)
}
