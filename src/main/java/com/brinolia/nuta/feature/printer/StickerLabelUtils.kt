/*
 * Turns a Sale into one sticker label per unit ordered in its current repeat round.
 * separateSaleItemDetail runs first: it copies the sale header, expands each matching item into
 * quantity-one clones and numbers them '(i/n)'. createListLabelDTO then maps each resulting item
 * to a LabelDto and adds package contents from getPaketString. The other helpers build dash
 * separators and UTF-8 bytes.
 */
package com.brinolia.nuta.feature.printer

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.utils.NumberUtil
import kotlin.math.abs

object StickerLabelUtils {
    /**
     * Returns count dashes; a count of zero or less gives an empty string.
     */
    fun getStringSeparator(count: Int): String {
        var str = ""
        for (i in 0 until count) {
            str += "-"
        }
        return str
    }

    fun stringToBytes(string: String): ByteArray {
        return string.toByteArray(charset("UTF-8"))
    }

    /**
     * Copies only the fields that labels use; every other field keeps its default from
     * SaleItemDetail().
     */
    fun cloneSaleItemDetailForLabel(sid: SaleItemDetail): SaleItemDetail {
        val sidNew = SaleItemDetail()
        sidNew.Details_Modifier = sid.Details_Modifier
        sidNew.Quantity = sid.Quantity
        sidNew.Note = sid.Note
        sidNew.ItemName = sid.ItemName
        sidNew.Details_Product = sid.Details_Product
        sidNew.VarianName = sid.VarianName
        sidNew.ItemOrderCount = sid.ItemOrderCount
        sidNew.RepeatOrderNumber = sid.RepeatOrderNumber

        return sidNew
    }

    fun separateSaleItemDetail(saleData: Sale): Sale {
        val sale = mapSaleForLabel(saleData)
        val list: MutableList<SaleItemDetail> = ArrayList()
        // Items from other repeat rounds than the sale's own are skipped.
        saleData.Details_Item.filter { sediD ->
            sediD.RepeatOrderNumber == saleData.RepeatOrderNumber
        }.forEach { sid ->
            if (sid.Quantity>1){
                // toInt truncates, so a quantity of 2.5 yields two labels.
                val qtyInt = sid.Quantity.toInt()
                for (i in 0 until qtyInt) {
                    val sidnew: SaleItemDetail = cloneSaleItemDetailForLabel(sid)
                    sidnew.Quantity = 1.0
                    list.add(sidnew)
                }
            } else if (sid.Quantity>= 0 ) {
                list.add(cloneSaleItemDetailForLabel(sid))
            }
        }
        val list2: MutableList<SaleItemDetail> = ArrayList()
        for ((j, sid) in list.withIndex()) {
            // Numbering is 1-based over all expanded labels, so three labels get '(1/3)', '(2/3)'
            // and '(3/3)', replacing any ItemOrderCount copied from the source item.
            var i = j
            i++
            if (sid.RepeatOrderNumber == saleData.RepeatOrderNumber) {
                val sidNew: SaleItemDetail = cloneSaleItemDetailForLabel(sid)
                sidNew.ItemOrderCount = "($i/" + list.size + ")"
                list2.add(sidNew)
            }
        }
        sale.Details_Item = ArrayList(list2)
        return sale
    }

    /**
     * Copies only header fields; the caller fills Details_Item afterwards.
     */
    private fun mapSaleForLabel(saleData:Sale):Sale{
        val sale=Sale()
        sale.SaleNumber=saleData.SaleNumber
        sale.SaleOrderNumber=saleData.SaleOrderNumber
        sale.CustomerName=saleData.CustomerName
        sale.RepeatOrderNumber=saleData.RepeatOrderNumber
        return sale
    }

    fun createListLabelDTO(sale: Sale): List<LabelDto> {
        val list: MutableList<LabelDto> = ArrayList()
        for (sid in sale.Details_Item) {
            val dtoLabel = LabelDto()
            dtoLabel.setCustName(sale.CustomerName)
            dtoLabel.setListModifier(sid.Details_Modifier)
            dtoLabel.setNotes(sid.Note)
            dtoLabel.setProductName(sid.ItemName)
            dtoLabel.setSaleNumber(sale.SaleOrderNumber)

            // The order number is preferred, and SaleNumber is used only when it is empty.
            if (dtoLabel.getSaleNumber().isEmpty()) {
                dtoLabel.setSaleNumber(sale.SaleNumber)
            }

            dtoLabel.setIsiPaket(getPaketString(sid))
            dtoLabel.setVarianName(sid.VarianName)
            dtoLabel.setOrderCount(sid.ItemOrderCount)
            dtoLabel.repeatOrderNum = sid.RepeatOrderNumber
            list.add(dtoLabel)
        }
        return list
    }

    /**
     * Lists each package product on its own line as '  >> qty name - variant'. abs turns a
     * negative qtyUsed into a positive one, and an item without products gives an empty string.
     */
    private fun getPaketString(saleItemDetail: SaleItemDetail): String {
        var result = ""
        for (product in saleItemDetail.Details_Product) {
            val variantName = if (product.variantName == "") {
                ""
            } else {
                " - " + product.variantName
            }

            result += " " + " >> " + NumberUtil.getStringOfDouble(
                abs(product.qtyUsed),"in") + " " +product.productName+variantName+"\n"
        }
        return result
    }
}
