/*
 * Orders SaleItemDetail values by ItemName through compareValues, where a null name sorts before
 * any non-null name.
 */
package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.dataclass.SaleItemDetail

public class SortingDetailItemComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int = compareValues((a as SaleItemDetail).ItemName, (b as
            SaleItemDetail).ItemName)
}
