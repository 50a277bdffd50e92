package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.changeColor
import com.brinolia.nuta.extension.deleteComaInEndOfText
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

/*
 * Handles the down payment (uang muka) and cash payment selection: the input watchers, the
 * DP cash button, the amount option buttons and the focus clearing helper.
 */
class PaymentPhoneFragment : BaseFragment(), PaymentInterface, IUpdateListener, BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {

    private var bankPaymentAmount = 0.0
    private var cashPaymentAmount = 0.0
    private var cashierInterface: CashierPhoneInterface? = null
    private var totalMustBePaid = 0.0
    private var listCashPayment = ArrayList<CashPaymentRecommend>()

    //debit card payment
    private var lastSelectedAccountAtformEdc = ""
    private var lastSelectedAccountAtformTF = ""

    private var dpTunaiRuleTextChanged = RuleOnTextChanged()
    private val isTunaiSelected: MutableLiveData<COMMON_STATE> = MutableLiveData(COMMON_STATE._INIT)
    private val paymentModeState: MutableLiveData<Int> = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    //cash down payment amount
    private val cashDownPaymentAmount: MutableLiveData<Double> = MutableLiveData<Double>(0.0)

    /**
     * Clears the EDC account field and its stored selection, hides the card-paid section and greys
     * out the EDC icon.
     */
    private fun resetSelectedEdc() {

        requireView().findViewById<AutoCompleteTextView>(R.id.actvRekening).apply {
            setText("")
            this.hint = "Rekening"
        }
        lastSelectedAccountAtformEdc = ""

        requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()

        rootView.findViewById<ImageView>(R.id.ivCreditCardEDC).apply {
            this.changeColor(R.color.gray_disable)
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
            }
            else -> {
            }
        }
    }

    /**
     * Same reset as for EDC but for the transfer account; there is no section to hide here.
     */
    private fun resetSelectedTransfer() {

        requireView().findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer).apply {
            setText("")
            this.hint = "Rekening"
        }
        lastSelectedAccountAtformTF = ""

        rootView.findViewById<ImageView>(R.id.ivCreditCardTransferPhone).apply {
            this.changeColor(R.color.gray_disable)
        }
    }

    /**
     * INIT clears the cash selection (index -1, amount 0) and the typed cash field; TRUE switches
     * the mode to cash; FALSE resets the static QR state.
     */
    private fun observeTunaiState() = isTunaiSelected.observer {
        Log.d(TAG, "isTunai $it")
        when (it) {
            COMMON_STATE._INIT -> {
                selectedIndexCashPayment = -1
                cashPaymentAmount = 0.0

                clearActvBayarTunai()
                refreshPayment()
            }
            COMMON_STATE._TRUE-> {
                paymentModeState.value = Contants.BAYAR_TUNAI
            }
            COMMON_STATE._FALSE -> {
                resetQrStatic()
            }
        }
    }

    /**
     * -1 means no amount option is selected; 0, 1 and 2 match the amount1, amount2 and amount3
     * buttons.
     */
    private var selectedIndexCashPayment: Int = -1

    private fun actvUangMukaWatcher(c: Context = requireContext()) {

        rootView.findViewById<AutoCompleteTextView>(R.id.actvUangMuka).let { a ->

            a.watch(c, object : TextWatcher {

                // Runs only while dpTunaiRuleTextChanged allows it, so text set by the code
                // through the same rule does not re-enter this handler.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (dpTunaiRuleTextChanged.callOnTextChanged) {
                        val tot = totalMustBePaid

                        p0?.let {
                            val uangmuka = p0.toString().deleteComaInEndOfText()
                            val newValue: Double = util.FormattedStringToDouble(c, uangmuka)
                            val kurang = tot - newValue

                            // An empty or zero down payment clears the remaining-amount field,
                            // resets both down payment parts to 0 and still selects the cash DP
                            // button, then returns before the range checks below.
                            if (newValue == 0.0) {

                                Log.d(TAG, "masok1")
                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

                                Log.d(TAG, "setted here 0")

                                setSaleDownPaymentAmount(cashDownPayment = 0.0, bankDownPayment = 0.0)
                                cashDownPaymentAmount.value = 0.0

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    text = 0.0.toRp(requireContext(), false)
                                }

                                selectCashDp()
                                isDpPaymentMethodChoosed = true

                                getCashierInterface()?.let { c ->
                                    c.getSale()?.let {
                                        // Rounding is reset to 0 on every down payment change
                                        // before the receipt total is refreshed, so an earlier
                                        // rounding never carries over to the new amount.
                                        it.Rounding = 0.0
                                    }
                                    c.refreshTotalReceiptFragment()
                                }

                                return
                            }

                            // A down payment equal to the total is allowed; in that case the
                            // remaining-amount field is hidden because nothing is left to pay.
                            if (newValue <= totalMustBePaid) {

                                cashDownPaymentAmount.value = newValue
                                // bankPaymentAmount takes the same value as the cash down payment
                                // here, while the sale records it as cash only (bankDownPayment =
                                // 0.0).
                                bankPaymentAmount = newValue

                                Log.d(TAG, "masok2")

                                setSaleDownPaymentAmount(cashDownPayment = newValue, bankDownPayment = 0.0)

                                requireView().findViewById<TextInputLayout>(R.id.tilKurangDp).apply {
                                    if (totalMustBePaid == newValue) invisible() else visible()
                                }

                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).apply {
                                    // Remaining amount shown is total minus down payment, floored
                                    // at zero; for example a total of 100000 and a down payment of
                                    // 40000 shows 60000.
                                    setText( if (kurang > 0.0) kurang.toRp(c, false) else 0.0.toRp(c, false) )
                                }
                            } else if (newValue > totalMustBePaid) {

                                // A down payment above the total is rejected: the user is alerted,
                                // the field is emptied and the payment mode returns to
                                // BAYAR_INITIAL_RESET.
                                isDpPaymentMethodChoosed = false
                                util.Alert(context, "Uang muka tidak boleh lebih dari total transaksi! ", false)

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    text = 0.0.toRp(requireContext(), false)
                                }
                                requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")

                                deselectCashDpSelected()

                                // Clearing the text here re-triggers onTextChanged with an empty
                                // value unless the watch rule suppresses it, which would run the
                                // zero branch above.
                                requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
                                paymentModeState.value = Contants.BAYAR_INITIAL_RESET

                                resetViewStatePayment()
                                cashDownPaymentAmount.value = 0.0
                            }

                            // Only a positive amount within the total switches the mode to
                            // BAYAR_TUNAI and highlights the DP button; every other value falls
                            // back to the grey border.
                            if (newValue > 0.0 && newValue <= totalMustBePaid) {

                                paymentModeState.value = Contants.BAYAR_TUNAI

                                requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
                                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                                    text = newValue.toRp(c, false)
                                }

                                selectCashDp()
                            } else {
                                when (Build.VERSION.SDK_INT) {
                                    in 1..15 -> {
                                        requireView().findViewById<LinearLayout>(R.id.amountDp).setBackgroundResource(R.drawable.round_border_grey)
                                    }
                                    else -> {
                                        requireView().findViewById<LinearLayout>(R.id.amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.round_border_grey, null)
                                    }
                                }
                            }

                            getCashierInterface()?.let { c ->
                                c.getSale()?.let {
                                    it.Rounding = 0.0
                                }
                                c.refreshTotalReceiptFragment()
                            }
                        }
                    }
                }

                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }, true, false, true, dpTunaiRuleTextChanged)
        }
    }

    private fun btnDpTunaiListener() {

        rootView.findViewById<LinearLayout>(R.id.amountDp).setOnClickListener {
            selectCashDp()
            paymentModeState.value = Contants.BAYAR_TUNAI

            // Reapplies the last typed cash down payment when the DP button is tapped, so the sale
            // matches the stored amount even if another mode was chosen meanwhile.
            setSaleDownPaymentAmount(cashDownPayment = cashDownPaymentAmount.safeValue, bankDownPayment = 0.0)

            cashierInterface?.getSale()?.let {
                it.Rounding = 0.0
            }
            cashierInterface?.refreshTotalReceiptFragment()
        }
    }

    private fun deselectCashDpSelected() {
        requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context,
                R.color.gray_dark))
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.edittext_background)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.edittext_background, null)
            }
        }
    }

    private var isDpPaymentMethodChoosed = false
    private fun selectCashDp() {
        isDpPaymentMethodChoosed = true

        requireView().findViewById<TextView>(R.id.lbl_amountDp).apply {
            setTextColor(ContextCompat.getColor(requireView().findViewById<TextView>(R.id.lbl_amountDp).context, R.color.white))
        }

        when (Build.VERSION.SDK_INT) {
            in 1..15 -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).setBackgroundResource(R.drawable.button_background_green_inverse_phone)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.lbl_amountDp).background = ResourcesCompat.getDrawable(resources, R.drawable.button_background_green_inverse_phone, null)
            }
        }
    }

    /**
     * amount1 pays exactly the amount due; amount2 and amount3 use the first and second entries of
     * listCashPayment, so that list must hold at least two items before those buttons are tapped.
     */
    private fun btnAmountOptionPaymentListener() {

        rootView.findViewById<LinearLayout>(R.id.amount1).setOnClickListener {
            isTunaiSelected.value = COMMON_STATE._TRUE
            Log.d(TAG, "setUangpas1 "+"${totalMustBePaid}")
            Log.d(TAG, "setUangpas2 $cashPaymentAmount")

            updateSaleCashPaymentMode()

            selectedIndexCashPayment = 0
            cashPaymentAmount = totalMustBePaid

            clearActvBayarTunai()
            clearCustomViewFocus()

            // When nothing is due, the UI is updated directly instead of through refreshPayment.
            if (totalMustBePaid == 0.0) {
                isTunaiSelected.value = COMMON_STATE._TRUE

                setPaymentToCash()
                setLblAmountColor()

                changeOptionButtonColor()

                refreshEdcFollowingData()

            } else {
                refreshPayment()
            }
        }

        rootView.findViewById<LinearLayout>(R.id.amount2).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                // onSingleClick calls super.onClick, not super.onSingleClick.
                super.onClick(v)

                isTunaiSelected.value = COMMON_STATE._TRUE

                updateSaleCashPaymentMode()

                selectedIndexCashPayment = 1
                cashPaymentAmount = listCashPayment[0].payment

                clearCustomViewFocus()
                clearActvBayarTunai()

                refreshPayment()
            }
        })

        rootView.findViewById<LinearLayout>(R.id.amount3).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)

                isTunaiSelected.value = COMMON_STATE._TRUE
                updateSaleCashPaymentMode()

                selectedIndexCashPayment = 2
                cashPaymentAmount = listCashPayment[1].payment

                clearActvBayarTunai()
                clearCustomViewFocus()

                refreshPayment()
            }
        })
    }

    /**
     * Selecting a cash option attaches an empty MasterCashBankAccount to the cashier and marks the
     * sale as BAYAR_TUNAI before the amount is stored.
     */
    private fun updateSaleCashPaymentMode() {
        cashierInterface?.let {
            it.setBankAccount(MasterCashBankAccount())
            it.getSale()?.PaymentMode = Contants.BAYAR_TUNAI
            it.refreshSale {

            }
        }
    }

    private fun clearCustomViewFocus() {
        // Assumes the fragment's context is a BaseActivity; the cast throws otherwise.
        val currentFocus: View? = (context as BaseActivity).currentFocus
        currentFocus?.let {
            currentFocus.clearFocus()
            // The keyboard is hidden in a posted runnable so it runs after clearFocus has taken
            // effect; it keeps the reference to the view that had focus.
            Handler().post {
                util.hideKeyboardFrom(currentFocus.context,currentFocus)
            }
        }
    }

}
