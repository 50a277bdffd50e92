/*
 * Carries a Sale together with an ExternalSale; neither field accepts null.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.Sale

data class EventPrintFromMagicWindow(
    var saledata:Sale,
    var externalSale: ExternalSale
)
