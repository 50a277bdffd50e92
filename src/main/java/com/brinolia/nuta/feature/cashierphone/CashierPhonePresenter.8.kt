package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.PrintExecutionUtils
import kotlin.jvm.internal.Ref

open class CashierPhonePresenter(private val context: Context) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Stays false until a bar or kitchen sale with items is routed to a TSPL printer; set to true
     * here but never reset to false in this class.
     */
    private var needToKitchenTSPL = false
    private var needToBarTSPL = false


    private fun resetSocketIfNeeded(goposOptions: Ref.ObjectRef<GoposOptions>, isRePrint: Boolean, isCopy: Boolean) {
        PrintExecutionUtils.resetBTSocket()
        if (goposOptions.element.PrintToBar || goposOptions.element.PrintToKitchen) {
        }
    }

    private fun generateBarBuilder(
        saleDataBar: Sale, xmlBar: String, goposOptions: GoposOptions,
        result: EpsonResult, isCopy: String, repeatorderoribar: Int
    ): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(
            saleDataBar, xmlBar, goposOptions,
            context, result, isCopy
        )
        // Runs after createReceiptData, so the builder is built with the RepeatOrderNumber the
        // sale already had and the passed value is stored only afterwards.
        saleDataBar.RepeatOrderNumber = repeatorderoribar

        return builder
    }

    private fun generateKitchenBuilder(
        saleData: Sale, xmlDapur: String, goposOptions: GoposOptions,
        result: EpsonResult, isCopy: String, repeatorderori: Int
    ): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(
            saleData, xmlDapur, goposOptions,
            context, result, isCopy
        )
        saleData.RepeatOrderNumber = repeatorderori

        return builder
    }


    // Printers whose address contains "tspl" get a TSPL label, others a byte order.
    private fun generatePrinterKitchenBarReceipt(
        isCopy: Boolean, saleData: Sale, isKitchenMacEmpty: Boolean, xmlDapur: String,
        goposOptions: GoposOptions, repeatorderori: Int, isBarMacEmpty: Boolean, xmlBar: String
    ) {
        // Lowercasing both addresses makes the "tspl" match case-insensitive, so "TSPL" or "Tspl"
        // in a configured address selects the label path too.
        val addrBar = goposOptions.BarPrinterMacAddress.lowercase()
        val isBarTSPL = addrBar.contains("tspl")
        val addrKitchen = goposOptions.KitchenPrinterMacAddress.lowercase()
        val isKitchenTSPL = addrKitchen.contains("tspl")


        // A sale with no items for "Bar" skips the bar entirely, so neither an error nor a flag
        // change comes from that section.
        val saleDataBar = filterItemSaleByPrinterV2(saleData, "Bar")
        if (saleDataBar.Details_Item.isNotEmpty()) {
            // An empty bar address only reports the error; printing still goes ahead below, and a
            // blank address never contains "tspl", so it takes the byte-order path.
            if (isBarMacEmpty) {
                setErrorNoPrinterSet("Bar")
            }

            if (isBarTSPL) {
                needToBarTSPL = true
                generateTsplLabelDto(saleDataBar, goposOptions.QtyPrintBar)
            } else {
                // The bar call gets repeatorderori as well, the same number the kitchen call gets.
                generateBytesOrderBarBT(saleDataBar, xmlBar, goposOptions, repeatorderori, isCopy)
            }
        }

        val saleDataDapur = filterItemSaleByPrinterV2(saleData, "Dapur")
        if (saleDataDapur.Details_Item.isNotEmpty()) {
            if (isKitchenMacEmpty) {
                setErrorNoPrinterSet("Dapur")
            }

            if (isKitchenTSPL) {
                needToKitchenTSPL = true
                generateTsplLabelDto(saleDataDapur, goposOptions.QtyPrintKitchen)
            } else {
                generateBytesOrderDapurBT(saleDataDapur, xmlDapur, goposOptions, repeatorderori, isCopy)
            }
        }
    }

}
