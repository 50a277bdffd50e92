package com.brinolia.nuta.feature.cashierphone

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants.Companion.BAYAR_INITIAL_RESET
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentPhoneFragment : BaseFragment(), PaymentInterface,
    IUpdateListener, BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {
    private val isEdcClicked = MutableLiveData(COMMON_STATE._INIT)
    val isEdcSelected = MutableLiveData(COMMON_STATE._INIT)
    val isQrStatisSelected = MutableLiveData(COMMON_STATE._INIT)
    val paymentModeState = MutableLiveData(BAYAR_INITIAL_RESET)
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    private var allowZeroPayment = false
    private var bankPaymentAmount = 0.0
    private var cashPaymentAmount = 0.0
    private var cashierInterface: CashierPhoneInterface? = null
    private var chargeAmount = 0.0
    private var moneyChange = 0.0

    private fun initAndSetupPrinter() {
        cekSettingPrinter()
        // The print-order button is shown only when a Bluetooth printer is used and at least one
        // of order, kitchen or bar printing is on.
        if (goposOptions.UseBluetoothPrinter && (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar)
        ) {
            rootView.findViewById<Button>(R.id.btnCetakPesanan).visible()
            rootView.findViewById<Button>(R.id.btnCetakPesanan).setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The skip flag is cleared first so that printOrder, started by hand, really
                    // prints the order.
                    getCashierInterface()?.sale?.skipCetakPesanan = false
                    getCashierInterface()?.printOrder()
                }
            })
        }
    }

    private var isDpPaymentMethodChoosed = false
    private var callOnTextChanged = true
    private var needRefreshSale = true
    private var lastSelectedAccountAtformEdc = ""
    private var lastSelectedAccountAtformTF = ""
    var totalMustBePaid = 0.0
    private var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    private var selectedIndexCashPayment = -1
    private val isTunaiSelected = MutableLiveData(COMMON_STATE._INIT)
    private var dpTunaiRuleTextChanged = RuleOnTextChanged()
    private val moneyLessLiveData = MutableLiveData(MoneyLess(COMMON_STATE._INIT, 0.0))
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    private fun actvBayarTunaiWatcher() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (callOnTextChanged) {
                        val simbolUang = getResources().getString(R.string.simbol_uang)
                        // An empty field means no cash was entered. The change value is cleared
                        // and its field hidden, so an old change amount is not left on screen.
                        if (charSequence.toString().isEmpty()) {
                            cashPaymentAmount = .0
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali)
                                .setText("")
                            requireView().findViewById<TextInputLayout>(R.id.parentUangKembal).invisible()
                            return
                        } else if (charSequence.toString().replace(simbolUang, "")
                                .isEmpty()
                        ) {

                            callOnTextChanged = false
                            cashPaymentAmount = .0
                            callOnTextChanged = true
                            return
                        }
                        // Any typed amount counts as a custom cash choice, not one of the preset
                        // amounts.
                        selectedIndexCashPayment = Companion.indexCashCustom
                        // Reformatting calls setText on the same field, which would fire this
                        // listener again. The flag makes that nested call return at once and
                        // avoids endless reformatting.
                        callOnTextChanged = false
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
                            .setText(
                                util.formatStringOnTextChanged(
                                    rootView.findViewById<AutoCompleteTextView>(
                                        R.id.actvBayarTunai
                                    ).context,
                                    charSequence.toString().replace(simbolUang, "")

                                )
                            )
                        // The amount is read back from the reformatted text, not the raw input, so
                        // it matches what the cashier sees.
                        cashPaymentAmount = util.FormattedStringToDouble(
                            rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).context,
                            rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString()
                        )
                        // Replacing the text moves the cursor, so it is put back at the end to let
                        // typing continue.
                        rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai)
                            .setSelection(
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).text.toString().length,
                            )
                        // The flag must be back on before the refresh below, so later typing is
                        // handled again.
                        callOnTextChanged = true
                        refreshPayment()
                        getCashierInterface()?.refreshSale { }
                        // The sale switches to cash payment mode only when the cash entered covers
                        // what is owed. A shortfall leaves the mode alone.
                        if (moneyLessLiveData.safeValue.isLess == COMMON_STATE._FALSE)
                            updateSaleCashPaymentMode()


                    }

                }

                override fun afterTextChanged(s: Editable?) {

                }

            })


    }
    private fun actvUangKembaliWatcher() {
        rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null) {
                        Log.d(TAG, "onTextChanged: ${s.length}")

                        // Change text shorter than 4 characters uses the larger size and longer
                        // text uses the smaller one. Exactly 4 keeps the current size.
                        if (s.length < 4) {
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).textSize =
                                18F
                        } else if (s.length > 4) {
                            requireView().findViewById<TextInputEditText>(R.id.actvUangKembali).textSize =
                                16F
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
    }

    private var actvChargeKartuRuleOnTextChanged =
        RuleOnTextChanged()

    private fun actvChargeEdcWatcher() {
        rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).watch(
            rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).context,
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    if (actvChargeKartuRuleOnTextChanged.callOnTextChanged) {
                        val simbolUang = getResources().getString(R.string.simbol_uang)
                        // The watcher is switched off for the whole update, since the setText
                        // calls below would otherwise run it again.
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = false
                        val actvChargeKartu = p0.toString()
                        if (actvChargeKartu.length > 0) {
                            val currentDiscount =
                                util.FormattedStringToDouble(
                                    context,
                                    actvChargeKartu
                                )
                            // The charge is a percentage, so anything over 100 is cut down to 100
                            // before it is used.
                            if (currentDiscount > 100) {
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = false
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
                                    .setText("100")
                                actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                            }
                        }

                        val actvChargeVal = if (actvChargeKartu.length > 0) {
                            util.FormattedStringToDouble(
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).context,
                                rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).textToString()
                            )
                        } else {
                            // With no charge entered, the card payment field is cleared and the
                            // charge is taken as 0.
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular)
                                .setText("")
                            .0
                        }
                        // Card charge is a percentage of the amount still owed: the shortfall when
                        // an earlier payment left money owing, otherwise the full total. For
                        // example, a base of 100000 at 2.5 gives a charge of 2500, so the card
                        // pays 102500.
                        chargeAmount =
                            (if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid) * actvChargeVal / 100
                        bankPaymentAmount =
                            (if (moneyLessLiveData.value!!.isLess == COMMON_STATE._TRUE) moneyLessLiveData.value!!.amount else totalMustBePaid) + chargeAmount
                        rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).setText(
                        getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                            rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).context,
                            bankPaymentAmount
                        ))

                        rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiCharge).setText(
                            getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                                rootView.findViewById<AutoCompleteTextView>(R.id.kartuNilaiBayarModular).context,
                                chargeAmount
                            ))
                        // Re-enabled only after both result fields are written, so those writes do
                        // not start another pass.
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = true
                        refreshPayment()
                        // Test hooks: these digit sequences trigger a reported or real crash
                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
                                .textToString().contains("987")
                        )
                            FirebaseCrashlytics.getInstance()
                                .recordException(Exception("Tes"))

                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
                                .textToString().contains("654")
                        )
                            throw RuntimeException("Test Crash")

                        if (rootView.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
                                .textToString().contains("321")
                        ) {
                            val test = 5 / 0
                        }
                    }
                }
            },
            false,
            false,
            true,
            actvChargeKartuRuleOnTextChanged
        )
    }

    fun onBackPressedHandle() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScroll)
            .fullScroll(0)
        requireView().findViewById<RelativeLayout>(R.id.containerPayment).invalidate()
        // Going back returns payment to its initial reset state after scrolling the form to the
        // top.
        paymentModeState.setValue(BAYAR_INITIAL_RESET)
    }

    /**
     * Puts every payment input and selection back to its starting state: cash, card, transfer,
     * static QR and, in down-payment mode, the down-payment fields too.
     */
    internal fun resetViewStatePayment() {
        allowZeroPayment = false
        requireView().findViewById<LinearLayout>(R.id.llKartuLunas).gone()
        lastSelectedAccountAtformEdc = ""
        lastSelectedAccountAtformTF = ""
        isTunaiSelected.setValue(COMMON_STATE._INIT)
        isEdcClicked.setValue(COMMON_STATE._INIT)
        isQrStatisSelected.setValue(COMMON_STATE._INIT)
        isEdcSelected.setValue(COMMON_STATE._INIT)
        lastBankAccountSelected = MasterCashBankAccount()
        // needRefreshSale stays false while the empty account is set. MutableLiveData.setValue
        // notifies active observers at once, so they see the flag off for this reset value only.
        needRefreshSale = false
        cashBankAccountSelected.setValue(MasterCashBankAccount())
        needRefreshSale = true
        moneyLessLiveData.setValue(MoneyLess(COMMON_STATE._INIT, 0.0))
        cashPaymentAmount = .0
        selectedIndexCashPayment = -1
        moneyChange = 0.0
        // The cash field is cleared with its watcher off, so clearing it does not recompute or
        // refresh the sale.
        callOnTextChanged = false
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBayarTunai).setText("")
        callOnTextChanged = true
        resetQrStatic()
        clearCustomViewFocus()
        resetSelectedEdc()
        resetSelectedTransfer()
        // This clear goes through the charge watcher, so it resets the charge to 0 and clears the
        // card payment field.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
        cashierInterface?.checkStokDigipayConfig?.needCheck = false
        // Down-payment fields exist only in that mode, so they are reset only there.
        if (isDownPaymentMode()) {
            cashDownPaymentAmount.setValue(.0)
            // The down-payment field is cleared with its own rule turned off, so its watcher does
            // not act on the clear.
            dpTunaiRuleTextChanged.callOnTextChanged = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvUangMuka).setText("")
            dpTunaiRuleTextChanged.callOnTextChanged = true
            requireView().findViewById<AutoCompleteTextView>(R.id.actvKurangBayar).setText("")
            isDpPaymentMethodChoosed = false
            requireView().findViewById<TextView>(R.id.lbl_amountDp)
                .setText(0.0.toRp(requireContext(), false))
            clearCustomViewFocus()
            deselectCashDpSelected()
        }
    }

}
