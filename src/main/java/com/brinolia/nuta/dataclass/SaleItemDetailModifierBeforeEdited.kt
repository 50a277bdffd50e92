/*
 * Holds a modifier choice's price, markup value and markup percent.
 */
package com.brinolia.nuta.dataclass

class SaleItemDetailModifierBeforeEdited {
    var choicePrice: Double = 0.0
    var choiceMarkupValue: Double = 0.0
    var choiceMarkupPercent: Double = 0.0
}
