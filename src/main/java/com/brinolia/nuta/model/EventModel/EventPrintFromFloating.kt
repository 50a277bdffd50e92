/*
 * Bundles a possibly null sale and options with flags choosing what to print: receipt, order,
 * kitchen or bar output, whether it is a copy, and needToDapur or needToBar.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale

data class EventPrintFromFloating(
    var isCopy: Boolean,
    var saledata: Sale?,
    var goptions: GoposOptions?,
    var printReceipt: Boolean,
    var printOrder: Boolean,
    var printKitchenOrBar: Boolean,
    var needToDapur: Boolean,
    var needToBar: Boolean
)
