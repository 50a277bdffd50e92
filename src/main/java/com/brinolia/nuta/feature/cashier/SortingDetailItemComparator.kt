package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.SaleItemDetail

/**
 * Same ordering as [FilterItemSaleByPrinterComparator]: item name ascending.
 */
internal class SortingDetailItemComparator : Comparator<SaleItemDetail> {
    /**
     * Null names come first; equal names keep no defined relative order.
     */
    override fun compare(o1: SaleItemDetail, o2: SaleItemDetail): Int =
        compareValues(o1.ItemName, o2.ItemName)
}
