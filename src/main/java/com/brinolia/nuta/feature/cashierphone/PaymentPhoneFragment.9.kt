package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._FALSE
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._INIT
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE._TRUE
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentPhoneFragment : BaseFragment(),PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,QRCodeDialog.QRCodeDialogListener {
    enum class MODE{
        _PAYMENT, _DOWNPAYMENT, _INIT
    }
    private var cashierInterface: CashierPhoneInterface? = null
    var totalMustBePaid = 0.0
    private var cashPaymentAmount = 0.0
    private var bankPaymentAmount = 0.0
    private var moneyChange = 0.0
    private var mode: MODE = MODE._PAYMENT
    private var bankDigitalPayment: MasterCashBankAccount? = null
    private var selectedIndexCashPayment = -1
    private var callOnTextChanged = true
    private var dataUpdateEvent: DataUpdateEvent? = null
    private val moneyLessLiveData = MutableLiveData(MoneyLess(_INIT, 0.0))
    private val isTunaiSelected = MutableLiveData(_INIT)
    private val isDigitalPaymentClicked = MutableLiveData(_INIT)
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    private fun doDigiPayThing(digitalPayment: MasterDigitalPayment) {
        cashierInterface?.digitalPayment = digitalPayment
        // A zero or negative total cannot go to a digital payment: the alert resets the digital
        // state, scrolls to the top and selects the first cash amount option instead.
        if (totalMustBePaid <= 0) {
            util.Alert(requireContext(), "Pembayaran Digital tidak boleh Rp 0", false)
            { di, _ ->
                run {
                    di.dismiss()
                    isDigitalPaymentClicked.value = _INIT
                    requireView().findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, 0)
                    requireView().findViewById<LinearLayout>(R.id.amount1).performClick()
                }
            }
            // Set right after the alert is shown, while the dismiss handler later puts it back to
            // _INIT.
            isDigitalPaymentClicked.value = _TRUE
        } else {
            var isFirstPayment = true
            cashierInterface?.sale?.BankAccountID = bankDigitalPayment?.RealAccountID
            // true when no down payment has been recorded on the sale yet
            try {
                // If either down-payment field is null the !! throws, the catch swallows it and
                // isFirstPayment stays true, so a missing value is treated as no prior payment.
                isFirstPayment = cashierInterface?.sale?.CashDownPayment!! + cashierInterface?.sale?.BankDownPayment!! == 0.0
            } catch (_: Exception) {
            }

            val options = GoposOptions().getOptions(requireContext())
            // Stock is checked only on the first payment of a sale when the stock module is on and
            // StockMinus is 2; checkStok then takes over and showQr is not called here.
            if (options.StockModule && options.StockMinus == 2 && isFirstPayment) {
                cashierInterface?.checkStok(cashierInterface?.sale!!, options, digitalPayment, bankDigitalPayment?: MasterCashBankAccount())
                return
            }
            showQr(bankDigitalPayment, digitalPayment)
        }
    }


    fun showQr(data: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment) {
        val sale = cashierInterface?.sale
        sale?.let {
            val context = context
            if (context != null) {


                // The QR dialog opens only for a positive bank amount; in down-payment mode a zero
                // amount gets an alert, otherwise nothing happens.
                if (bankPaymentAmount > 0) {
                    // A sale with no real transaction id gets one and the device number before its
                    // first QR; a sale that already has one has RowVersion bumped instead, so each
                    // repeat QR carries a new version.
                    if (sale.RealTransactionID == 0)
                    {
                        sale.setRealTransactionIdForQR(context)
                        sale.DeviceNo = goposOptions.DeviceNo
                    }
                    else
                    {
                        sale.RowVersion = sale.RowVersion + 1
                    }

                    // data must be non-null here because the Gopay keys are read from it; a null
                    // account throws.
                    val dialog = QRCodeDialog.newInstance(
                        data!!.GopayServerKey,
                        data.GopayClientKey,
                        bankPaymentAmount,
                        mode, sale, cashierInterface!!, this,digitalPayment
                    )
                    dialog.show(activity!!.supportFragmentManager, "SHOW_QR")

                } else if (isDownPaymentMode()) {
                    util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        context?.apply {
            dataUpdateEvent = DataUpdateEvent(this@PaymentPhoneFragment)
            val intentFilter = IntentFilter()

            intentFilter.addAction("${util.ROOT_PACKAGE}.gopaynotification")
            intentFilter.addAction("${util.ROOT_PACKAGE}.mastercashbankaccount")
            // From API 33 a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
            // keeps these two app-internal broadcasts from other apps.
            if(Build.VERSION.SDK_INT >= 33) registerReceiver(dataUpdateEvent, intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
            else registerReceiver(dataUpdateEvent, intentFilter)
        }
    }

    override fun destroy() {
        paymentPresenter.detachView()
    }

    override fun setError(message: String) {
        // Connection failures and malformed-JSON responses are shown as the generic offline
        // message rather than the raw text.
        if(!message.contains("Failed to connect") && !message.contains("Unable to resolve") && !message.contains("Use JsonReader.setLenient(true)")) util.Alert(context, message)
        else util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    /**
     * Recomputes change or shortfall from cashPaymentAmount against totalMustBePaid and updates
     * the layout. Example: total 50000 and cash 70000 shows change 20000; cash 30000 shows a 20000
     * shortfall.
     */
    fun refreshPayment()
    {
        Log.d(TAG, "totalMust : ${totalMustBePaid}")
        Log.d(TAG, "cashPaymentAmount : ${cashPaymentAmount}")
        // The zero-cash branch sits after this one, so with a zero total and zero cash it is the
        // third branch, equality, that runs.
        if(cashPaymentAmount > totalMustBePaid) {
            moneyLessLiveData.value = MoneyLess(_FALSE, 0.0)
            requireView().findViewById<LinearLayout>(R.id.spacer5).gone()
            requireView().findViewById<Space>(R.id.space45).gone()
            requireView().findViewById<Space>(R.id.space4).invisible()
            requireView().findViewById<Space>(R.id.space3).visible()
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).visible()
            requireView().findViewById<TextInputLayout>(R.id.parentUangKembal).hint = "Kembali"
            moneyChange = cashPaymentAmount - totalMustBePaid
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                moneyChange.toRp(rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).context, false)
            )
        }else if(cashPaymentAmount == 0.0)
        {
            moneyLessLiveData.value = MoneyLess(_INIT, 0.0)
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).gone()
            requireView().findViewById<Space>(R.id.space3).gone()
            requireView().findViewById<LinearLayout>(R.id.spacer5).invisible()
            requireView().findViewById<Space>(R.id.space45).invisible()

        }else if(cashPaymentAmount == totalMustBePaid)
        {
            Log.d(TAG, "called")
            moneyLessLiveData.value = MoneyLess(_FALSE, 0.0)
            rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).gone()
            requireView().findViewById<Space>(R.id.space3).gone()
            requireView().findViewById<Space>(R.id.space4).invisible()
            requireView().findViewById<LinearLayout>(R.id.spacer5).invisible()
            requireView().findViewById<Space>(R.id.space45).invisible()
        }else if(cashPaymentAmount < totalMustBePaid)
        {
            val moneyLess = totalMustBePaid - cashPaymentAmount
            moneyLessLiveData.value = MoneyLess(_TRUE, moneyLess)
            isTunaiSelected.value = _TRUE
            if(rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.length > 0) {
                rootView.findViewById<Space>(R.id.space3).visible()
                rootView.findViewById<Space>(R.id.space4).invisible()
                rootView.findViewById<Space>(R.id.space45).gone()
                rootView.findViewById<LinearLayout>(R.id.spacer5).gone()
                rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).visible()
                rootView.findViewById<TextInputLayout>(R.id.parentUangKembal).hint = "Kurang"
                rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyLess.toRp(rootView.rootView.context, false)
                )
            }
        }

        // A zero total clears every entered amount, including the down payment, so no stale
        // figures remain.
        if(totalMustBePaid == 0.0){
            cashPaymentAmount = 0.0
            bankPaymentAmount = 0.0
            cashDownPaymentAmount.value = 0.0
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")
            clearCustomViewFocus()
        }
        setLblAmountColor()
        changeOptionButtonColor()
        refreshEdcFollowingData()
    }

    private fun changeOptionButtonColor() {
        // Setting background with a drawable is used above API 15; older devices use
        // setBackgroundResource with the same choices.
        if(Build.VERSION.SDK_INT > 15){
            // selectedIndexCashPayment 0 to 2 maps to the three quick-amount buttons; -1 leaves
            // all grey.
            rootView.findViewById<LinearLayout>(R.id.amount1).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 0) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)
            rootView.findViewById<LinearLayout>(R.id.amount2).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 1) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)
            rootView.findViewById<LinearLayout>(R.id.amount3).background = ResourcesCompat.getDrawable(resources, if(selectedIndexCashPayment == 2) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey, null)

        }else{
            rootView.findViewById<LinearLayout>(R.id.amount1).setBackgroundResource(if(selectedIndexCashPayment == 0) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
            rootView.findViewById<LinearLayout>(R.id.amount2).setBackgroundResource(if(selectedIndexCashPayment == 1) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
            rootView.findViewById<LinearLayout>(R.id.amount3).setBackgroundResource(if(selectedIndexCashPayment == 2) R.drawable.button_background_green_inverse_phone else R.drawable.round_border_grey)
        }
    }

    /**
     * Turns off callOnTextChanged while clearing, so the text watcher does not treat the empty
     * text as a new cash amount.
     */
    private fun clearActvBayarTunai()
    {
        callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        callOnTextChanged = true
    }

    private fun setLblAmountColor()
    {
        rootView.findViewById<TextView>(R.id.lbl_amount1).setTextColor(
            if (selectedIndexCashPayment == 0) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount1).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
        rootView.findViewById<TextView>(R.id.lbl_amount2).setTextColor(
            if (selectedIndexCashPayment == 1) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount2).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
        rootView.findViewById<TextView>(R.id.lbl_amount3).setTextColor(
            if (selectedIndexCashPayment == 2) ContextCompat.getColor(
                rootView.findViewById<TextView>(R.id.lbl_amount3).context,
                R.color.nuta_green
            ) else Color.BLACK
        )
    }

    internal lateinit var viewKartuClick: NutaOnClickListener

    internal lateinit var viewTransferClicked: NutaOnClickListener
}
