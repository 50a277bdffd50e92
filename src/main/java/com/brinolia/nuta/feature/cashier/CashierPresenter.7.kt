package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.epson.eposprint.Builder
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.PrinterPreference

class CashierPresenter(private val context: Context) : BasePresenter<CashierInterface>(), PrinterExecution.PrinterExecutionInterface {

    private var saleItemDetailTemporal:List<SaleItemDetail> = ArrayList()
    var msgPrintLoader : String = ""

    private fun cekPrintSetting(pos : Boolean, macITem : Boolean, printReceiptKitchen : Boolean, cekFor : String){
        // The error is raised only when all three flags are true. If any one of them is false,
        // nothing happens.
        if(pos && macITem && printReceiptKitchen) {
            setErrorNoPrinterSet(cekFor)
        }
    }

    private fun sortingDetailItem(saleData : Sale){
        //  ---- For Sorting Detail Item ----
        var l = saleData.Details_Item
        val printerPreference = PrinterPreference(context)
        if (printerPreference.getBoolean(Contants.SORT_ITEM_ORDER_LIST)){
            // Sorting happens only when the preference is on. The sorted copy is wrapped in a new
            // ArrayList before it is assigned.
            l = ArrayList(l.sortedWith(SortingDetailItemComparator()))
        }
        saleData.Details_Item = l
    }

    private fun refreshSaleItemDetail(saleData : Sale){

        // refresh Detail Item
        for(item in saleItemDetailTemporal){
            var bundleItem = ""
            for(itemBundle in item.Details_Product){
                // A blank variant name adds nothing, so no trailing " - " appears after the
                // product name.
                val vname = if (itemBundle.variantName == "") "" else " - ${itemBundle.variantName}"
                // Each bundle part adds one line: two spaces, ">>", the absolute quantity used and
                // the product name. For example, a qtyUsed of -2 is printed from 2, so a part is
                // never listed with a negative amount.
                bundleItem = "$bundleItem  >> ${NumberUtil.getStringOfDouble(Math.abs(itemBundle.qtyUsed), "in")} ${itemBundle.productName}$vname" +"\n"
            }
            item.isiPaket = bundleItem
        }
        // Details_Item is replaced with a fresh list copied from the temporary details, so later
        // changes to Details_Item do not alter the temporary list.
        saleData.Details_Item = ArrayList(saleItemDetailTemporal)
    }

    //Get Pending sale By id
    fun getPendingSaleById(saleId : Int) : Sale {
        return Sale().getSaleByID(context, saleId)
    }

    private fun generateBarBuilder(sale: Sale, xmlBar:String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter:String, repeatorderori : Int): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(sale, xmlBar, goposOptions, context, result, tipeprinter)
        // The repeat order number is restored after the receipt data is built.
        sale.RepeatOrderNumber = repeatorderori
        return builder
    }

    private fun generateDapurBuilder(sale: Sale, xmlDapur:String, goposOptions: GoposOptions, result: EpsonResult, tipeprinter:String, repeatorderori : Int): Builder? {
        val builder = GenerateSaleBytes().createReceiptData(sale, xmlDapur, goposOptions, context, result, tipeprinter)
        sale.RepeatOrderNumber = repeatorderori
        return builder
    }

    private fun setErrorNoPrinterSet(printerGroup: String){
        val msg = context.resources.getString(com.brinolia.nuta.R.string.info_no_printer, printerGroup,printerGroup)
        mvpView?.setError(msg)
    }

    fun appendMsgPrintLoader(msg: String){
        // Messages are joined with ", ". The first message is added with no leading separator.
        if (msgPrintLoader.isNotEmpty())
            msgPrintLoader = "$msgPrintLoader, $msg"
        else
            msgPrintLoader = "$msgPrintLoader$msg"

    }
}
