/*
 * Carries the text for one sticker label, one sale item unit, and formats it for display.
 * createListLabelDTO fills the raw values through the setters. The computed properties
 * toppingList, productNameString, repeatOrderNumber, customerName, customerNameNew and variantName
 * rebuild their strings on every read, so they reflect the latest setter calls. No field can be
 * null; an empty string marks an absent value.
 */
package com.brinolia.nuta.feature.printer

import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.utils.NumberUtil

class LabelDto(
    private var custName: String = "",
    private var varianName: String = "",
    private var productName: String = "",
    private var listModifier: List<SaleItemDetailModifier> = emptyList(),
    private var saleNumber: String = "",
    private var isiPaket: String = "",
    private var orderCount: String = "",
    private var notes: String = "",
    var repeatOrderNum: Int = 0
) {
    /**
     * Builds one line per modifier, ModifierName, ' : ', then the choice, each ending in a
     * newline; an empty modifier list gives an empty string.
     */
    val toppingList: String
        get() {
            var listTopping = ""
            for (modifier in listModifier) {
                var qtyChoice = modifier.ChoiceName
                // The quantity is placed before the choice name only when it is above one, so a
                // single choice prints as its name alone.
                if (modifier.QtyChoice > 1.0) {
                    qtyChoice =
                        NumberUtil.getStringOfDouble(modifier.QtyChoice, "in") + " " + modifier.ChoiceName
                }
                listTopping += modifier.ModifierName + " : " + qtyChoice + "\n"
            }
            return listTopping
        }
    /**
     * Prints a plus sign and the number, so 2 gives '+2'; zero gives an empty string.
     */
    val repeatOrderNumber: String
        get() = if (repeatOrderNum != 0) {
            "+" + repeatOrderNum.toString()
        } else ""

    val productNameString: String
        get() {
            // variantName already starts with ' - ', so productName 'Tea' with varianName 'Large'
            // gives 'Tea - Large'.
            if (variantName.isNotEmpty()) {
                return productName + variantName
            }
            return productName
        }
    fun getIsiPaket(): String {
        return isiPaket
    }

    fun setIsiPaket(isiPaket: String) {
        this.isiPaket = isiPaket
    }

    fun getOrderCount(): String {
        return orderCount
    }

    fun setOrderCount(orderCount: String) {
        this.orderCount = orderCount
    }
    fun getNotes(): String {
        return notes
    }

    fun setNotes(notes: String) {
        this.notes = notes
    }
    fun getCustName(): String {
        return custName
    }

    fun setCustName(custName: String) {
        this.custName = custName
    }

    fun getVarianName(): String {
        return varianName
    }

    fun setVarianName(varianName: String) {
        this.varianName = varianName
    }

    fun getProductName(): String {
        return productName
    }

    fun setProductName(productName: String) {
        this.productName = productName
    }

    fun getListModifier(): List<SaleItemDetailModifier> {
        return listModifier
    }

    fun setListModifier(listModifier: List<SaleItemDetailModifier>) {
        this.listModifier = listModifier
    }

    fun getSaleNumber(): String {
        return saleNumber
    }

    fun setSaleNumber(saleNumber: String) {
        this.saleNumber = saleNumber
    }

    /**
     * Suffix form: a set name becomes ' - ' plus the name, and an empty name adds nothing.
     */
    val customerName: String
        get() = if (custName.length > 0) " - $custName" else ""

    /**
     * Stand-alone form: prints a dash when no customer name was set.
     */
    val customerNameNew: String
        get() = if (custName.length > 0) custName else "-"

    val variantName: String
        get() = if (varianName.length > 0) " - $varianName" else ""
}
