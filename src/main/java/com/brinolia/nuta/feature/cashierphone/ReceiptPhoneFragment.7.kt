package com.brinolia.nuta.feature.cashierphone

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    companion object {
        /**
         * The cashier interface is set on the instance, not passed through arguments, so it is not
         * restored when the fragment is recreated.
         */
        fun newInstance(
            cashierInterface: CashierPhoneInterface
        ): ReceiptPhoneFragment {
            val fragment =
                ReceiptPhoneFragment()
            fragment.setCashierInterface(cashierInterface)
            return fragment
        }
    }

    private var cashierInterface: CashierPhoneInterface? = null
    private var editProfilePopup: EditProfilePopup? = null
    private var isHistoryFragment = false
    private var listOpsiMakans: ArrayList<MasterOpsiMakan>? = null
    private var currentOpsiMakan = ""
    private lateinit var adapterIncludeTax: AdapterTax
    private var exTax = ArrayList<Tax>()
    private var inTax = ArrayList<Tax>()
    private var saleItemDetail = SaleItemDetail()

    override fun setIncludeTaxs(l: ArrayList<Tax>) {
        inTax = l
        // The adapter receives the filtered list, while inTax keeps the full one and drives the
        // visibility checks.
        adapterIncludeTax.datas = filteredTax(l)
        if (l.size > 0) {
            rootView.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax).visible()
        } else {
            rootView.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax).gone()
        }
        // getSale() is called with a plain let, so the null check returns from setIncludeTaxs
        // itself and skips every visibility update below.
        cashierInterface?.getSale().let { sale ->
            if (sale == null) return
            // The sale-type view is swapped for view336 whenever any tax, deposit or down payment
            // line is present.
            if (exTax.size != 0 || inTax.size != 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0) {
                rootView.findViewById<View>(R.id.vTipePenjualan).gone()
                rootView.findViewById<View>(R.id.view336).visible()
            } else {
                rootView.findViewById<View>(R.id.view336).invisible()
                rootView.findViewById<View>(R.id.vTipePenjualan).visible()
            }

            (exTax.size > 0 && (inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0)).let { visible ->
                rootView.findViewById<View>(R.id.viewKurangBayar).visibleIf(visible)
            }

            (exTax.size > 0 || inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0).let { visible ->
                rootView.findViewById<View>(R.id.view16).visibleIf(visible)
            }
        }
    }

    override fun setListTax(listTax: ArrayList<MasterTax>) {
        cashierInterface?.setListTax(
            listTax
        )
    }

    private fun refreshVisibilityTableAndCustomer(opsiMakan: MasterOpsiMakan) {
        // Only online-delivery type 3 hides the waitress button; every other case follows the
        // WaitressModule option.
        when {
            opsiMakan.TipeOpsiMakan == 3 && opsiMakan.OjekOnline -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .gone()
            }

            opsiMakan.TipeOpsiMakan == 2 -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }

            currentOpsiMakan == "" -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }

            else -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }
        }
    }

    override fun setOpsiMetodes(
        labels: ArrayList<String>,
        masterOpsiMakans: ArrayList<MasterOpsiMakan>,
        withPerformClick: Boolean
    ) {
        // Selects the first dining option only when the caller asks for a click and the list is
        // non-empty.
        if (masterOpsiMakans.size > 0 && withPerformClick) {
            cashierInterface?.setOpsiMakan(
                masterOpsiMakans[0], false
            )
            cashierInterface?.setSellTypeFirst(
                masterOpsiMakans[0]
            )
        }

        listOpsiMakans = masterOpsiMakans
        // Text is refreshed only on the history screen for a sale that has no TransactionID yet.
        if (isHistoryFragment && cashierInterface?.getSale()?.TransactionID == 0) {
            refreshText()
        }
    }

    override fun setOpsiNullMetodes() {
        currentOpsiMakan = ""
        cashierInterface?.getSale()?.apply {
            this.DineInOrTakeAway = 0
            this.OpsiMakanID = 0
            // The type is reset on the current opsiMakan object before the reference is cleared,
            // so other holders of that object also see type 0.
            this.opsiMakan?.TipeOpsiMakan = 0
            this.opsiMakan = null
        }
        cashierInterface?.clearOpsiMakanSelected()
    }

    override fun successSaveOptions() {
        setProfile()
        editProfilePopup?.dismiss()
    }

    fun setItems() {
        cashierInterface?.getSale()?.let {
            receiptPresenter.RefreshGetPromo(it)
            adapterReceipt.datas = it.Details_Item
            adapterReceipt.notifyDataSetChanged()
        }
    }

    fun editNoteItem(item: MasterItem, note: String) {
        val saleItemDetail = SaleItemDetail(item, context)

        // Lookup relies on SaleItemDetail equality with a row built from the item; a missing row
        // gives -1, and get(-1) throws.
        val index = adapterReceipt.datas?.indexOf(saleItemDetail)

        adapterReceipt.datas?.get(index!!)?.Note = note
    }

    fun deleteItem(
        item: MasterItem,
        saleData: Sale,
        currentTransaction: Int,
        withNotifyChanged: Boolean,
        withCountTotal: Boolean
    ): Int {
        var indexRefresh = 0
        // Only sale mode changes anything; other modes return 0 unchanged.
        if (currentTransaction == Contants.MODE_PENJUALAN) {
            // With no sale details left, the item row is removed and promos recalculated without
            // adjusting any quantity.
            if (saleData.Details_Item.size == 0) {
                val saleItemDetail = SaleItemDetail(item, context)
                adapterReceipt.datas?.remove(saleItemDetail)
                receiptPresenter.RefreshGetPromo(saleData)
                adapterReceipt.notifyDataSetChanged()

                if (withCountTotal) {
                    cashierInterface?.pleaseCountTotal()
                }
            } else {
                var found = false
                var hasHeader = false
                if (adapterReceipt.datas != null) {
                    // Stays -1 when no matching row is found
                    indexRefresh = -1
                    // Scans from the newest row backwards, so the most recently added matching
                    // line is the one decremented; break stops after one unit.
                    for (i in adapterReceipt.datas!!.size - 1 downTo 0) {
                        val d = adapterReceipt.datas!![i]
                        if (d.RepeatOrderNumber == saleData.RepeatOrderNumber && d.IsGroupHeader) hasHeader =
                            true

                        // A row with an empty item name is removed, using a row built from the
                        // deleted item with the current RepeatOrderNumber and header flag as the
                        // match key.
                        if (d.Item.ItemName == "") {
                            found = true
                            val sid = SaleItemDetail(item, context)
                            sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                            if (!hasHeader) sid.IsGroupHeader = true
                            adapterReceipt.datas?.remove(sid)
                        } else if (d.Item.ItemID == item.ItemID && d.RepeatOrderNumber == saleData.RepeatOrderNumber && d.Quantity > 0) {
                            if (d.Item.IsProduct && d.Item.IsProductHasIngredients && item.IsProduct && item.IsProductHasIngredients) {
                                val isIngredientsDifferent = isIngredientsDifferent(item, d)
                                if (isIngredientsDifferent) {
                                    // Same item but with a different ingredient set counts as a
                                    // separate line, so it is skipped and the scan keeps looking
                                    // for an exact match.
                                    continue
                                }
                            }

                            indexRefresh = i
                            found = true
                            d.Quantity = d.Quantity - 1
                            for (detailProduct in d.Details_Product) {
                                // Rescales each product detail's qtyUsed from the old quantity to
                                // the new one: with Quantity going 3 to 2 and qtyUsed 6, it
                                // becomes 2 * (6 / 3) = 4.
                                detailProduct.qtyUsed = util.MultiplyRoundTo4Decimal(
                                    d.Quantity,
                                    detailProduct.qtyUsed / (d.Quantity + 1)
                                ).toDouble()
                            }
                            // SubTotal is rebuilt from Quantity * UnitPrice and the row discount
                            // is applied again; subtracting from the old SubTotal would apply the
                            // discount twice.
                            d.SubTotal = util.MultiplyRoundTo4Decimal(
                                d.Quantity,
                                d.UnitPrice
                            ).toDouble()
                            if (d.Discount.isNotEmpty()) {
                                if (adapterReceipt.datas?.get(i)?.Discount!!.contains("%")) {
                                    val disc = util.FormattedStringToDoubleUS(
                                        context,
                                        adapterReceipt.datas?.get(i)?.Discount!!.replace("%", "")
                                    )
                                    // Percent discount scales with the new SubTotal: 2 units at
                                    // 10000 with "10%" gives 20000 - 2000 = 18000.
                                    d.SubTotal -= (d.SubTotal * disc / 100)
                                } else {
                                    val disc = util.FormattedStringToDoubleUS(
                                        context,
                                        adapterReceipt.datas?.get(i)?.Discount
                                    )
                                    // A fixed discount moves SubTotal toward zero, so a negative
                                    // SubTotal has it added instead of subtracted.
                                    if (d.SubTotal >= 0) {
                                        d.SubTotal -= disc
                                    } else {
                                        d.SubTotal += disc
                                    }
                                }
                            }

                            if (item.IsProduct && item.IsProductHasIngredients) {
                                val listIngredientsOld =
                                    HashMap<String, MasterItemDetailIngredients>()
                                for (masterIngredients in item.Details_Ingredients) {
                                    // Only the first ingredient per ID and device pair is kept, so
                                    // repeated entries in item.Details_Ingredients subtract just
                                    // once.
                                    val masterKey =
                                        "${masterIngredients.IngredientsID}.${masterIngredients.IngredientsDeviceNo}"
                                    if (!listIngredientsOld.containsKey(masterKey)) {
                                        listIngredientsOld[masterKey] = masterIngredients
                                    }
                                }


                                for (detailIngredients in d.Details_Ingredients) {
                                    val key =
                                        "${detailIngredients.IngredientsID}.${detailIngredients.IngredientsDeviceNo}"
                                    if (listIngredientsOld.containsKey(key)) {
                                        // Removes one unit's worth of each ingredient, matched on
                                        // IngredientsID plus IngredientsDeviceNo; ingredients
                                        // absent from the item are left unchanged.
                                        detailIngredients.QtyUsed =
                                            detailIngredients.QtyUsed - (listIngredientsOld[key]?.QtyNeed ?: 0.0)
                                        // Each ingredient adjustment is sent to Crashlytics as a
                                        // non-fatal exception so the remaining quantity can be
                                        // traced.
                                        FirebaseCrashlytics.getInstance()
                                            .recordException(
                                                Exception(
                                                    "${detailIngredients.IngredientsName} ${detailIngredients.IngredientsID}.${detailIngredients.IngredientsDeviceNo}: ${detailIngredients.QtyUsed}"
                                                )
                                            )
                                    }
                                }
                            }
                            adapterReceipt.datas!![i] = d
                            break
                        }
                    }
                }

                // When no row was decremented, a removal is attempted using the same key shape,
                // and skipCetakPesanan is cleared for the sale.
                if (!found) {
                    saleData.skipCetakPesanan = false
                    val saleItemDetail = SaleItemDetail(item, context)
                    saleItemDetail.RepeatOrderNumber = saleData.RepeatOrderNumber
                    if (!hasHeader) saleItemDetail.IsGroupHeader = true
                    adapterReceipt.datas?.remove(saleItemDetail)
                }
                // The first named row of each repeat order becomes its group header
                val findHeader = HashMap<Any, Any>()
                adapterReceipt.datas?.let {
                    for (i in 0 until it.size) {
                        val d = it[i]
                        if (d.ItemName.isNotEmpty()) {
                            if (d.RepeatOrderNumber > 0) {
                                if (!findHeader.containsKey(d.RepeatOrderNumber)) {
                                    d.IsGroupHeader = true
                                    findHeader[d.RepeatOrderNumber] = d.DetailID
                                } else {
                                    d.IsGroupHeader = false
                                }
                            } else {
                                d.IsGroupHeader = false
                            }
                        } else {
                            d.IsGroupHeader = false
                        }
                    }
                }

                // Promos are recalculated after the list changes, since quantities and subtotals
                // feed into them.
                receiptPresenter.RefreshGetPromo(saleData)
                adapterReceipt.notifyDataSetChanged()

                if (withCountTotal) {
                    cashierInterface?.pleaseCountDeleteTotal()
                }
            }
        }

        // indexRefresh is -1 when no row was decremented and 0 in non-sale mode or when the
        // adapter list is null.
        if (withNotifyChanged) {
            adapterReceiptNotifyItemChanged(indexRefresh)
        }
        return indexRefresh
    }

}
