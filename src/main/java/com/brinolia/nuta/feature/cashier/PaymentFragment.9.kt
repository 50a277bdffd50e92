package com.brinolia.nuta.feature.cashier

import android.graphics.Color
import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class PaymentFragment : BaseFragment(), PaymentInterface,IUpdateListener, BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    private var cashierInterface: CashierInterface? = null
    lateinit var listDiscount: ArrayList<MasterDiscount>
    private var cashPaymentAmount = 0.0
    private var isDpPaymentMethodChoosed = false
    private var totalMustBePaid = 0.0
    private var isDiscountExpand = false
    private var dpTunaiRuleTextChanged : RuleOnTextChanged = RuleOnTextChanged()
    private var callSwDiskonPersenRpClick = true
    private var mIsDiscountPersen = true
    val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    private var paymentMode = 1
    private var actvDiscountRuleOnTextChanged : RuleOnTextChanged = RuleOnTextChanged()
    private var discountType = percentDiscount


    fun setDiscount(discounts: List<SaleDiscountDetail>) {

        Log.d("logd","paymentFragment: setDiscount")
        // Re-entry guard: text changes made below would fire the discount text watchers and call
        // back into this method, so it returns at once while a previous call is still running.
        if(actvDiscountRuleOnTextChanged.callOnTextChanged.not()) return
        // The flag stays false for the whole body and is set back to true only on the last line,
        // so every early setText here is ignored by the watchers.
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        if (discounts.isNotEmpty()) {
            isDiscountExpand = true
            requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                .setImageResource(R.drawable.arrow_down_black)
            // Enable the listed discounts that already exist; add the missing ones
            for (index in discounts) {
                var check = false
                for (item in adapterDiscount.datas) {
                    if (index.DiscountID == item.RealDiscountID
                        && index.DiscountDeviceNo == item.DeviceNo
                    ) {
                        check = true
                        item.IsEnabled = true
                        break
                    }
                }
                // A detail with DiscountID of zero or less has no master discount record, so it
                // never gets a row in the list; it only switches the form into listed-discount
                // mode.
                if (!check && index.DiscountID > 0) {
                    val discount = MasterDiscount()
                    discount.RealDiscountID = index.DiscountID
                    discount.DeviceNo = index.DeviceNo
                    discount.Discount = index.Discount
                    discount.DiscountName = index.DiscountName
                    discount.IsEnabled = true
                    listDiscount.add(discount)
                }
            }
            // The adapter now points at the same list that was just added to, so any new rows
            // appear after notifyDataSetChanged at the end.
            adapterDiscount.datas = listDiscount
            actvDiscountRuleOnTextChanged.callOnTextChanged = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
            // Turned back on before the hints and colors are set; none of the calls that follow
            // change the field text, so the watchers still stay quiet.
            actvDiscountRuleOnTextChanged.callOnTextChanged = true
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
            // While listed discounts are applied, the manual amount and percent fields and the
            // percent/Rp switch are greyed out and disabled, so the two kinds of discount are
            // never edited together.
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
        } else {
            val finalDiscount =
                cashierInterface?.sale?.FinalDiscount
            // "0" and a lone "%" both count as no discount, so the section collapses instead of
            // showing an empty value.
            if (finalDiscount.isNullOrEmpty().not() && finalDiscount != "0" && finalDiscount != "%") {
                isDiscountExpand = true
                requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                    .setImageResource(R.drawable.arrow_down_black)
                // Keeps the switch click handlers from acting on the performClick calls below,
                // which only sync the switch state with the restored value.
                callSwDiskonPersenRpClick = false
                actvDiscountRuleOnTextChanged.callOnTextChanged = false
                if (finalDiscount?.contains("%") == true) {
                    // A percent value such as "10%" has the sign removed, is parsed as 10.0 and
                    // shown in the percent field; the parse throws if what is left is not a
                    // number.
                    val text = util.formatDecimalToPrice(context,finalDiscount?.replace("%","")?.toDouble())
                    // Only writes when the text differs, so a value already on screen is not set
                    // again.
                    if(requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).text.toString() != text) {
                        discountType = percentDiscount
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText(text)
                    }
                    requireView().findViewById<TextView>(R.id.swDiskonPersen).performClick()
                } else {
                    val text = util.formatDecimalToPrice(context,finalDiscount?.toDouble())
                    if(requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString() != text) {
                        discountType = moneyDiscount
                        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                            .setText(text)
                    }
                    requireView().findViewById<TextView>(R.id.swDiskonRp).performClick()
                }
                // Both flags are turned back on only after performClick, so the click and the text
                // writes above never reach their listeners.
                callSwDiskonPersenRpClick = true
                actvDiscountRuleOnTextChanged.callOnTextChanged = true
            } else {
                Log.d("logd", "else switchTambahDiskon : false  ")
                isDiscountExpand = false
                requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
                    .setImageResource(R.drawable.ic_arrow_right)
                actvDiscountRuleOnTextChanged.callOnTextChanged = false
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
                actvDiscountRuleOnTextChanged.callOnTextChanged = true
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .setHint("0")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)
                .isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        }
        adapterDiscount.notifyDataSetChanged()
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
    }

    fun clearDiscount() {
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        requireView()?.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.setText("")
        requireView()?.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.setText("")
        adapterDiscount.notifyDataSetChanged()
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
    }

    fun disableAddDiscount() {
        isDiscountExpand = false
        requireView().findViewById<ImageView>(R.id.arrowExpandDiscount)
            .setImageResource(R.drawable.ic_arrow_right)
    }

    override fun refreshDiskon() {
        // Holds the old list so the enabled flags can be carried over to the fresh list, matched
        // by DiscountID.
        val oldList = listDiscount
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)
        for (mdPrev in oldList) {
            var check = false
            for (mdNow in listDiscount) {
                if (mdNow.DiscountID == mdPrev.DiscountID) {
                    check = true
                    mdNow.IsEnabled = mdPrev.IsEnabled
                    // A discount that is still present but has a new amount or name is reported so
                    // the sale can recalculate with the new value.
                    if (!(mdNow.Discount == mdPrev.Discount && mdNow.DiscountName.equals(mdPrev.DiscountName))) {
                        cashierInterface?.discountChanged(mdNow)
                    }
                }
            }
            // A discount that was enabled but no longer exists in the fresh list is removed from
            // the sale.
            if (!check && mdPrev.IsEnabled) {
                cashierInterface?.removeDiscountSelected(mdPrev)
            }
        }
        adapterDiscount.datas = listDiscount
        adapterDiscount.notifyDataSetChanged()
    }

    /**
     * Returns the whole payment form to its initial state: payment mode, down payment, cash, bank
     * account, discount fields and payment icons.
     */
    fun resetPayment() {
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        resetViewStatePayment()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
        requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
        requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
        requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = true
        isDpPaymentMethodChoosed = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountEDC).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        // Clearing the down payment field with its watcher off keeps the down payment logic from
        // running on the empty text.
        dpTunaiRuleTextChanged.callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
        dpTunaiRuleTextChanged.callOnTextChanged = true
        deselectDpTunai()
        cashPaymentAmount = 0.0
        clearCustomViewFocus()
        actvDiscountRuleOnTextChanged.callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
        actvDiscountRuleOnTextChanged.callOnTextChanged = true
        // Reloads the discounts, using the cashier's list when there is one and the stored
        // discount list otherwise, so every enabled flag from the last sale is dropped.
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)
        adapterDiscount.datas = listDiscount
        adapterDiscount.notifyDataSetChanged()
        // Mode 1 is the default set at field declaration, so a reset matches a freshly created
        // fragment.
        paymentMode = 1
        setEdcIcon(false)
        setTransferIcon(false)
    }

    fun setFinalDisount() {
        // Only the money field is sent; mIsDiscountPersen tells the receiver how to read that
        // text.
        val discount = requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).text.toString()
        cashierInterface?.setFinalDiscount( discount ,mIsDiscountPersen)
    }

    fun setupCashPayment() {
        Log.d("CashierPresenter","roundingXXXXX")
        // Uses the last stored total, which stays 0.0 until something sets totalMustBePaid.
        setupCashPayment(totalMustBePaid)
    }

    companion object {
        private var percentDiscount = "Percent Discount"
        private var moneyDiscount = "Money Discount"
    }
}
