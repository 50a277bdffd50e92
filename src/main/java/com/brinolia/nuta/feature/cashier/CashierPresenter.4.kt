package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.util
import kotlin.math.ceil

class CashierPresenter(private val context: Context) : BasePresenter<CashierInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Returns a negative correction only when the summed per-item tax, rounded up, is below
     * taxvalue; otherwise 0.0. Example: item taxes 4.2 and 3.5 sum to 7.7, ceil gives 8.0, and
     * with taxvalue 9.0 the result is -1.0.
     */
    private fun getTaxRoundingDiff(
        saleData: Sale,
        mt: MasterTax,
        taxvalue: Double
    ) : Double {
        var totalafterdiff = 0.0
        val saleItemDetails = saleData.Details_Item
        for (sid in saleItemDetails) {
            Log.d(getTAG(), "getTaxRoundingDiff: ${sid.Details_Tax.size}")
            // Read-only sales drop tax rows with TransactionID 0, while editable sales keep them
            // and drop only negative IDs.
            val sidt = sid.Details_Tax.filter {
                if (saleData.IsReadOnly) {
                    it.TransactionID != 0
                } else {
                    it.TransactionID >= 0
                }
            }.filter {
                // Matches this MasterTax by RealTaxID and DeviceNo together, because a TaxID alone
                // can repeat across devices.
                it.TaxID == mt.RealTaxID && it.TaxDeviceNo == mt.DeviceNo && it.TaxValue >= 0.0
            }
            var diffbysid = 0.0
            for (idt in sidt) {
                diffbysid += ((idt.SubTotalAfterDiscount) * idt.TaxPercent / 100)
            }
            totalafterdiff += diffbysid
        }
        val totalafterroundup = ceil(totalafterdiff)
        Log.d(getTAG(), "updateTotal ${mt.TaxName}: $totalafterroundup")
        val diff = totalafterroundup - taxvalue
        Log.d(getTAG(), "updateTotal ${mt.TaxName} tax value: $taxvalue")
        Log.d(getTAG(), "updateTotal ${mt.TaxName} tax diff: $diff")
        // A zero rounded total also yields 0.0, so a sale with no matching tax rows never produces
        // a correction.
        return if (diff >= 0 || totalafterroundup == 0.0) {
            0.0
        } else {
            diff
        }
    }

    /**
     * For fixed-amount (Rupiah) taxes, TaxPercent holds an amount, not a percent, and is added
     * straight to Total and TaxValueExclude.
     */
    private fun hitungPajakRupiah(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale,
        excludetaxNames: String,
        excludetaxCurrency: String,
        excludetaxValues: String,
        excludetaxTmp: String,
        listTaxExclude: ArrayList<Tax>
    ): Triple<String, String, String> {
        var excludetaxNames1 = excludetaxNames
        var excludetaxCurrency1 = excludetaxCurrency
        var excludetaxValues1 = excludetaxValues
        var excludetaxTmp1 = excludetaxTmp
        // Normalises the stored labels so keys built from tax names without "(rp)" match existing
        // entries.
        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
            .replace(" (rp)", "", true).replace("(rp)", "", true)

        // Only enabled Rupiah taxes are applied; a null listTax applies none.
        for (mt in listTax?.filter { it.isTaxRupiah() && it.IsEnabled } ?: arrayListOf()) {
            // Fixed taxes are skipped on a zero-total sale and when the price already includes the
            // tax.
            if (saleData.Total != 0.0 && mt.TaxPercent > 0.0 && !mt.PriceIncludeTax) {
                saleData.TaxValueExclude += mt.TaxPercent
                // DetailExcludeTaxValues holds entries shaped "#name$amount"; the key is "#name$"
                // with any "(rp)" suffix removed.
                val key = "#" + (mt.TaxName).replace(" (rp)", "", true)
                    .replace("(rp)", "", true) + "$"
                var ss = -1
                var es = -1
                saleData.DetailExcludeTaxValues.indexOf(key).let {
                    ss = it
                    // An entry runs from its key up to the next "#", or to the end of the string
                    // for the last entry.
                    es = if (it != -1) {
                        val idx =
                            saleData.DetailExcludeTaxValues.indexOf("#", it + 1)
                        if (idx == -1) {
                            saleData.DetailExcludeTaxValues.length
                        } else idx
                    } else {
                        it
                    }
                }

                if (ss != -1) {
                    var tmp =
                        saleData.DetailExcludeTaxValues.substring(ss, es)
                    var old = tmp.substring(tmp.indexOf("$") + 1)
                    val new =
                        old.toDouble() + mt.TaxPercent
                    // Example: "#Service$1000.0" with TaxPercent 500.0 becomes "#Service$1500.0".
                    tmp = tmp.replace("$$old", "$$new")

                    // Replaces by text, not by position, so every identical copy of that substring
                    // is rewritten.
                    saleData.DetailExcludeTaxValues =
                        saleData.DetailExcludeTaxValues.replace(
                            saleData.DetailExcludeTaxValues.substring(
                                ss,
                                es
                            ), tmp
                        )
                } else {
                    saleData.DetailExcludeTaxValues += "$key${mt.TaxPercent}"
                }
                excludetaxNames1 += "\n" + mt.TaxName
                excludetaxCurrency1 += "\nRp"
                excludetaxValues1 += "\n" + util.formatDecimalToPrice(context, mt.TaxPercent)
                excludetaxTmp1 += "\n999.999.999"
                saleData.Total += mt.TaxPercent

                val tax = Tax()
                tax.TaxName = "${mt.TaxName} "
                tax.TaxCurrency = "Rp"
                tax.TaxValue = util.formatDecimalToPrice(context, mt.TaxPercent)
                listTaxExclude.add(tax)
            }
        }
        // The order is currency, names, values, which differs from the parameter order;
        // excludetaxTmp1 is built but not returned.
        return Triple(excludetaxCurrency1, excludetaxNames1, excludetaxValues1)
    }

    private fun refreshPromoFinalDiscount(saleData: Sale, promo: MasterPromo) {
        // A promo's discount row is stored with DiscountID equal to the negated PromoID.
        saleData.Detail_Discount.firstOrNull { it.DiscountID == -promo.PromoID }?.let { discount ->
            saleData.FinalDiscount = ""
            saleData.Detail_Discount.remove(discount)
        }
    }

    private fun filterTaxByType(
        opsiMakanSelected: MasterOpsiMakan,
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        // Throws if no view is attached. When the dining option has no tax list, every tax becomes
        // disabled.
        val taxByType =
            getMvpView()!!.getDictTaxByType()[opsiMakanSelected.OpsiMakanKey()]
        listTax?.forEach { mt ->
            mt.IsEnabled = taxByType?.firstOrNull { it.RealTaxID == mt.RealTaxID && it.DeviceNo == mt.DeviceNo }?.IsEnabled
                ?: false
        }
        // Rebuilt as comma-separated "RealTaxID.DeviceNo" pairs; the leading comma is removed
        // afterwards.
        saleData.TaxEnableList = ""
        listTax?.filter { it.IsEnabled }?.forEach {
            saleData.TaxEnableList += ",${it.RealTaxID}.${it.DeviceNo}"
        }
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList =
                saleData.TaxEnableList
                    .substring(1)
        }
    }

    private fun setTaxEnabledForSplittedSale(
        listTax: ArrayList<MasterTax>?,
        saleData: Sale
    ) {
        // Indexes taxes by "RealTaxID.DeviceNo" so taxes found on items can be matched.
        val dictTax = hashMapOf<String, MasterTax>()
        listTax!!.forEach {
            dictTax["${it.RealTaxID}.${it.DeviceNo}"] = it
        }
        saleData.Details_Item.forEach { sid ->
            sid.Details_Tax.forEach { sidt ->
                val key = "${sidt.TaxID}.${sidt.TaxDeviceNo}"
                val keyitem = "${sid.ItemDeviceNo}.${sid.ItemID}"
                if (key in dictTax) {
                    val mt = dictTax[key]!!
                    // For deleted taxes, applicability is widened to every item that still carries
                    // them, with no duplicates.
                    if (mt.IsDeleted) {
                        if (keyitem !in mt.ListApplicableItemID) {
                            mt.ApplicableItems += ",$keyitem"
                            mt.ListApplicableItemID.add(keyitem)
                        }
                    } else {
                        // For live taxes, the include/exclude mode recorded on the sale item
                        // overrides the master setting.
                        if (sidt.PriceIncludeTax != mt.PriceIncludeTax) {
                            mt.PriceIncludeTax =
                                sidt.PriceIncludeTax
                        }
                    }
                } else {
                    // A tax found on an item but missing from the master list is recreated as a
                    // deleted tax that applies only to the items carrying it.
                    val mt = MasterTax()
                    mt.RealTaxID = sidt.TaxID
                    mt.DeviceNo = sidt.TaxDeviceNo
                    mt.TaxName = sidt.TaxName
                    mt.TaxPercent = sidt.TaxPercent
                    mt.PriceIncludeTax = sidt.PriceIncludeTax
                    mt.IsDeleted = true
                    mt.ApplyToAllItems = false
                    mt.ApplicableItems = keyitem
                    mt.ListApplicableItemID.add(keyitem)
                    mt.IsEnabled = true
                    listTax.add(mt)
                    dictTax[key] = mt
                }
            }
        }
        // Enabled state comes only from TaxEnableList. Entries may be "id.device" pairs or bare
        // ids, and a bare id matches any device.
        saleData.TaxEnableList.split(",").let {
            listTax.forEach { masterTax ->
                masterTax.IsEnabled = false
                it.forEach { taxenableid ->
                    try {
                        if (taxenableid.contains(".")) {
                            val key = "${masterTax.RealTaxID}.${masterTax.DeviceNo}"
                            if (key == taxenableid) {
                                masterTax.IsEnabled = true
                            }
                        } else {
                            if (masterTax.RealTaxID == taxenableid.toInt()) {
                                masterTax.IsEnabled = true
                            }
                        }
                    } catch (ex: Exception) {
                        // entries that are not valid tax ids are skipped
                    }
                }
            }
        }
    }

    private fun reCalculateSubtotalCancelled(saleData: Sale) {
        saleData.Details_Item.forEach { idt ->
            try {
                // The cancelled subtotal is the unit subtotal times QtyCanceled, rounded to 4
                // decimals; a zero Quantity is only logged.
                val subtotalcancelled = util.MultiplyRoundTo4Decimal(idt.SubTotal / idt.Quantity, idt.QtyCanceled)
                // Only recalculates details that are not cancellation rows and already have a
                // nonzero cancelled subtotal.
                if (idt.DetailIdCanceled == 0 && idt.SubTotalCanceled != 0.0 && idt.SubTotalCanceled != subtotalcancelled) {
                    idt.SubTotalCanceled = subtotalcancelled
                }
            } catch (ex: Exception) {
                Log.e(getTAG(), "updateTotal: ${ex.message}")
            }
        }
    }

    private fun recoverBeforeEditedDetailItemData(sd: SaleItemDetail) {
        val detailItemBeforeEdited = sd.DetailItemBeforeEdited
        sd.UnitPrice = detailItemBeforeEdited.unitPrice
        sd.SubTotal = detailItemBeforeEdited.subTotal
        sd.UnitPriceMarkupValue = detailItemBeforeEdited.unitMarkupValue
        sd.MarkupPercent = detailItemBeforeEdited.markupPercent
        sd.MarkupValue = detailItemBeforeEdited.markupValue
        sd.MarkupRounding = detailItemBeforeEdited.markupRounding
        // The percent-markup flag is derived from the restored percent, not copied.
        sd.oldDataHasPercentMarkup = detailItemBeforeEdited.markupPercent != 0.0
        sd.ShareRevenueValue = detailItemBeforeEdited.shareRevenue
        sd.Discount = detailItemBeforeEdited.discount
        sd.Details_Modifier.forEach {
            val sidmBeforeEdited = it.sidmBeforeEdited
            it.ChoicePrice = sidmBeforeEdited.choicePrice
            it.ChoiceMarkupValue = sidmBeforeEdited.choiceMarkupValue
            it.ChoiceMarkupPercent = sidmBeforeEdited.choiceMarkupPercent
        }
    }

    private fun getRoundingModifierPrice(sd: SaleItemDetail, price: Double): Double {
        // MarkupRounding has the form "to#from"; a value without "#" throws IndexOutOfBounds.
        val roundingto = sd.MarkupRounding.split("#")[0].toDouble()
        val roundingfrom =
            sd.MarkupRounding.split("#")[1].toInt()
        return price.getRoundingValue(roundingto, roundingfrom)
    }

    private fun getRoundingPriceUnit(markupRounding: String, price: Double): Double {
        // Unlike getRoundingModifierPrice, the "to" part is parsed in the locale-formatted number
        // style.
        val roundingto = util.FormattedStringToDouble(context, markupRounding.split("#")[0])
        val roundingfrom = markupRounding.split("#")[1].toInt()
        return price.getRoundingValue(roundingto, roundingfrom)
    }

    private fun separateChoicePriceFromUnitPrice(sd: SaleItemDetail, price: Double): Double {
        var priceafter = price
        sd.Details_Modifier.forEach {
            // A choice quantity of 0 or 1 subtracts the choice price once, so a zero quantity
            // still removes one price.
            if (it.QtyChoice == 1.0 || it.QtyChoice == 0.0) {
                priceafter -= it.ChoicePrice
            } else {
                priceafter -= it.QtyChoice * it.ChoicePrice
            }
        }
        return priceafter
    }


    fun countTotal(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        saleItemDetails: ArrayList<SaleItemDetail>,
        bankAccountSelected: MasterCashBankAccount?
    ) {
        val goposOptions = GoposOptions().getOptions(context)
        // Runs updateTotal with the third flag set to true and an empty completion callback.
        updateTotal(saleData, opsiMakanSelected, goposOptions, true, bankAccountSelected) { }
    }
}
