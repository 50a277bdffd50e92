/*
 * Holds an item's name, variant, markup price and base price.
 */
package com.brinolia.nuta.dataclass.repository

class MarkupCustomItemDTO(
    var itemName:String = "",
    var varianName:String = "",
    var markupPrice:Double = 0.0,
    var basePrice:Double = 0.0,
    var realPriceByTypeID:Int = 0
) {
    /**
     * Zero, the default, means no markup; any other realPriceByTypeID value counts as marked up.
     */
    fun hasMarkup():Boolean {
        return realPriceByTypeID != 0
    }
}
