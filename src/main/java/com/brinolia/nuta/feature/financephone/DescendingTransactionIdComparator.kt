/*
 * Supplies a descending ordering for CashBankIn entries.
 */
package com.brinolia.nuta.feature.financephone

import com.brinolia.nuta.dataclass.CashBankIn

// Orders entries by RealTransactionID, highest first.
class DescendingTransactionIdComparator<T> : Comparator<CashBankIn> {
    override fun compare(left: CashBankIn, right: CashBankIn): Int {
        // Swapping the arguments reverses natural order. For example, with left 3 and right 7 the
        // result is positive, so 7 sorts first.
        return compareValues(right.RealTransactionID, left.RealTransactionID)
    }
}
