/*
 * Orders sale item details by ItemName in ascending natural order using compareValues.
 */
package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.SaleItemDetail

internal class FilterItemSaleByPrinterComparator : Comparator<SaleItemDetail> {
    override fun compare(o1: SaleItemDetail, o2: SaleItemDetail): Int =
        compareValues(o1.ItemName, o2.ItemName)
}
