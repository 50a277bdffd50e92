/*
 * Splits an open sale in two: the lines moved out (datasTo) become a new Sale, and the original is
 * recomputed from the lines that stay (datasFrom). bayarSale drives the path. It prices the
 * remaining lines through countTotalManual, which reads dining-option markups from the injected
 * CustomPriceRepository. It copies the discounts and shrinks the original's promo discounts with
 * reCalculateDiscountDetail. It then appends copySID copies of the moved lines to the original,
 * turns lines noted as split into cancelling entries, and emits both sales on the companion
 * LiveData and the RxBus before telling the view. get loads a sale for the view, and
 * getCustomerDeposit computes a customer's remaining deposit.
 */
package com.brinolia.nuta.feature.order

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventSetSplitSale
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

/**
 * The activity context is passed to every data-class helper and to the number parsing and
 * formatting calls; rxBus carries the second copy of each split event.
 */
class SplitOrderPresenter @Inject constructor(
        @param:ActivityContext
        val context: Context, val rxBus: RxBus, val ws: InterfaceWS, val dbAdapter: DBAdapter) : BasePresenter<SplitOrderPresenter.Interface>() {

    companion object {
        /**
         * Lives in the companion, so one LiveData is shared by every presenter instance, and an
         * observer that subscribes late receives the most recent split.
         */
        val eventSetSplitSale = MutableLiveData<Event<EventSetSplitSale>>()

        /**
         * The receiver is ignored: whichever MutableLiveData this is called on, it wraps the event
         * and writes it to eventSetSplitSale. Because it sets value directly, it must run on the
         * main thread, as LiveData requires.
         */
        fun <T> MutableLiveData<T>.publish(event: EventSetSplitSale) {
            eventSetSplitSale.value = Event(event)
        }
    }

    /**
     * Field-injected after construction; countTotalManual reads markup percents and marked prices
     * from it, so it must be set before any split is priced.
     */
    @Inject
    lateinit var repo: CustomPriceRepository

    /**
     * Sale().getSaleByID runs while Observable.just is being built, on the caller's thread; only
     * delivery to setSale moves to the main thread. If disposables is null, the safe call skips
     * its argument entirely, so no load happens and the view gets nothing.
     */
    operator fun get(id: Int, devno: Int) {
        disposables?.add(Observable.just(Sale().getSaleByID(context, id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { sale -> mvpView?.setSale(sale) })
    }

    /**
     * datasFrom are the lines that stay on sale and datasTo the lines moved to the new sale named
     * customerName. sale and its detail objects are changed in place, and the method ends by
     * publishing both sales.
     */
    fun bayarSale(sale: Sale, datasFrom: ArrayList<SaleItemDetail>,
                  datasTo: ArrayList<SaleItemDetail>, customerName: String) {
        // Loads the dining option when the sale has none, since countTotalManual needs it for
        // markups; the share-revenue percent is taken from it only in this case.
        if (sale.opsiMakan == null) {
            sale.opsiMakan = MasterOpsiMakan.getItemByIDAndDevice(context, sale.OpsiMakanID, sale.OpsiMakanDeviceNo)
            sale.ShareRevenuePercent = sale.opsiMakan.ShareRevenue
        }

        val opsiMakanFrom = sale.opsiMakan
        // Total covers only datasFrom. countTotalManual also rewrites the subtotal, markup and
        // share-revenue fields of each of those lines.
        sale.Total = countTotalManual(datasFrom, opsiMakanFrom)

        // Rebuilt from zero: the per-line values from sale.Details_Item are summed, then the
        // dining option's flat rupiah share is added when one is found.
        sale.ShareRevenueValue = 0.0

        for (sid in sale.Details_Item)
            sale.ShareRevenueValue += sid.ShareRevenueValue

        // Looked up again by ID rather than reusing opsiMakanFrom, so the flat share comes from
        // the stored option even when sale.opsiMakan was already set.
        val opsiMakanFrom1 = MasterOpsiMakan.getItemByIDAndDevice(context, sale.OpsiMakanID, sale.OpsiMakanDeviceNo)

        if (opsiMakanFrom1 != null) {
            sale.ShareRevenueValue += opsiMakanFrom1.ShareRevenueRp
        }

        val errorMsg = ""

        if (errorMsg.isEmpty()) {

            /**
             * copy sale ke saleTo dengan data detail diambil berdasarkan [datasTo]
             * kemudian detail sale yang kurang atau di tambah, di sesuaikan
             */
            val saleTo = Sale()
            // Pax starts at zero, and the customer link is cleared further down, so the new sale
            // carries only the typed name.
            saleTo.Pax = 0

            saleTo.TaxEnableList = sale.TaxEnableList // diset sama dengan A  dulu
            saleTo.FinalDiscount = sale.FinalDiscount // diset sama dengan A  dulu

            saleTo.CreatedTime = util.GetTanggalJamNow().Jam // dibuat Baru

            // Loaded once so each discount finds its promo by PromoID. A discount whose PromoID is
            // not among today's promos is still copied, but the original's copy is left unchanged.
            val tempPromo = MasterPromo.getListPromoToday(context)
            // set detail_Discount
            for (discA in sale.Detail_Discount) {
                // The copy for saleTo is taken before reCalculateDiscountDetail runs on discA. The
                // new sale therefore starts with the pre-split discount figures, while only the
                // original's discount shrinks by the moved quantity.
                val disc = SaleDiscountDetail()
                disc.DiscountID = discA.DiscountID
                disc.DiscountDeviceNo = discA.DiscountDeviceNo
                disc.DiscountName = discA.DiscountName
                disc.Discount = discA.Discount
                disc.DiscountValue = discA.DiscountValue
                disc.Qty = discA.Qty
                disc.QtyFree = discA.QtyFree
                disc.QtyUsed = discA.QtyUsed
                disc.PromoID = discA.PromoID
                disc.SubTotalUsed = discA.SubTotalUsed

                saleTo.Detail_Discount.add(disc)
                reCalculateDiscountDetail(context, discA, datasTo, tempPromo.firstOrNull { d -> d.PromoID == discA.PromoID })
            }
            saleTo.DineInOrTakeAway = sale.DineInOrTakeAway // diset sama dengan A  dulu

            saleTo.opsiMakan = sale.opsiMakan // diset sama dengan A  dulu
            saleTo.OpsiMakanID = sale.OpsiMakanID // diset sama dengan A  dulu
            saleTo.OpsiMakanDeviceNo = sale.OpsiMakanDeviceNo // diset sama dengan A  dulu
            saleTo.NamaOpsiMakan = sale.NamaOpsiMakan // diset sama dengan A  dulu

            saleTo.CustomerID = 0
            saleTo.CustomerDeviceNo = 0
            saleTo.CustomerName = customerName

            // DineInOrTakeAway value 3 makes the new sale non-cash on the original's bank account;
            // any other value makes it cash with no bank account.
            if (saleTo.DineInOrTakeAway == 3) {
                saleTo.PaymentMode = Contants.BAYAR_NON_TUNAI
                saleTo.BankAccountID = sale.BankAccountID
                saleTo.BankAccountDeviceNo = sale.BankAccountDeviceNo
            } else {
                saleTo.PaymentMode = Contants.BAYAR_TUNAI
                saleTo.BankAccountID = 0
                saleTo.BankAccountDeviceNo = 0
            }

            // set detail Item
            saleTo.Details_Item = datasTo // dibuat baru
            // Details_Item is now the datasTo list itself, not a copy, so later changes copySID
            // makes to those lines' ingredient rows also show on the new sale. RepeatOrderNumber
            // counts from the fresh Sale's initial value, not from the original's.
            saleTo.RepeatOrderNumber = saleTo.RepeatOrderNumber + 1

            if (errorMsg.isEmpty()) {
                for (cs in datasTo)
                    // Each moved line is appended to the original as a copy whose usage figures
                    // are the negated remainder; copySID also marks the datasTo line's own
                    // ingredients as cancelled.
                    sale.Details_Item.add(copySID(cs))

                // Computed once so every cancelling line below carries the same next repeat-order
                // number of the original.
                val saleRepeatOrderNumber = sale.RepeatOrderNumber + 1

                // item hasil split dibatalkan pada detail asalnya
                val lis = sale.Details_Item.filter { it.Note.contains("Split Dari Order", true) }
                // filter returns a separate list, so rewriting Note below does not change which
                // lines are visited. A split line with no line whose RealDetailID equals its
                // DetailIdCanceled is left untouched.
                for (cs in lis) {
                    val sid = sale.Details_Item.firstOrNull { it.RealDetailID == cs.DetailIdCanceled }
                    if (sid != null) {
                        // Example: the source line has Quantity 4 and uses 8 units of an
                        // ingredient, and the split line has Quantity 1. QtyCanceled rises by 1,
                        // SubTotalCanceled becomes the split line's UnitPrice times the new total,
                        // and the ingredient's QtyUsedCancel grows by 1 * (8 / 4) = 2. A zero
                        // sid.Quantity makes these Double ratios infinite or NaN.
                        sid.QtyCanceled += Math.abs(cs.Quantity)
                        sid.SubTotalCanceled = cs.UnitPrice * sid.QtyCanceled
                        // Ingredient and modifier increments use the signed cs.Quantity, while
                        // QtyCanceled above uses its absolute value.
                        for (saI in sid.Details_Ingredients) {
                            val a = cs.Quantity * (saI.QtyUsed / sid.Quantity)
                            saI.QtyUsedCancel += a
                        }
                        // Product usage is recomputed from the running QtyCanceled total rather
                        // than incremented, so it stays proportional across repeated splits of the
                        // same line.
                        for (pd in sid.Details_Product)
                            pd.qtyUsedCancel = sid.QtyCanceled * (pd.qtyUsed / sid.Quantity)

                        for (sm in sid.Details_Modifier) {
                            val a = cs.Quantity * (sm.QtyUsed / sid.Quantity)
                            sm.QtyUsedCancel += a
                        }
                        cs.RepeatOrderNumber = saleRepeatOrderNumber // cart ditambah RepeatOrderNumber
                        // The split line becomes a cancelling entry: QtyCanceler keeps the
                        // positive quantity, while Quantity and SubTotal flip sign so the line
                        // counts against the original.
                        cs.Note = "Item Telah di-split"
                        cs.QtyCanceler = cs.Quantity
                        cs.Quantity = -cs.Quantity
                        cs.SubTotal = -cs.SubTotal
                    }
                }

                // Both sales travel through the shared LiveData (the tablet cashier) and the bus (the
                // phone cashier). Event wrapping lets each emission be handled once.
                eventSetSplitSale.publish(EventSetSplitSale(sale, saleTo, true))
                rxBus.publish(EventSetSplitSale(sale, saleTo, true))

                // Called after both publishes, so observers already hold the split sales when the
                // view reacts.
                mvpView?.successSave()
            } else
                mvpView?.setError(errorMsg)

        } else
            mvpView?.setError("")
    }

    /**
     * Shrinks a promo discount on the original by the quantity moved to datasTo, keeping only
     * whole promo terms. Example: Qty 7, QtyUsed 6, TermQty 3, DiscountValue 10000, SubTotalUsed
     * 60000, and 2 units moved. The per-unit price is 10000 and the per-term discount 5000. That
     * gives Qty 5, QtyUsed 5 - 5 % 3 = 3, QtyFree 2, DiscountValue 5000 and SubTotalUsed 30000.
     * Without a matching promo nothing changes.
     */
    private fun reCalculateDiscountDetail(context: Context, sdd: SaleDiscountDetail, datasTo: ArrayList<SaleItemDetail>, promo: MasterPromo? = null) {

        if (promo != null) {
            // Per-unit price and per-term discount are taken before Qty changes, because both
            // depend on the old QtyUsed. QtyUsed of zero gives zero for both.
            val priceDiscEach = if (sdd.QtyUsed != 0.0) sdd.SubTotalUsed / sdd.QtyUsed else 0.0
            val discoutnUsedEach = if (sdd.QtyUsed != 0.0) sdd.DiscountValue / (sdd.QtyUsed / promo.TermQty) else 0.0
            // Subtracts the quantity of all moved lines, whatever items they are.
            sdd.Qty -= datasTo.sumByDouble { it.Quantity }
            sdd.QtyUsed = sdd.Qty - sdd.Qty % promo.TermQty
            sdd.QtyFree = sdd.Qty - sdd.QtyUsed
            sdd.DiscountValue = discoutnUsedEach * (sdd.QtyUsed / promo.TermQty)
            sdd.SubTotalUsed = priceDiscEach * sdd.QtyUsed

            // The stored Discount text is the value passed through the price formatter and parsed
            // back.
            sdd.Discount = util.FormattedStringToRaw(context, util.formatDecimalToPrice(context, sdd.DiscountValue))

            // Persisted at once, before the events for the split sales are published.
            SaleDiscountDetail.updateSaleDiscountDetail(context, sdd)
        }
    }

    /**
     * Prices each line whose ItemID is not zero under the given dining option and returns the sum
     * of their subtotals after per-line discount. Lines with ItemID 0 are neither changed nor
     * counted. Each priced line's markup, share-revenue and subtotal fields are overwritten.
     */
    fun countTotalManual(saleItemDetails: ArrayList<SaleItemDetail>, opsiMakanSelected: MasterOpsiMakan): Double {
        var total = 0.0
        for (cart in saleItemDetails) {
            if (cart.ItemID != 0) {

                if (opsiMakanSelected != null) {
                    val mark = opsiMakanSelected.isMarkCustom()
                    // UnitPrice includes chosen modifier prices, so those are stripped first to
                    // get the bare item price; a QtyChoice of 0 or 1 counts a choice once.
                    var finalUnitPriceItemPerQty = cart.UnitPrice
                    val ignoreUnitMarkup = cart.ignoreUnitMarkup
                    var modifierMarkupValue: Double
                    cart.UnitPriceMarkupValue = 0.0
                    for (smd in cart.Details_Modifier) {
                        finalUnitPriceItemPerQty -= if (smd.QtyChoice != 1.0 && smd.QtyChoice != 0.0) {
                            smd.QtyChoice * smd.ChoicePrice
                        } else {
                            smd.ChoicePrice
                        }
                    }

                    // With custom marks on the option, the repository supplies an item markup
                    // amount that is added to the bare price.
                    if (mark) {
                        finalUnitPriceItemPerQty += repo.getItemMarkupPriceThenMarkIt(opsiMakanSelected, cart)
                    }

                    cart.MarkupPercent = repo.getUnitMarkupPercent(opsiMakanSelected, cart)
                    cart.MarkupRounding = opsiMakanSelected.MarkupRounding

                    // Example: a bare price of 10000 with MarkupPersen 10 adds 1000, giving 11000.
                    if (cart.needCalculatePercentageMarkup()) {
                        modifierMarkupValue = finalUnitPriceItemPerQty * opsiMakanSelected.MarkupPersen / 100.0

                        finalUnitPriceItemPerQty += modifierMarkupValue
                    }

                    // MarkupRounding must hold two '#'-separated parts: a number parsed by the
                    // locale-aware formatter and an integer for getRoundingValue. Fewer than two
                    // parts, or a second part that is not an integer, throws here outside any try.
                    val roundingMarkupItems = if (!opsiMakanSelected.MarkupRounding.isEmpty())
                        opsiMakanSelected.MarkupRounding
                                .split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    else
                        null

                    // item markup
                    if (roundingMarkupItems != null && cart.MarkupPercent != 0.0) {
                        // Rounding runs only when the item's markup percent is non-zero, and adds
                        // the adjustment returned by getRoundingValue to the marked price.
                        finalUnitPriceItemPerQty += getRoundingValue(finalUnitPriceItemPerQty,
                                util.FormattedStringToDouble(context, roundingMarkupItems[0]),
                                roundingMarkupItems[1].toInt())
                    }

                    var choiceMarkupPercent: Double

                    // Modifiers are added back one by one, each with its own markup. The value
                    // starts as ChoicePrice and is replaced by the repository's marked price in
                    // custom-mark mode, then by ChoicePrice plus its percent when percentage
                    // markup applies. Example: ChoicePrice 5000 at 10 percent gives 5500, counted
                    // QtyChoice times when QtyChoice is not 0 or 1.
                    for (m in cart.Details_Modifier) {

                        modifierMarkupValue = m.ChoicePrice
                        m.ChoiceMarkupPercent = repo.getModifierMarkupPercent(opsiMakanSelected, m, ignoreUnitMarkup)
                        m.ChoiceMarkupValue = 0.0
                        if (mark) {
                            modifierMarkupValue = repo.getChoicePriceMarkupAndMarkIt(m, opsiMakanSelected, ignoreUnitMarkup)
                        }

                        if (m.modifierCalculatePercentageMarkup()) {
                            choiceMarkupPercent = m.ChoicePrice * m.ChoiceMarkupPercent / 100

                            choiceMarkupPercent = if (choiceMarkupPercent != 0.0) choiceMarkupPercent else m.ChoicePrice * m.ChoiceMarkupPercent / 100
                            modifierMarkupValue = m.ChoicePrice + choiceMarkupPercent
                        }

                        // cart.MarkupRounding was copied from the option above, so modifiers round
                        // by the same rule as the item, but only when their own markup percent is
                        // non-zero.
                        val roundingMarkupModifier = if (!cart.MarkupRounding.isEmpty())
                            cart.MarkupRounding
                                    .split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        else
                            null

                        if (roundingMarkupModifier != null && m.ChoiceMarkupPercent != 0.0) {
                            // modifier markup
                            modifierMarkupValue += getRoundingValue(modifierMarkupValue,
                                    util.FormattedStringToDouble(context, roundingMarkupModifier[0]), roundingMarkupModifier[1].toInt())
                        }

                        finalUnitPriceItemPerQty += if (m.QtyChoice != 1.0 && m.QtyChoice != 0.0)
                            m.QtyChoice * modifierMarkupValue
                        else
                            modifierMarkupValue
                    }

                    // The marked-up subtotal only serves to derive MarkupValue and is then
                    // replaced by plain Quantity times UnitPrice. Example: Quantity 2, UnitPrice
                    // 10000, final unit price 11000: MarkupValue 2000, SubTotal 20000, and at 20
                    // percent share revenue 4000.
                    cart.SubTotal = util.MultiplyRoundTo4Decimal(cart.Quantity, finalUnitPriceItemPerQty)
                    cart.MarkupValue = util.MultiplyRoundTo4Decimal(cart.Quantity, finalUnitPriceItemPerQty - cart.UnitPrice)
                    cart.ShareRevenuePercent = opsiMakanSelected.ShareRevenue
                    cart.SubTotal = util.MultiplyRoundTo4Decimal(cart.Quantity, cart.UnitPrice) // subtotal tanpa markup & modifier
                    cart.ShareRevenueValue = util.MultiplyRoundTo4Decimal(cart.SubTotal, cart.ShareRevenuePercent / 100.0) // ShareRevenueValue berdasarkan subtotal tanpa markup
                } else {
                    cart.MarkupPercent = 0.0
                    cart.MarkupRounding = ""
                    cart.MarkupValue = 0.0
                    cart.SubTotal = util.MultiplyRoundTo4Decimal(cart.Quantity, cart.UnitPrice)
                }

                // Discount text ending in '%' takes that percent off the subtotal. Any other text
                // is a fixed amount that moves the subtotal toward zero: subtracted from positive
                // lines, added to negative ones. If parsing throws, the catch leaves SubTotal
                // undiscounted.
                if (cart.Discount.isNotEmpty()) {
                    try {
                        val _persen = cart.Discount
                        if (_persen.contains("%")) {
                            val discountPersen = util.FormattedStringToDouble(context, _persen.replace("%", ""))
                            cart.SubTotal -= cart.SubTotal * discountPersen / 100
                        } else {
                            val discount = util.FormattedStringToDouble(context, _persen)
                            if (cart.SubTotal >= 0.0)
                                cart.SubTotal -= discount
                            else
                                cart.SubTotal += discount
                        }
                    } catch (e: Exception) {
                    }

                }

                // The per-line subtotal is also taken as the after-final-discount value; no
                // sale-level discount is applied in this method.
                cart.SubTotalAfterFinalDiscount = cart.SubTotal
                total += cart.SubTotal
            }
        }
        return total
    }

    /**
     * Returns the customer's unused deposit: the sum of Amount over their cash-bank-in records
     * minus the sum of DepositUsed, or 0 when DepositPelanggan is 0. Example: amounts 100000 and
     * 50000 with 30000 used give 120000.
     */
    fun getCustomerDeposit(sale: Sale, gp: GoposOptions): Double {
        if (gp.DepositPelanggan == 0) return 0.0
        val customerBankIns = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
        val customerDepositUsedBeforeEdited: Double
        val customerDepositUsedBeforeEdited1: Double
        val customerBankIns2 = customerBankIns

        if (!sale.IsEdit || sale.isCustomerChanged()) {
            customerDepositUsedBeforeEdited = customerBankIns.sumByDouble { it.Amount }
            customerDepositUsedBeforeEdited1 = customerBankIns.sumByDouble { it.DepositUsed }
        } else {
            // For an edited sale with the same customer, the deposit used before editing is first
            // handed back to the records, walking them in reverse. reversed() builds a new list
            // over the same record objects, so changes the helper makes to a record also reach the
            // DepositUsed sum over customerBankIns2, which is customerBankIns itself.
            val reverseCustomerBankIns = customerBankIns.reversed()
            if (sale.customerDepositUsedBeforeEdited != 0.0) FinanceInPresenter.returnDepositUsedtoCashBankIns(reverseCustomerBankIns, sale)
            customerDepositUsedBeforeEdited = reverseCustomerBankIns.sumByDouble { it.Amount }
            customerDepositUsedBeforeEdited1 = customerBankIns2.sumByDouble { it.DepositUsed }
        }

        return customerDepositUsedBeforeEdited - customerDepositUsedBeforeEdited1
    }

    /**
     * Builds a new line from selected with its still-active quantity. Ingredient, modifier and
     * product usage is negated to the uncancelled remainder, each with a matching cancel figure.
     * Tax rows are copied as they are, not recalculated for the new quantity. It also changes
     * selected's ingredient rows.
     */
    private fun copySID(selected: SaleItemDetail): SaleItemDetail {
        val cart = SaleItemDetail(true)

        cart.TransactionID = selected.TransactionID
        cart.TransactionDeviceNo = selected.TransactionDeviceNo
        cart.DetailID = selected.DetailID
        cart.DetailNumber = selected.DetailNumber

        cart.RealDetailID = selected.RealDetailID
        cart.DetailIdCanceled = selected.DetailIdCanceled

        cart.DeviceNo = selected.DeviceNo
        cart.Item = selected.Item
        // Example: Quantity 5 with QtyCanceled 2 and QtyCanceler 0 gives 3.
        cart.Quantity = selected.Quantity - selected.QtyCanceled + selected.QtyCanceler
        cart.ItemID = selected.ItemID
        cart.ItemDeviceNo = selected.ItemDeviceNo
        cart.ItemName = selected.ItemName

        cart.Note = selected.Note

        cart.UnitPrice = selected.UnitPrice

        cart.Discount = selected.Discount
        // The subtotal is recomputed from the new quantity; here a fixed discount is always
        // subtracted, without the sign check countTotalManual makes.
        cart.SubTotal = util.MultiplyRoundTo4Decimal(cart.Quantity, cart.UnitPrice)
        if (cart.Discount.isNotEmpty()) {
            try {
                val _persen = cart.Discount
                if (_persen.contains("%")) {
                    val discountPersen = util.FormattedStringToDouble(context, _persen.replace("%", ""))
                    cart.SubTotal -= cart.SubTotal * discountPersen / 100
                } else {
                    val discount = util.FormattedStringToDouble(context, _persen)
                    cart.SubTotal -= discount
                }
            } catch (e: Exception) {
            }

        }



        cart.RepeatOrderNumber = selected.RepeatOrderNumber
        cart.SynMode = selected.SynMode


        cart.Variant = selected.Variant
        cart.VarianID = selected.VarianID
        cart.VarianDeviceNo = selected.VarianDeviceNo
        cart.VarianName = selected.VarianName
        cart.VarianPrice = selected.VarianPrice



        cart.Details_Ingredients = ArrayList()

        for (sidi in selected.Details_Ingredients) {
            val ingredients = SaleItemDetailIngredients()
            ingredients.IngredientsID = sidi.IngredientsID
            ingredients.IngredientsDeviceNo = sidi.IngredientsDeviceNo
            ingredients.IngredientsName = sidi.IngredientsName

            ingredients.Ingredients = sidi.Ingredients
            // Example: QtyUsed 10 with QtyUsedCancel 2 gives -8 on the copy and a cancel figure of
            // 8.
            ingredients.QtyUsed = -(sidi.QtyUsed - sidi.QtyUsedCancel)
            ingredients.QtyUsedCancel = -ingredients.QtyUsed

            // Marks the source ingredient fully cancelled; the block after this loop rewrites that
            // figure again when the source quantity is non-zero.
            sidi.QtyUsedCancel = sidi.QtyUsed

            // Each copied ingredient is reported to Crashlytics as a non-fatal exception with its
            // name, ID, device number and new QtyUsed; nothing is thrown.
            FirebaseCrashlytics.getInstance().recordException(Exception(ingredients.IngredientsName + " " + ingredients.IngredientsID
                    + "." + ingredients.IngredientsDeviceNo + ": " + ingredients.QtyUsed))

            ingredients.IngredientsPrice = sidi.IngredientsPrice
            ingredients.RowVersion = sidi.RowVersion
            ingredients.CreatedVersionCode = sidi.CreatedVersionCode
            ingredients.EditedVersionCode = sidi.EditedVersionCode

            cart.Details_Ingredients.add(ingredients)
        }

        // With a non-zero quantity, each source ingredient keeps a cancel figure for the cancelled
        // quantity only, e.g. 10 / 5 * 1 = 2. The copy's cancel figure is set equal to its
        // negative QtyUsed, replacing the positive value set above. With zero quantity, both keep
        // the values from the loop.
        if (selected.Quantity != 0.0) {
            for (i in selected.Details_Ingredients)
                i.QtyUsedCancel = (i.QtyUsed / selected.Quantity) * selected.QtyCanceled

            for (i in cart.Details_Ingredients)
                i.QtyUsedCancel = i.QtyUsed

        }


        cart.Details_Modifier = ArrayList()
        for (selectedSMD in selected.Details_Modifier) {
            val m = SaleItemDetailModifier()

            m.modifier = selectedSMD.modifier
            m.modifierDetail = selectedSMD.modifierDetail

            m.ModifierDetailID = selectedSMD.ModifierDetailID
            m.ModifierDetailDeviceNo = selectedSMD.ModifierDetailDeviceNo
            m.ModifierName = selectedSMD.ModifierName

            m.ModifierID = selectedSMD.ModifierID
            m.ModifierDeviceNo = selectedSMD.ModifierDeviceNo

            m.ChoiceName = selectedSMD.ChoiceName
            m.ChoicePrice = selectedSMD.ChoicePrice
            m.CreatedVersionCode = selectedSMD.CreatedVersionCode
            m.EditedVersionCode = selectedSMD.EditedVersionCode

            m.IngredientsID = selectedSMD.IngredientsID
            m.IngredientsDeviceNo = selectedSMD.IngredientsDeviceNo
            m.IngredientsPrice = selectedSMD.IngredientsPrice

            m.QtyChoice = selectedSMD.QtyChoice
            // Modifiers and products get the same negated remainder as ingredients, but their
            // source rows stay unchanged; the positive figure goes to QtyUsedCanceler for
            // modifiers and qtyUsedCancel for products.
            m.QtyUsed = -(selectedSMD.QtyUsed - selectedSMD.QtyUsedCancel)
            m.QtyUsedCanceler = -m.QtyUsed

            m.RowVersion = selectedSMD.RowVersion

            cart.Details_Modifier.add(m)
        }

        cart.Details_Product = ArrayList()
        for (selectedPrd in selected.Details_Product) {
            val p = SaleItemDetailProduct()
            p.productID = selectedPrd.productID
            p.categoryID = selectedPrd.categoryID
            p.categoryDeviceNo = selectedPrd.categoryDeviceNo
            p.productDeviceNo = selectedPrd.productDeviceNo
            p.productName = selectedPrd.productName
            p.product = selectedPrd.product

            p.variantID = selectedPrd.variantID
            p.variantDeviceNo = selectedPrd.variantDeviceNo
            p.variantName = selectedPrd.variantName

            p.qtyUsed = -(selectedPrd.qtyUsed - selectedPrd.qtyUsedCancel)
            p.qtyUsedCancel = -p.qtyUsed


            p.productPrice = selectedPrd.productPrice
            p.rowVersion = selectedPrd.rowVersion
            p.createdVersionCode = selectedPrd.createdVersionCode
            p.editedVersionCode = selectedPrd.editedVersionCode
            cart.Details_Product.add(p)
        }

        // Tax rows keep their IDs and values from selected, including TaxValue and
        // SubTotalAfterDiscount.
        for (selectedTax in selected.Details_Tax) {
            val t = SaleItemDetailTax()
            t.TaxID = selectedTax.TaxID
            t.TaxDeviceNo = selectedTax.TaxDeviceNo
            t.TaxName = selectedTax.TaxName
            t.Tax = selectedTax.Tax
            t.PriceIncludeTax = selectedTax.PriceIncludeTax
            t.TaxPercent = selectedTax.TaxPercent
            t.TaxValue = selectedTax.TaxValue
            t.SubTotalAfterDiscount = selectedTax.SubTotalAfterDiscount
            t.TransactionID = selectedTax.TransactionID
            t.TransactionDeviceNo = selectedTax.TransactionDeviceNo
            t.DetailID = selectedTax.DetailID
            t.DetailDeviceNo = selectedTax.DetailDeviceNo
            t.DetailNumber = selectedTax.DetailNumber
            t.DetailTaxID = selectedTax.DetailTaxID
            t.RealDetailTaxID = selectedTax.RealDetailTaxID
            t.DeviceNo = selectedTax.DeviceNo
            t.CreatedVersionCode = selectedTax.CreatedVersionCode
            t.EditedVersionCode = selectedTax.EditedVersionCode
            t.RowVersion = selectedTax.RowVersion

            cart.Details_Tax.add(t)
        }
        return cart
    }

    /**
     * setSale receives the loaded sale, which may be null; successSave is called once a split has
     * been published.
     */
    interface Interface : BaseInterface {
        fun setSale(s: Sale?)
        fun successSave()

    }
}
