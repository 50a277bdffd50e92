package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.util.Log
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.utils.CalcUtil
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlin.math.floor

/**
 * Presenter for the phone cashier screen. It recalculates a sale in place and pushes the results
 * to the attached view when one is set.
 */
open class CashierPhonePresenter @Inject constructor(private val context: Context) : BasePresenter<CashierPhoneInterface>(), PrinterExecution.PrinterExecutionInterface {
    @Inject
    lateinit var repo: CustomPriceRepository
    /**
     * This must be assigned before updateTotal runs. Reading a lateinit property before it is set
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _listPromo: ArrayList<MasterPromo>

    /**
     * Recalculates item prices, promos, final discounts, taxes and rounding of the sale,
     * optionally pushing the results to the view.
     */
    fun updateTotal(saleData: Sale, opsiMakanSelected: MasterOpsiMakan?, goposOptions: GoposOptions, withUpdateUI: Boolean, bankAccount: MasterCashBankAccount? = null, onSuccess: (() -> Unit)? = null, onPost: (() -> Unit)? = null) {
        System.nanoTime()
        saleData.Total = 0.0
        // With no eating option selected, the share revenue percent is 0.
        saleData.ShareRevenuePercent = if (opsiMakanSelected?.ShareRevenue != 0.0)
            opsiMakanSelected?.ShareRevenue ?: 0.0
        else 0.0
        saleData.ShareRevenueValue = 0.0
        saleData.totalUseableCustomerDeposit = getCustomerDeposit(saleData, goposOptions)

        for (sd in saleData.Details_Item) {
            // Tax details are cleared only for editable sales, because they are rebuilt in the tax
            // section below. Read-only sales keep the details they already have.
            if (saleData.IsReadOnly == false)
                sd.Details_Tax.clear()
            // Rows with ItemID 0 get no subtotal and add nothing to Total.
            if (sd.ItemID == 0)
                continue

            var isNewDetail = if(sd.TransactionID == 0) true else false
            if (opsiMakanSelected != null) {
                if (saleData.IsEdit || saleData.IsReadOnly == false) {
                    val beforeEdited = sd.DetailItemBeforeEdited
                    // A saved detail keeps its stored values only when it is not new, the eating
                    // option is unchanged, neither price nor discount was edited directly, and no
                    // recalculation was requested.
                    val isUneditedSaleItemDetail =
                        (!isNewDetail && saleData.OpsimakanDiffer == opsiMakanSelected.OpsiMakanID)
                                && !(beforeEdited.isPriceEditedDirectly ||
                                beforeEdited.isDiscountEditedDirectly) &&
                                !saleData.needRecalculateDetailItems

                    if (isUneditedSaleItemDetail) {
                        recoverBeforeEditedDetailItemData(sd)
                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    } else {
                        // recalculate price of sale detail item
                        if (sd.Discount.isNotEmpty()) {
                            // Marking the discount as directly edited makes the item-discount
                            // block below apply it again on top of the rebuilt price.
                            beforeEdited.setDiscountEditedDirectly(true) // force to preserve discount
                        }

                        val isOpsiMakanMarkedCustom = opsiMakanSelected.isMarkCustom
                        val i2_Price = sd.UnitPrice
                        val i2_coMarkup = sd.ignoreUnitMarkup
                        sd.UnitPriceMarkupValue = 0.0
                        // The base price is separated from the choice prices so that markup
                        // applies to the base alone; the modifiers are priced and added back
                        // separately.
                        var unitPrice = separateChoicePriceFromUnitPrice(sd, i2_Price)

                        if (isOpsiMakanMarkedCustom) {
                            unitPrice += repo.getItemMarkupPriceThenMarkIt(opsiMakanSelected, sd)
                        }

                        sd.MarkupPercent = repo.getUnitMarkupPercent(opsiMakanSelected, sd)
                        sd.MarkupRounding = opsiMakanSelected.MarkupRounding

                        if (sd.needCalculatePercentageMarkup())
                        {
                            // For example, a price of 20000 with MarkupPercent 10 becomes 22000
                            // before markup rounding.
                            unitPrice += ((sd.MarkupPercent * unitPrice) / 100)

                            val sd_MarkupRounding = sd.MarkupRounding
                            if (sd_MarkupRounding.isNotEmpty()) {
                                unitPrice += getRoundingPriceUnit(sd_MarkupRounding, unitPrice)
                            }
                        }
                        var totalModifierPrice = 0.0
                        for (modifier in sd.Details_Modifier) {
                            var i2_modprice = modifier.ChoicePrice
                            modifier.ChoiceMarkupPercent = repo.getModifierMarkupPercent(opsiMakanSelected, modifier, i2_coMarkup)
                            if (isOpsiMakanMarkedCustom) {
                                i2_modprice += repo.getChoicePriceMarkupAndMarkIt(modifier, opsiMakanSelected, i2_coMarkup)
                            }
                            if (modifier.modifierCalculatePercentageMarkup()){
                                i2_modprice = (modifier.ChoicePrice + ((modifier.ChoicePrice * modifier.ChoiceMarkupPercent)/100))
                                val pChoicePrice = getRoundingModifierPrice(sd, i2_modprice)
                                i2_modprice += pChoicePrice
                            }
                            // A QtyChoice of 0 or 1 leaves the choice price unmultiplied.
                            if (modifier.QtyChoice != 1.0 && modifier.QtyChoice != 0.0)
                                i2_modprice *= modifier.QtyChoice
                            totalModifierPrice += i2_modprice
                        }
                        unitPrice += totalModifierPrice
                        sd.ShareTaxValue = 0.0

                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice)
                        // MarkupValue is the gain over the stored UnitPrice, times the quantity.
                        sd.MarkupValue = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice - sd.UnitPrice)
                        sd.ShareRevenuePercent = opsiMakanSelected.ShareRevenue
                        sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, unitPrice)
                        sd.ShareRevenueValue = util.MultiplyRoundTo4Decimal(sd.SubTotal, (sd.ShareRevenuePercent / 100))

                        saleData.ShareRevenueValue += sd.ShareRevenueValue
                    }
                }
            } else {
                sd.SubTotal = util.MultiplyRoundTo4Decimal(sd.Quantity, sd.UnitPrice)
                sd.MarkupPercent = 0.0
                sd.MarkupRounding = ""
                sd.MarkupValue = 0.0
                sd.ShareRevenuePercent = 0.0
                sd.ShareRevenueValue = 0.0
            }

            val prevOpsimakanId = saleData?.opsiMakanBeforeEdited?.OpsiMakanID
            val opsimakanId = opsiMakanSelected?.OpsiMakanID
            val isOpsiMakanChanged = (prevOpsimakanId != null && opsimakanId != null &&
                    prevOpsimakanId != opsimakanId)

            val discountEditedDirectly = sd.DetailItemBeforeEdited.isDiscountEditedDirectly
            // For sales from Riwayat, item discounts are applied only when no eating option is
            // selected.
            if (sd.Discount.isNotEmpty() && (!saleData.isSaleFromRiwayat || opsiMakanSelected == null)) {
                if (isOpsiMakanChanged || isNewDetail || discountEditedDirectly || opsiMakanSelected == null) {
                    try {
                        if (sd.Discount.contains("%")) {
                            val discount = sd.Discount.replace("%", "")
                            val i2_Discount = util.FormattedStringToDoubleUS(context, discount)
                            // For example, "10%" on 50000 leaves 45000. A fixed discount below
                            // always moves the subtotal toward zero, so negative subtotals grow
                            // instead.
                            sd.SubTotal -= ((sd.SubTotal * i2_Discount) / 100)
                        } else {
                            val i2_Discount = util.FormattedStringToDoubleUS(context, sd.Discount)
                            if (sd.SubTotal >= 0)
                                sd.SubTotal -= i2_Discount
                            else
                                sd.SubTotal += i2_Discount
                        }
                    } catch (ex: Exception) {
                    }
                }
            }

            // This is the baseline that the final-discount step later reduces per item.
            sd.SubTotalAfterFinalDiscount = sd.SubTotal
            saleData.Total += sd.SubTotal
        }
        if (!saleData.isSaleFromRiwayat)
            reCalculateSubtotalCancelled(saleData)

        if (opsiMakanSelected != null) {
            if (saleData.isSaleFromRiwayat == false) {
                // The fixed ShareRevenueRp is added once per sale, not once per item.
                saleData.ShareRevenueValue += opsiMakanSelected.ShareRevenueRp
            }
        }

        System.nanoTime()
        /**
         * Calculate Promo
         */
        val multiTransaction = if ((saleData?.opsiMakan?.OpsiMakanID
                ?: 0) != 0
        ) true else false
        val promos: ArrayList<MasterPromo>
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat) {
            promos = MasterPromo.filterPromoBySellType(
                saleData.getOpsiMakanInKey(),
                _listPromo,
                multiTransaction
            )
            // Every promo is refreshed here, including those dropped by the sell-type filter.
            for (promo in _listPromo) {
                refreshPromoFinalDiscount(saleData, promo)
            }
        } else {
            promos = _listPromo
        }
        var isFound = false
        for (promo in promos) {
            if (promo.PromoType == MasterPromo.PROMO_TOTAL_MINIMUM) {
                if (saleData.isSaleFromRiwayat) {
                    continue
                }
                // Promos whose period does not cover the sale's CreatedTime are ignored.
                if (promo.PromoFromTime.compareTo(saleData.CreatedTime) > 0 || promo.PromoToTime.compareTo(saleData.CreatedTime) < 0) {
                    continue // tidak dalam periode promo, skip
                }
                if (saleData.Total >= promo.TermTotal) {
                    var fdFound: SaleDiscountDetail? = null
                    for (fd in saleData.Detail_Discount) {
                        // Promo discounts are stored in Detail_Discount under the negated PromoID.
                        // Each recalculation finds and updates the same entry instead of adding a
                        // second one, and positive IDs stay with regular discounts.
                        if (fd.DiscountID == -promo.PromoID) {
                            fdFound = fd
                            break
                        }
                    }
                    if (fdFound == null) { // not found yet
                        fdFound = SaleDiscountDetail()
                        fdFound.DiscountID = -promo.PromoID
                        saleData.Detail_Discount.add(fdFound)
                    }
                    val discount = MasterDiscount()
                    discount.IsEnabled = true
                    var promoDiscnt = 0.0
                    if (promo.GetDiscountType == 2) {    // JIKA TIPE PROMO NILAI
                        promoDiscnt =
                            if (promo.ApplyMultiply) (floor(saleData.Total / promo.TermTotal) * promo.GetDiscountValue) else promo.GetDiscountValue
                        discount.Discount = util.FormattedStringToRaw(
                            context,
                            util.formatDecimalToPrice(context, promoDiscnt)
                        )
                        fdFound.Discount = discount.Discount
                    } else {                  // JIKA TIPE PROMO PERSEN
                        discount.Discount = util.FormattedStringToRaw(
                            context,
                            util.formatDecimalToPrice(context, promo.GetDiscountValue)
                        )
                        // The percent form is marked with "%", the same way other percent
                        // discounts are marked in this method.
                        discount.Discount += "%"
                        fdFound.Discount = discount.Discount
                        promoDiscnt = ((saleData.Total * promo.GetDiscountValue) / 100)
                    }
                    fdFound.DiscountValue = promoDiscnt
                    discount.RealDiscountID = -promo.PromoID
                    discount.DiscountID = -promo.PromoID
                    discount.DiscountName = "Diskon " + promo.PromoTitle      // Judul Promo ditambahi kata - diskon -
                    fdFound.DiscountMaster = discount
                    fdFound.DiscountName = discount.DiscountName
                    isFound = true
                } else {
                    refreshPromoFinalDiscount(saleData, promo)
                }
            }
        }
        if (isFound) {
            var discountedTotal = saleData.Total
            var strFinalDiscount = ""
            for (fd in saleData.Detail_Discount) {
                fd.DiscountValue =
                    util.HitungNilaiDiskon(context, discountedTotal, fd.Discount).toDouble()
                // Each entry is computed on what remains after the earlier entries. For example, a
                // total of 100000 with "10000" then "10%" gives 10000 and then 9000.
                discountedTotal -= fd.DiscountValue.toInt()
                strFinalDiscount += "+" + fd.Discount
            }
            if (strFinalDiscount.length > 0)
                strFinalDiscount = strFinalDiscount.substring(1)
            saleData.FinalDiscount = strFinalDiscount
        } else if (!saleData.isSaleFromRiwayat) {
            for (promo in _listPromo) {
                refreshPromoFinalDiscount(saleData, promo)
            }
        }
        System.nanoTime()
        if (saleData.Detail_Discount.size > 0) {
            var discountedTotal = saleData.Total
            var strFinalDiscount = ""
            // This pass recomputes every entry, including promo entries added above, and rebuilds
            // FinalDiscount as the entries joined by "+", for example "5000+10%".
            for (fd in saleData.Detail_Discount) {
                val totaldiscountValue = util.HitungNilaiDiskon(context, discountedTotal, fd.Discount)
                fd.DiscountValue = totaldiscountValue

                discountedTotal -= fd.DiscountValue
                strFinalDiscount += "+" + fd.Discount
            }
            if (strFinalDiscount.isNotEmpty())
                strFinalDiscount = strFinalDiscount.substring(1)
            saleData.FinalDiscount = strFinalDiscount
        }

        saleData.TotalBeforeDiscount = saleData.Total
        // "0", "%" and "0%" are treated the same as having no final discount.
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            //######################## DISKON MODE ########################
            val sTotal = saleData.Total
            val discount = saleData.FinalDiscount
            val discountedTotal = sTotal
            try {
                val valueDiscount = util.HitungNilaiDiskon(context, sTotal, discount)
                val listDiscounts = java.util.ArrayList<FinalDiscount>()
                var disName = ""
                var disCurrency = ""
                var disValue = ""
                var disHour = ""
                var totalDis = discountedTotal
                var valueSentVal = ""
                for (fd in saleData.Detail_Discount) {
                    val finalDiscount = FinalDiscount()

                    fd.DiscountValue = util.HitungNilaiDiskon(context, totalDis, fd.Discount)
                    totalDis -= fd.DiscountValue

                    valueSentVal = fd.Discount
                    if (valueSentVal.contains("%")) {
                        finalDiscount.DiscountName = fd.DiscountName + " " + fd.getFormattedDiscount(context)
                        disName += "\n" + fd.DiscountName + " " + fd.Discount
                        disCurrency += "\n Rp"
                        finalDiscount.DiscountCurrency = " Rp"
                        disValue += "\n" + util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountValue = util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountId =  fd.DiscountID
                        finalDiscount.DiscountDeviceNo = fd.DiscountDeviceNo
                        disHour += "\n999.999.999"
                    } else {
                        finalDiscount.DiscountName = fd.DiscountName + " "
                        disName += "\n" + fd.DiscountName + " "
                        finalDiscount.DiscountCurrency = " Rp"
                        disCurrency += "\n Rp"
                        finalDiscount.DiscountValue = util.formatDecimalToPrice(context, fd.DiscountValue)
                        finalDiscount.DiscountId =  fd.DiscountID
                        finalDiscount.DiscountDeviceNo = fd.DiscountDeviceNo
                        disValue += "\n" + util.formatDecimalToPrice(context, fd.DiscountValue)
                        disHour += "\n999.999.999"
                    }
                    listDiscounts.add(finalDiscount)
                }

                if (disName.length > 0) disName = disName.substring(1)
                if (disCurrency.length > 0) disCurrency = disCurrency.substring(1)
                if (disValue.length > 0) disValue = disValue.substring(1)
                if (disHour.length > 0) disValue = disValue.substring(1)
                if (withUpdateUI) {
                    if (listDiscounts.size > 0)
                        mvpView?.setDiscounts(listDiscounts)
                    else
                        mvpView?.setDiscount(discount, valueDiscount)
                }

                // For a negative total, the discount moves it toward zero.
                if (saleData.Total >= 0)
                    saleData.Total -= valueDiscount
                else
                    saleData.Total += valueDiscount

                for (item in saleData.Details_Item) {
                    // The final discount is spread over the items in proportion to their SubTotal.
                    // An item of 30000 in a total of 100000 with a discount of 10000 keeps 27000.
                    val fraction: Double = item.SubTotal * valueDiscount / sTotal
                    item.SubTotalAfterFinalDiscount = item.SubTotal - fraction
                }
            } catch (ex: java.lang.Exception) {
            }
        }
        System.nanoTime()
        //######################## END DISKON MODE ########################
        //######################## PAJAK ########################
        val sTotal = saleData.Total
        var strValue = ""
        var strName = ""
        var strHour = ""
        var strCur = ""
        var strBefore = ""
        var strBeforeCur = ""
        var strBeforeHour = ""
        val taxs = java.util.ArrayList<Tax>()
        var listTaxes = mvpView?.getListTax()
        // The tax list is not filtered by eating option for history sales or split sales.
        if (opsiMakanSelected != null && !saleData.isSaleFromRiwayat && !saleData.isSplittedSale)
            filterTaxByType(opsiMakanSelected, listTaxes, saleData)
        // A sale with TransactionID 0 has not been saved yet. Saved sales take the branch below,
        // which also clears TaxValue unless the sale is read-only.
        if (saleData.TransactionID == 0) {
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""
            saleData.TaxValueInclude =  0.0
            saleData.TaxValueExclude = 0.0
            for (tax in listTaxes ?: ArrayList()) {
                if (tax.IsEnabled && !tax.isTaxRupiah) {
                    // An ApplyToAllItems tax is taken once from the whole sale total, and the
                    // per-item values are only recorded as details. For other taxes, the applied
                    // value is the sum of the per-item values.
                    var appliedTaxValue =
                        if (tax.ApplyToAllItems) util.HitungPPN(sTotal, tax.TaxPercent, tax.PriceIncludeTax) else 0.0
                    for (sd in saleData.Details_Item) {
                        val sdItemID = sd.ItemDeviceNo.toString() + "." + sd.ItemID.toString()
                        val sdCatID = sd.Item.CategoryDeviceNo.toString() + "." + sd.Item.CategoryID.toString()
                        if (sd.ItemID != 0) {
                            if (tax.ApplyToAllItems || tax.ListApplicableItemID.contains(sdItemID) ||
                                tax.ListApplicableCategoryID.contains(sdCatID)
                            ) {
                                val taxValue = util.HitungPPN(
                                    sd.SubTotalAfterFinalDiscount,
                                    tax.TaxPercent, tax.PriceIncludeTax
                                )
                                if (!tax.ApplyToAllItems)
                                    appliedTaxValue += taxValue

                                val taxDetail = SaleItemDetailTax()
                                taxDetail.TaxID = tax.RealTaxID
                                taxDetail.TaxDeviceNo = tax.DeviceNo
                                taxDetail.TaxName = tax.TaxName
                                taxDetail.TaxPercent = tax.TaxPercent
                                taxDetail.PriceIncludeTax = tax.PriceIncludeTax
                                taxDetail.TaxValue = taxValue
                                taxDetail.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount
                                sd.Details_Tax.add(taxDetail)
                            }
                        }
                    }
                    if (appliedTaxValue > 0) {
                        saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                            .replace(" (rp)", "", true)
                            .replace("(rp)", "", true)
                        // The rounding difference is added before the value is booked, so the
                        // totals, the detail strings and the displayed rows all use the adjusted
                        // amount.
                        appliedTaxValue += getTaxRoundingDiff(saleData, tax, appliedTaxValue)

                        if (tax.PriceIncludeTax == true) {
                            saleData.TaxValueInclude += appliedTaxValue
                            saleData.DetailIncludeTaxValues += "#${tax.TaxName}\$${appliedTaxValue}"

                            strBefore += "\nSudah Termasuk " + tax.TaxName + " "
                            strBeforeCur += "\nRp"
                            strBeforeHour += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                        } else {
                            saleData.TaxValueExclude += appliedTaxValue
                            val indexKey = "#${tax.TaxName}\$"
                            var index = saleData.DetailExcludeTaxValues.indexOf(indexKey)
                            // The entry for this tax runs from its "#name$" key to the next "#" or
                            // to the end of the string. It is -1 when the key is absent.
                            var indexEnd = if (index != -1) saleData.DetailExcludeTaxValues.indexOf("#", index + 1).let { if (it != -1) it else null } ?: saleData.DetailExcludeTaxValues.length else -1

                            // Excluded taxes with the same name are merged by adding to the stored
                            // value, so each name appears once. For example, "#PB1$1000.0" plus
                            // 500 becomes "#PB1$1500.0".
                            if (index != -1) {
                                val prev = saleData.DetailExcludeTaxValues.substring(index, indexEnd)
                                val prevValue = prev.substring(prev.indexOf("\$") + 1)
                                val newTaxValue = (prevValue.toDouble() + appliedTaxValue)
                                val newPrev = prev.replace("$" + prevValue, "$" + newTaxValue)
                                saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                    .replace(prev, newPrev)
                            } else {
                                saleData.DetailExcludeTaxValues += "$indexKey$appliedTaxValue"
                            }

                            strName += "\n" + tax.TaxName
                            strCur += "\nRp"
                            strValue += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                            strHour += "\n999.999.999"
                            // Only excluded tax raises Total, because included tax is already part
                            // of the item prices.
                            saleData.Total += appliedTaxValue

                            val taxObj = Tax()
                            taxObj.TaxName = tax.TaxName + " "
                            taxObj.TaxCurrency = "Rp"
                            taxObj.TaxValue = util.formatDecimalToPrice(context, appliedTaxValue)
                            taxs.add(taxObj)
                        }
                    }
                }
            }
            // Rupiah-valued taxes are handled after the percent taxes, using the strings and list
            // built above.
            val (finalName, finalHour, finalValue) = hitungPajakRupiah(
                listTaxes,
                saleData,
                strName,
                strCur,
                strValue,
                strHour,
                taxs
            )
            if (finalHour.isNotEmpty()) {
                val taxBeforeTax = taxs
                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp"
                pajak.TaxValue = util.formatDecimalToPrice(context, sTotal)
                taxBeforeTax.add(0, pajak)
                if (withUpdateUI)
                    mvpView?.setTaxs(taxBeforeTax)
            }
        } else {
            saleData.DetailIncludeTaxValues = ""
            saleData.DetailExcludeTaxValues = ""
            saleData.TaxValueInclude =  0.0
            saleData.TaxValueExclude = 0.0
            if (!saleData.IsReadOnly)
                saleData.TaxValue = 0.0

            // In this branch, rupiah taxes are skipped in the percent loop and are left to
            // hitungPajakRupiah.
            for (tax in listTaxes ?: ArrayList()) {
                if (tax.IsEnabled) {
                    if (tax.isTaxRupiah) {

                    } else {
                        var appliedTaxValue = if (tax.ApplyToAllItems)
                            util.HitungPPN(
                                sTotal,
                                tax.TaxPercent,
                                tax.PriceIncludeTax
                            )
                        else 0.0

                        for (sd in saleData.Details_Item) {
                            val sdItemID = sd.ItemDeviceNo.toString() + "." + sd.ItemID.toString()
                            val sdCatID = sd.Item.CategoryDeviceNo.toString() + "." + sd.Item.CategoryID.toString()
                            if (sd.ItemID != 0) {
                                if (tax.ApplyToAllItems || tax.ListApplicableItemID.contains(sdItemID) ||
                                    tax.ListApplicableCategoryID.contains(sdCatID)
                                ) {
                                    val calculatedPPN = util.HitungPPN(
                                        sd.SubTotalAfterFinalDiscount,
                                        tax.TaxPercent, tax.PriceIncludeTax
                                    )

                                    if (!tax.ApplyToAllItems)
                                        appliedTaxValue += calculatedPPN

                                    // menambahkan detail pajak pada setiap sd disini
                                    val postTaxDetail = SaleItemDetailTax()
                                    postTaxDetail.TaxID = tax.RealTaxID
                                    postTaxDetail.TaxDeviceNo = tax.DeviceNo
                                    postTaxDetail.TaxName = tax.TaxName
                                    postTaxDetail.TaxPercent = tax.TaxPercent
                                    postTaxDetail.PriceIncludeTax = tax.PriceIncludeTax
                                    postTaxDetail.TaxValue = calculatedPPN
                                    postTaxDetail.SubTotalAfterDiscount = sd.SubTotalAfterFinalDiscount
                                    sd.Details_Tax.add(postTaxDetail)
                                }
                            }
                        }

                        if (appliedTaxValue > 0) {
                            saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues
                                .replace("Biaya QRIS", "Biaya jasa aplikasi (Rp)")
                                .replace(" (rp)", "", true).replace("(rp)", "", true)
                            appliedTaxValue += getTaxRoundingDiff(saleData, tax, appliedTaxValue)

                            if (tax.PriceIncludeTax == true) {
                                saleData.TaxValueInclude += appliedTaxValue
                                saleData.DetailIncludeTaxValues += "#${tax.TaxName}\$${appliedTaxValue}"

                                if (saleData.IsReadOnly)
                                    strBefore += "\nSudah Termasuk " + tax.TaxName + " :"
                                else {
                                    strBefore += "\nSudah Termasuk " + tax.TaxName
                                    strBeforeCur += "\nRp"
                                }

                                strBeforeHour += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                            } else {
                                saleData.TaxValueExclude += appliedTaxValue
                                val indexKey = "#${tax.TaxName}\$"
                                var index = saleData.DetailExcludeTaxValues.indexOf(indexKey)
                                var indexEnd = if (index != -1) saleData.DetailExcludeTaxValues.indexOf("#", index+1).let { if(it != -1) it else null } ?: saleData.DetailExcludeTaxValues.length else -1
                                if (index != -1) {
                                    val prev = saleData.DetailExcludeTaxValues.substring(index, indexEnd)
                                    val prevValue = prev.substring(prev.indexOf("\$")+1)
                                    val newTaxValue = (prevValue.toDouble() + appliedTaxValue)
                                    val newPrev = prev.replace("\$$prevValue", "\$$newTaxValue")
                                    saleData.DetailExcludeTaxValues = saleData.DetailExcludeTaxValues.replace(prev, newPrev)
                                } else {
                                    saleData.DetailExcludeTaxValues += "$indexKey$appliedTaxValue"
                                }

                                strValue += "\n" + util.formatDecimalToPrice(context, appliedTaxValue)
                                val pajak = Tax()
                                pajak.TaxName = tax.TaxName + " "
                                pajak.TaxValue = util.formatDecimalToPrice(context, appliedTaxValue)
                                taxs.add(pajak)

                                saleData.Total += appliedTaxValue
                            }
                        }
                    }
                }
            }
            val (finalName, finalHour, finalValue) = hitungPajakRupiah(
                listTaxes,
                saleData,
                strName,
                strCur,
                strValue,
                strHour,
                taxs
            )
            if (finalHour.isNotEmpty()) {
                val taxBeforeTax = taxs
                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxValue = util.formatDecimalToPrice(context, sTotal)
                taxBeforeTax.add(0, pajak)
            }
        }
        // Read-only sales keep their stored Total and Rounding.
        if (saleData.IsReadOnly == false) {
            // Any fraction is rounded up to the next whole number before transaction rounding. For
            // example, 10500.25 becomes 10501.
            if ((saleData.Total % 1) != 0.0)
                saleData.Total = (saleData.Total.toInt() + 1).toDouble()
            if (goposOptions.RoundingInTransaction) {
                Log.d("ini_LOG","bank acount :${bankAccount?.AccountID}")
                if (bankAccount != null) {
                    // Rounding is applied to the amount left after the cash and bank down
                    // payments. An account with AccountID 0 always rounds; other accounts round
                    // only when IsRounding is set.
                    saleData.Rounding = if ( bankAccount.IsRounding && bankAccount.AccountID != 0) {
                        CalcUtil.GetRoundingValue(saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment), goposOptions.RoundingTo, goposOptions.RoundingMode)
                    } else if(bankAccount.AccountID == 0)
                        CalcUtil.GetRoundingValue(saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment), goposOptions.RoundingTo, goposOptions.RoundingMode) else 0.0
                } else {
                    saleData.Rounding =
                        CalcUtil.GetRoundingValue(
                            saleData.Total - (saleData.CashDownPayment + saleData.BankDownPayment),
                            goposOptions.RoundingTo,
                            goposOptions.RoundingMode
                        )
                }
            }
            else
                saleData.Rounding = 0.0
        }

        // This runs after all tax details have been rebuilt.
        saleData.fixSaleItemDetailTax()

        if (withUpdateUI) {
            mvpView?.setTotal(saleData.Total)
            onSuccess?.invoke()
        }

        // TotalBeforeTax is the total after the final discount, before excluded tax and rounding.
        saleData.TotalBeforeTax = sTotal

        Log.e("CashierPresenter", "Selesai Update Total")
        onPost?.invoke()
    }
}
