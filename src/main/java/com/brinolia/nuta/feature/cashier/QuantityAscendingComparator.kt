/*
 * Sort key for SaleItemDetail lists. Items with equal Quantity compare as 0, so a stable sort
 * keeps their relative order.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.SaleItemDetail

// Orders sale items by ascending Quantity.
internal class QuantityAscendingComparator : Comparator<SaleItemDetail> {
    override fun compare(o1: SaleItemDetail, o2: SaleItemDetail): Int =
        compareValues(o1.Quantity, o2.Quantity)
}
