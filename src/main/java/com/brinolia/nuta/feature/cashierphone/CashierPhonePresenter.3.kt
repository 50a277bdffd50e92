package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.CalcUtil
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Presenter for the phone cashier screen; recalculates a sale's item subtotals, markups, promos,
 * discounts, taxes and rounding, and pushes the results to the view.
 */
open class CashierPhonePresenter(private val context: Context) : BasePresenter<CashierPhoneInterface>(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * Must be injected before deleteItem runs with an eating option selected, since markup lookups
     * go through it.
     */
    @Inject
    lateinit var repo: CustomPriceRepository

    /**
     * Must be assigned before deleteItem is called; reading it uninitialized throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _listPromo: ArrayList<MasterPromo>

    /**
     * Despite the name, this recomputes the whole sale in place: Total, ShareRevenueValue,
     * Detail_Discount, FinalDiscount, tax fields and Rounding. withUpdateUI only controls whether
     * the view is told; the sale is mutated either way.
     */
    fun deleteItem(
        saleData: Sale,
        opsiMakanSelected: MasterOpsiMakan?,
        goposOptions: GoposOptions,
        withUpdateUI: Boolean
    ) {

        System.nanoTime()

        // Total is rebuilt from zero here, so every pass must add each item back.
        // ShareRevenueValue is not reset in this method, so it keeps adding to whatever value it
        // already holds.
        saleData.Total = 0.0
        val listDetails = saleData.Details_Item

        for (sd in listDetails) {
            if (!saleData.IsReadOnly)
                // Read-only sales keep their stored per-item taxes; editable ones are cleared so
                // the tax loop below can add fresh entries without duplicates.
                sd.Details_Tax.clear() //Recalculate Tax

            // Lines with ItemID 0 are skipped entirely, so they add nothing to Total and get no
            // subtotal, markup or discount.
            if (sd.ItemID == 0) //not food item
                continue

            // A TransactionID of 0 marks a line created on this device and not yet saved; such
            // lines are always recalculated rather than restored.
            val transactionIsFromLocal = sd.TransactionID == 0
            val quantity = sd.Quantity
            val unitPrice = sd.UnitPrice
            // Base subtotal before markup, for example quantity 3 at 12500 gives 37500. It is
            // overwritten when a markup is calculated below.
            sd.SubTotal = util.MultiplyRoundTo4Decimal(quantity, unitPrice)

            if (opsiMakanSelected != null) {
                if (saleData.IsEdit || !saleData.IsReadOnly) {
                    val sdbeForUseCondition = sd.DetailItemBeforeEdited
                    // reuse the values saved before editing when nothing forces a recalculation
                    val canRecoverLastData =
                        !transactionIsFromLocal &&
                                saleData.OpsimakanDiffer == opsiMakanSelected.OpsiMakanID &&
                                !sdbeForUseCondition.isPriceEditedDirectly() &&
                                !sdbeForUseCondition.isDiscountEditedDirectly() &&
                                !saleData.needRecalculateDetailItems
                    // Restoring keeps the saved figures unchanged, so only the stored share
                    // revenue is added back to the sale total.
                    if (canRecoverLastData) {
                        recoverBeforeEditedDetailItemData(sd)
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    } else {
                        // Once a line with a discount is recalculated, it is flagged as directly
                        // edited so the discount block below reapplies it and later passes do not
                        // restore stale values.
                        if (sd.Discount.isNotEmpty()) sd.DetailItemBeforeEdited.setDiscountEditedDirectly(
                            true
                        )

                        val useCustomMarkup = opsiMakanSelected.isMarkCustom
                        val unitPriceOrig = sd.UnitPrice
                        val ignoreUnitPrice = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.00
                        // Works from the unit price without choice prices, because modifier prices
                        // are marked up separately and added back at the end.
                        var markupUnitPrice = separateChoicePriceFromUnitPrice(sd, unitPriceOrig)
                        if (useCustomMarkup)
                            markupUnitPrice += repo.getItemMarkupPriceThenMarkIt(
                                opsiMakanSelected,
                                sd
                            )
                        sd.MarkupPercent = repo.getUnitMarkupPercent(opsiMakanSelected, sd)
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding
                        if (sd.needCalculatePercentageMarkup()) {
                            // Percentage markup on the base price, for example 20000 at 10 percent
                            // gives 22000, before any rounding.
                            markupUnitPrice += markupUnitPrice * sd.MarkupPercent / 100
                            if (sd.MarkupRounding.isNotEmpty()) markupUnitPrice += getRoundingPriceUnit(
                                sd.MarkupRounding,
                                markupUnitPrice
                            )
                        }
                        var totalSalePriceModifier = 0.0
                        for (modifier in sd.Details_Modifier) {
                            val unitPriceModifier = modifier.ChoicePrice
                            modifier.ChoiceMarkupPercent = repo.getModifierMarkupPercent(
                                opsiMakanSelected,
                                modifier,
                                ignoreUnitPrice
                            )
                            var priceMarkup = unitPriceModifier
                            if (useCustomMarkup)
                                priceMarkup += repo.getChoicePriceMarkupAndMarkIt(
                                    modifier,
                                    opsiMakanSelected,
                                    ignoreUnitPrice
                                )
                            if (modifier.modifierCalculatePercentageMarkup()) {
                                // The percentage path starts again from ChoicePrice, so any custom
                                // markup added just above is replaced, not stacked.
                                priceMarkup = modifier.ChoicePrice + (modifier.ChoicePrice * modifier.ChoiceMarkupPercent / 100)
                                if (sd.MarkupRounding.isNotEmpty()) priceMarkup += getRoundingModifierPrice(
                                    sd,
                                    priceMarkup
                                )
                            }

                            // A quantity of 1 leaves the price unchanged, and 0 is treated as
                            // unset rather than making the modifier free; any other quantity
                            // scales the marked-up price.
                            if (modifier.QtyChoice != 1.0) {
                                if (modifier.QtyChoice != 0.0)  //qty modifier
                                    priceMarkup *= modifier.QtyChoice
                            }

                            totalSalePriceModifier += priceMarkup
                        }
                        markupUnitPrice += totalSalePriceModifier

                        //hitung share revenue
                        sd.ShareTaxValue = 0.0
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue
                        //hitung markup
                        sd.MarkupValue =
                            util.MultiplyRoundTo4Decimal(quantity, markupUnitPrice - sd.UnitPrice).toDouble()
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(quantity, markupUnitPrice).toDouble()
                        // Share revenue is a percentage of the marked-up subtotal, for example
                        // 44000 at 5 percent gives 2200.
                        sd.ShareRevenueValue =
                            util.MultiplyRoundTo4Decimal(sd.SubTotal, sd.ShareRevenuePercent / 100.0).toDouble()
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    }
                }
            } else {
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""

                sd.MarkupValue = 0.0
            }

            val currentopsimakan = saleData.opsiMakanBeforeEdited?.OpsiMakanID
            val newopsimakan = opsiMakanSelected?.OpsiMakanID
            // A mode change counts only when both the previous and the new option are known and
            // their IDs differ.
            val ismodechange = (currentopsimakan != null
                    && newopsimakan != null
                    && currentopsimakan != newopsimakan)

            val isDiscountAdjustedDirectly = sd.DetailItemBeforeEdited.isDiscountEditedDirectly
            // The item discount is applied only when the sale is not from history, or no option is
            // selected, and there is a reason to apply it again: a mode change, a new local line,
            // a directly edited discount, or no option. Otherwise the subtotal stays as
            // calculated.
            if (
                sd.Discount.isNotEmpty()
                && (
                        !saleData.isSaleFromRiwayat()
                                ||
                                opsiMakanSelected == null
                        )
                && (
                        ismodechange
                                || transactionIsFromLocal
                                || isDiscountAdjustedDirectly
                                || opsiMakanSelected == null
                        )
            ) {
                val s = sd.Discount
                try {
                    // A value with "%" is a percentage of the subtotal, so "10%" on 50000 takes
                    // off 5000. Otherwise it is a fixed amount.
                    if (s.contains("%")) {
                        val percentDiscount = util.FormattedStringToDoubleUS(context,
                            s.replace("%", ""))
                        val discountAmount: Double = sd.SubTotal * percentDiscount / 100
                        sd.SubTotal -= discountAmount
                    } else {
                        val priceDiscount = util.FormattedStringToDoubleUS(context, s)
                        // Negative subtotals have the fixed amount added, so the discount moves
                        // the value toward zero instead of away from it.
                        if (sd.SubTotal >= 0)
                            sd.SubTotal = sd.SubTotal - priceDiscount
                        else
                            sd.SubTotal = sd.SubTotal + priceDiscount
                    }
                } catch (ignored: Exception) {
                }

            }

            // Starts equal to the subtotal; the final-discount step below may reduce it
            // proportionally.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal
            saleData.Total += sd.SubTotal
        }

        if (!saleData.isSaleFromRiwayat())
            // Runs after all line subtotals are known, since it works from those figures.
            reCalculateSubtotalCancelled(saleData)

        if (opsiMakanSelected != null) {
            if (!saleData.isSaleFromRiwayat())
                // The flat share revenue amount of the option is added once per sale, on top of
                // the per-item percentages.
                saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp
        }

        System.nanoTime()
        val opt = saleData.opsiMakan

        // An option with ID 0 counts as none.
        val hasOpsiMakan = if (opt?.OpsiMakanID != null) opt.OpsiMakanID != 0 else false

        //promo total minimum pembelanjaan
        var listAvailablePromo = _listPromo
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat()) {
            listAvailablePromo = MasterPromo.filterPromoBySellType(
                saleData.opsiMakanInKey,
                _listPromo,
                hasOpsiMakan
            )
            // Clears earlier promo discounts before they are judged again, so a promo whose type
            // no longer fits the sale does not stay applied.
            for (promo in _listPromo)
                refreshPromoFinalDiscount(saleData, promo)
        }
        var appliedChangeToUI = false
        for (promo in listAvailablePromo) {
            if (promo.PromoType == MasterPromo.PROMO_TOTAL_MINIMUM && !saleData.isSaleFromRiwayat()) {
                if (promo.PromoFromTime <= saleData.CreatedTime && promo.PromoToTime >= saleData.CreatedTime) {
                    if (saleData.RewardDiscount != null)
                        // A sale that already has a reward discount does not also get a
                        // minimum-spend promo.
                        continue

                    // Below the threshold the promo's discount is removed; at or above it the
                    // discount is added or updated.
                    if (saleData.Total < promo.TermTotal) {
                        refreshPromoFinalDiscount(saleData, promo)
                    } else {
                        var findDetailIndex = -1
                        lateinit var saleDiscountDetail: SaleDiscountDetail
                        for (sdd in saleData.Detail_Discount) {
                            // Promo discounts are stored under the negated PromoID, which keeps
                            // them apart from normal discount IDs and lets this search find them.
                            if (sdd.DiscountID == -promo.PromoID) { //current promo auto discount, is set as saleData.Detail_Discount
                                findDetailIndex = 0
                                saleDiscountDetail = sdd
                                break
                            }
                        }
                        if (findDetailIndex < 0) { //there are no current promo auto discount, set it
                            saleDiscountDetail = SaleDiscountDetail()
                            saleDiscountDetail.DiscountID = -promo.PromoID
                            saleData.Detail_Discount.add(saleDiscountDetail)
                        }
                        val _tempMasterDiscount = MasterDiscount()
                        _tempMasterDiscount.IsEnabled = true
                        var discountValue = 0.0
                        if (promo.GetDiscountType == 2) {
                            // Type 2 is a fixed amount. With ApplyMultiply it counts once per full
                            // threshold reached, for example total 250000 with threshold 100000
                            // and value 10000 gives 2 × 10000 = 20000.
                            discountValue = if (promo.ApplyMultiply) Math.floor(saleData.Total / promo.TermTotal)
                                .toDouble() * promo.GetDiscountValue else promo.GetDiscountValue
                            _tempMasterDiscount.Discount = util.FormattedStringToRaw(
                                context,
                                util.formatDecimalToPrice(context, discountValue)
                            )
                            saleDiscountDetail.Discount = _tempMasterDiscount.Discount
                        } else {
                            _tempMasterDiscount.Discount = util.FormattedStringToRaw(
                                context,
                                util.formatDecimalToPrice(context, promo.GetDiscountValue)
                            )
                            _tempMasterDiscount.Discount = _tempMasterDiscount.Discount + "%"
                            saleDiscountDetail.Discount = _tempMasterDiscount.Discount
                            // Other types are percentages of the current total, for example 10
                            // percent of 150000 gives 15000.
                            discountValue = saleData.Total * promo.GetDiscountValue / 100
                        }
                        saleDiscountDetail.DiscountValue = discountValue

                        _tempMasterDiscount.RealDiscountID = -promo.PromoID
                        _tempMasterDiscount.DiscountID = -promo.PromoID
                        _tempMasterDiscount.DiscountName = "Diskon " + promo.PromoTitle
                        saleDiscountDetail.DiscountMaster = _tempMasterDiscount
                        saleDiscountDetail.DiscountName = _tempMasterDiscount.DiscountName
                        appliedChangeToUI = true
                    }
                }
            }
        }

        // Discounts are chained: each one is computed on what remains after the earlier ones. This
        // first pass truncates each value to a whole number when reducing the running total.
        if (appliedChangeToUI) {
            var finalDiscountApplied = ""
            val rawTotal = saleData.Total
            var roundingTotal = rawTotal
            for (sdd in saleData.Detail_Discount) {
                sdd.DiscountValue = util.HitungNilaiDiskon(
                    context,
                    roundingTotal,
                    sdd.Discount
                )
                roundingTotal = roundingTotal - sdd.DiscountValue.toInt()
                finalDiscountApplied = finalDiscountApplied + "+" + sdd.Discount
            }

            if (finalDiscountApplied.isNotEmpty())
                // Drops the leading "+" so the stored string reads like "10%+5000".
                finalDiscountApplied = finalDiscountApplied.substring(1)

            saleData.FinalDiscount = finalDiscountApplied
        } else {

            if (!saleData.isSaleFromRiwayat()) {
                for (promo in _listPromo)
                    refreshPromoFinalDiscount(saleData, promo)
            }

        }


        System.nanoTime()

        // This pass repeats the chain without truncation and is the one that sets the final
        // DiscountValue and FinalDiscount whenever any discount detail exists.
        if (saleData.Detail_Discount.size > 0) {
            val rawTotal = saleData.Total
            var roundingTotal = rawTotal
            var finalDiscountApplied = ""
            saleData.Detail_Discount.forEach { item ->
                item.DiscountValue = util.HitungNilaiDiskon(
                    context,
                    roundingTotal,
                    item.Discount
                )
                roundingTotal -= item.DiscountValue

                finalDiscountApplied = finalDiscountApplied + "+" + item.Discount
            }

            if (finalDiscountApplied.isNotEmpty())
                finalDiscountApplied = finalDiscountApplied.substring(1)

            saleData.FinalDiscount = finalDiscountApplied
        }

        // Captured before the final discount so the proportional split below uses the undiscounted
        // total.
        saleData.TotalBeforeDiscount = saleData.Total

        // Empty, "0", "%" and "0%" are treated as no discount.
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            try {
                val discountFinal: Double = util.HitungNilaiDiskon(
                    context,
                    saleData.Total,
                    saleData.FinalDiscount
                )
                val listDiscounts: ArrayList<FinalDiscount> = ArrayList()
                var discountName = ""
                var discountCurrency = ""
                var discountValue = ""
                var discountPercent = ""
                // Chains the discounts again from the undiscounted total to get each line shown in
                // the breakdown.
                var tmptotal = saleData.TotalBeforeDiscount

                for (detailDisc in saleData.Detail_Discount) {
                    val fd = FinalDiscount()

                    detailDisc.DiscountValue = util.HitungNilaiDiskon(
                        context,
                        tmptotal,
                        detailDisc.Discount
                    )
                    tmptotal -= detailDisc.DiscountValue

                    if (detailDisc.Discount.contains("%")) {
                        fd.DiscountName = detailDisc.DiscountName + " " + detailDisc.getFormattedDiscount(
                            context
                        )

                        discountName += "\n" + detailDisc.DiscountName + " " + detailDisc.Discount

                        fd.DiscountCurrency = " Rp"
                        discountCurrency += "\n Rp"
                        discountValue += "\n" + util.formatDecimalToPrice(
                            context,
                            detailDisc.DiscountValue
                        )

                        fd.DiscountValue =
                            util.formatDecimalToPrice(context, detailDisc.DiscountValue)
                        discountPercent += "\n999.999.999"
                    } else {
                        fd.DiscountName = detailDisc.DiscountName + " "
                        discountName += "\n" + detailDisc.DiscountName + " "

                        fd.DiscountCurrency = " Rp"
                        discountCurrency += "\n Rp"

                        fd.DiscountValue =
                            util.formatDecimalToPrice(context, detailDisc.DiscountValue)
                        discountValue += "\n" + util.formatDecimalToPrice(
                            context,
                            detailDisc.DiscountValue
                        )
                        discountPercent += "\n999.999.999"
                    }
                    listDiscounts.add(fd)
                }

                if (discountName.isNotEmpty())
                    discountName = discountName.substring(1)

                if (discountCurrency.isNotEmpty())
                    discountCurrency = discountCurrency.substring(1)

                if (discountValue.isNotEmpty())
                    discountValue = discountValue.substring(1)

                if (discountPercent.isNotEmpty())
                    discountPercent = discountPercent.substring(1)

                if (withUpdateUI) {
                    if (listDiscounts.size > 0) {
                        // The list view is preferred; the single-string view is used only when
                        // there are no discount details.
                        mvpView?.setDiscounts(listDiscounts)
                    } else {
                        mvpView?.setDiscount(
                            saleData.FinalDiscount,
                            discountFinal
                        )
                    }
                }

                // The discount moves a negative total toward zero, as in the item discount above.
                if (saleData.Total >= 0)
                    saleData.Total = saleData.Total - discountFinal
                else
                    saleData.Total = saleData.Total + discountFinal

                // spread the final discount over the items in proportion to their subtotal
                for (sd in saleData.Details_Item)
                    // For example a 10000 discount on a 100000 total gives an item with subtotal
                    // 30000 a share of 3000, leaving 27000. A zero TotalBeforeDiscount gives
                    // non-finite values in Kotlin doubles rather than an exception.
                    sd.SubTotalAfterFinalDiscount =
                        sd.SubTotal - (discountFinal * sd.SubTotal / saleData.TotalBeforeDiscount)

            } catch (ignored: Exception) {
            }
        }

        // The taxable base is the total after discounts and before any tax; it is also stored as
        // TotalBeforeTax at the end.
        val finalTotal = saleData.Total
        val listTaxesExclude = ArrayList<Tax>()

        val listTaxView = mvpView?.getListTax()

        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat() && !saleData.isSplittedSale) {
            filterTaxByType(opsiMakanSelected, listTaxView, saleData)
        }

        // Unsaved sales build the full exclusive tax breakdown for the view; saved ones use the
        // simpler branch below.
        if (saleData.TransactionID == 0) {
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""

            saleData.TaxValueInclude = 0.0
            saleData.TaxValueExclude = 0.0

            var taxExcludeCurrency = ""
            var taxExcludeValue = ""
            var taxExcludeName = ""
            var taxExcludePercent = ""

            var taxIncludeName = ""
            var taxIncludeCurrency = ""
            var taxIncludeValue = ""

            val listTax = listTaxView ?: ArrayList<MasterTax>()

            for (mt in listTax) {
                // Fixed rupiah taxes are skipped here and handled by hitungPajakRupiah afterwards.
                if (mt.IsEnabled && !mt.isTaxRupiah) {
                    var taxValue = 0.00
                    if (mt.ApplyToAllItems)
                        // A tax on all items is computed once on the whole total; per-item amounts
                        // are still recorded but not added again.
                        taxValue = util.HitungPPN(finalTotal, mt.TaxPercent, mt.PriceIncludeTax)

                    for (sd in saleData.Details_Item) { //hitung tax tiap item
                        val devId = sd.ItemDeviceNo
                        val itemId = sd.ItemID

                        val devIdcat = sd.Item.CategoryDeviceNo
                        val catId = sd.Item.CategoryID

                        // Item and category keys have the form "deviceNo.id" to match the
                        // applicable-ID lists of the tax.
                        val keyapplyTax = "$devId.$itemId"
                        val keyapplyTaxCat = "$devIdcat.$catId"

                        if (sd.ItemID == 0)
                            continue

                        if (mt.ApplyToAllItems
                            || mt.ListApplicableItemID.contains(keyapplyTax)
                            || mt.ListApplicableCategoryID.contains(keyapplyTaxCat)
                        ) {

                            val itemTaxValue =
                                util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    mt.TaxPercent,
                                    mt.PriceIncludeTax
                                )
                            if (!mt.ApplyToAllItems)
                                // A tax limited to some items is the sum of its per-item amounts.
                                taxValue += itemTaxValue

                            val sdtax = SaleItemDetailTax()
                            sdtax.TaxID = mt.RealTaxID
                            sdtax.TaxDeviceNo = mt.DeviceNo
                            sdtax.TaxName = mt.TaxName
                            sdtax.TaxPercent = mt.TaxPercent
                            sdtax.PriceIncludeTax = mt.PriceIncludeTax
                            sdtax.TaxValue = itemTaxValue
                            sdtax.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount

                            sd.Details_Tax.add(sdtax)
                        }
                    }

                    if (taxValue > 0.0) {
                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)

                        // Adds the rounding difference so the tax total matches what the sale
                        // expects.
                        taxValue += getTaxRoundingDiff(saleData, mt, taxValue)

                        if (mt.PriceIncludeTax) {
                            saleData.TaxValueInclude += taxValue
                            saleData.DetailIncludeTaxValues += "#" + mt.TaxName + "$" + taxValue

                            taxIncludeName += "\nSudah Termasuk ${mt.TaxName} "
                            taxIncludeCurrency += "\nRp"
                            taxIncludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                        } else {
                            saleData.TaxValueExclude += taxValue

                            val searchTax = "#" + mt.TaxName + "$"
                            // DetailExcludeTaxValues holds entries like "#Name$value"; an existing
                            // entry for this tax name is summed into rather than repeated.
                            var taxIndexBegin = saleData.DetailExcludeTaxValues.indexOf(searchTax)
                            var taxIndexEnd = -1

                            // the entry of this tax ends at the next '#' or at the end of the text
                            if (taxIndexBegin != -1) {
                                taxIndexEnd =
                                    saleData.DetailExcludeTaxValues.indexOf("#", taxIndexBegin + 1)
                                if (taxIndexEnd == -1)
                                    taxIndexEnd = saleData.DetailExcludeTaxValues.length
                            }

                            if (taxIndexBegin != -1) {
                                val oldValue =
                                    saleData.DetailExcludeTaxValues.substring(
                                        taxIndexBegin,
                                        taxIndexEnd
                                    )
                                // Takes the text after the first "$", so a tax name that contains
                                // "$" would split in the wrong place.
                                val taxVal = oldValue.substring(oldValue.indexOf("$") + 1)
                                val newValue = oldValue.replace(
                                    "$$taxVal",
                                    "$" + (taxVal.toDouble() + taxValue)
                                )

                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(oldValue, newValue)
                            } else {
                                saleData.DetailExcludeTaxValues += searchTax + taxValue
                            }

                            taxExcludeName += "\n" + mt.TaxName
                            taxExcludeCurrency += "\nRp"
                            taxExcludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)
                            taxExcludePercent += "\n999.999.999"

                            // Only exclusive taxes raise the total; inclusive ones are already in
                            // the price.
                            saleData.Total += taxValue //tambahkan tax

                            val tax = Tax()
                            tax.TaxName = mt.TaxName + " "
                            tax.TaxCurrency = "Rp"
                            tax.TaxValue = util.formatDecimalToPrice(context, taxValue)

                            listTaxesExclude.add(tax)
                        }
                    }
                }
            }

            val settingManualTax = hitungPajakRupiah(
                listTaxView,
                saleData,
                taxExcludeName,
                taxExcludeCurrency,
                taxExcludeValue,
                taxExcludePercent,
                listTaxesExclude
            )

            taxExcludeName = settingManualTax.first
            taxExcludeCurrency = settingManualTax.second
            taxExcludeValue = settingManualTax.third

            if (taxExcludeCurrency.isNotEmpty()) {
                val totalSebelumPajak = finalTotal

                val tax = Tax()
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxCurrency = "Rp"
                tax.TaxValue = util.formatDecimalToPrice(context, totalSebelumPajak)
                // The pre-tax total is placed first in the list shown to the view.
                listTaxesExclude.add(0, tax)

                if (withUpdateUI)
                    mvpView?.setTaxs(listTaxesExclude)
            }
        } else {

            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""

            saleData.TaxValueInclude = 0.0
            saleData.TaxValueExclude = 0.0
            if (!saleData.IsReadOnly)
                // Read-only sales keep their stored TaxValue.
                saleData.TaxValue = 0.0

            val listTax = listTaxView ?: ArrayList<MasterTax>()

            var taxExcludeValue = ""

            var taxIncludeName = ""
            var taxIncludeCurrency = ""
            var taxIncludeValue = ""

            for (mt in listTax) {
                if (mt.IsEnabled && !mt.isTaxRupiah) {
                    var taxValue = 0.00
                    if (mt.ApplyToAllItems) {
                        taxValue = util.HitungPPN(finalTotal, mt.TaxPercent, mt.PriceIncludeTax)
                    }

                    for (sd in saleData.Details_Item) { //hitung tax tiap item
                        val devId = sd.ItemDeviceNo
                        val itemId = sd.ItemID

                        val devIdcat = sd.Item.CategoryDeviceNo
                        val catId = sd.Item.CategoryID

                        val keyapplyTax = "$devId.$itemId"
                        val keyapplyTaxCat = "$devIdcat.$catId"
                        if (sd.ItemID == 0)
                            continue

                        if (mt.ApplyToAllItems
                            || mt.ListApplicableItemID.contains(keyapplyTax)
                            || mt.ListApplicableCategoryID.contains(keyapplyTaxCat)
                        ) {

                            val itemTaxValue =
                                util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    mt.TaxPercent,
                                    mt.PriceIncludeTax
                                )
                            if (!mt.ApplyToAllItems)
                                taxValue += itemTaxValue

                            val sdtax = SaleItemDetailTax()
                            sdtax.TaxID = mt.RealTaxID
                            sdtax.TaxDeviceNo = mt.DeviceNo
                            sdtax.TaxName = mt.TaxName
                            sdtax.TaxPercent = mt.TaxPercent
                            sdtax.PriceIncludeTax = mt.PriceIncludeTax
                            sdtax.TaxValue = itemTaxValue
                            sdtax.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount

                            sd.Details_Tax.add(sdtax)
                        }
                    }

                    if (taxValue > 0.0) {

                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                            .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)

                        taxValue += getTaxRoundingDiff(saleData, mt, taxValue)

                        if (mt.PriceIncludeTax) {
                            saleData.TaxValueInclude += taxValue
                            saleData.DetailIncludeTaxValues += "#" + mt.TaxName + "$" + taxValue

                            if (saleData.IsReadOnly) {
                                taxIncludeName += "\nSudah Termasuk " + mt.TaxName + " :"
                            } else {
                                taxIncludeName += "\nSudah Termasuk " + mt.TaxName
                                taxIncludeCurrency += "\nRp"
                            }

                            taxIncludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                        } else {
                            saleData.TaxValueExclude += taxValue

                            val searchTax = "#" + mt.TaxName + "$"
                            var taxIndexBegin = saleData.DetailExcludeTaxValues.indexOf(searchTax)
                            var taxIndexEnd = -1

                            // the entry of this tax ends at the next '#' or at the end of the text
                            if (taxIndexBegin != -1) {
                                taxIndexEnd =
                                    saleData.DetailExcludeTaxValues.indexOf("#", taxIndexBegin + 1)
                                if (taxIndexEnd == -1)
                                    taxIndexEnd = saleData.DetailExcludeTaxValues.length
                            }

                            if (taxIndexBegin != -1) {
                                val oldValue =
                                    saleData.DetailExcludeTaxValues.substring(
                                        taxIndexBegin,
                                        taxIndexEnd
                                    )
                                val taxVal = oldValue.substring(oldValue.indexOf("$") + 1)
                                val newValue = oldValue.replace(
                                    "$$taxVal",
                                    "$" + (taxVal.toDouble() + taxValue)
                                )

                                saleData.DetailExcludeTaxValues =
                                    saleData.DetailExcludeTaxValues.replace(oldValue, newValue)
                            } else {
                                saleData.DetailExcludeTaxValues += searchTax + taxValue
                            }

                            taxExcludeValue += "\n" + util.formatDecimalToPrice(context, taxValue)

                            val tax = Tax()
                            tax.TaxName = mt.TaxName + " "
                            tax.TaxValue = util.formatDecimalToPrice(context, taxValue)
                            listTaxesExclude.add(tax)

                            saleData.Total += taxValue //tambahkan tax
                        }
                    }

                }
            }

            val settingManualTax = hitungPajakRupiah(
                listTaxView,
                saleData,
                "",
                "",
                taxExcludeValue,
                "",
                listTaxesExclude
            )

            // Used here only to decide whether the pre-tax line goes first; the result is not sent
            // to the view in this branch.
            if (settingManualTax.second.isNotEmpty()) {
                val totalSebelumPajak = finalTotal

                val tax = Tax()
                tax.TaxName = "Total Sebelum Pajak "
                tax.TaxValue = util.formatDecimalToPrice(context, totalSebelumPajak)
                listTaxesExclude.add(0, tax)
            }
        }

        if (!saleData.IsReadOnly) {
            if (goposOptions.RoundingInTransaction)
                // Rounding is worked out on what is still owed after down payments, so those
                // payments are not rounded.
                saleData.Rounding = CalcUtil.GetRoundingValue(
                    saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment),
                    goposOptions.RoundingTo,
                    goposOptions.RoundingMode
                )
            else {
                saleData.Rounding = 0.00
            }
        }

        // Runs after all item taxes are added so the fix works on the complete set.
        saleData.fixSaleItemDetailTax()

        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
        }

        saleData.TotalBeforeTax = finalTotal
        Log.e("CashierPresenter", "Selesai Update Total")

    }
}
