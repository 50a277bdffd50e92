package com.brinolia.nuta.dataclass

/**
 * Snapshot of a sale line's pricing fields with plain defaults; no persistence annotations, so it
 * lives only in memory.
 */
class SaleItemDetailBeforeEdited {
    var detailID: Int = 0
    var markupValue: Double = 0.0
    var markupPercent: Double = 0.0
    var discount: String = ""
    var shareRevenue: Double = 0.0
    var subTotal: Double = 0.0
    var unitMarkupValue: Double = 0.0
    var markupRounding: String = ""
    var isDiscountEditedDirectly: Boolean = false
    var isPriceEditedDirectly: Boolean = false
    var unitPrice: Double = 0.0
    var markupValueSameAsNormal: Boolean = false
}
