package com.brinolia.nuta.feature.cashier

import android.content.Intent
import android.graphics.Color
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.model.IUpdateListener
import kotlinx.coroutines.delay

class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {

    //region Class Variables
    var cashierInterface: CashierInterface? = null

    private var actvDiscountRuleOnTextChanged = RuleOnTextChanged()

    private var lastSelectedAccountAtformEdc = ""
    private var lastSelectedAccountAtformTF = ""
    /**
     * Holds the state that sets EDC versus transfer priority when a clicked account matches both.
     */
    private val isEdcClicked = MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val isEdcSelected = MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    var cashBankAccountSelected = MutableLiveData<MasterCashBankAccount>(MasterCashBankAccount())
    private val cashDownPaymentAmount = MutableLiveData<Double>(0.0)
    val paymentModeState = MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)

    private var mode = MODE._PAYMENT
    private var isDpPaymentMethodChoosed = false
    private var lastBankAccountSelected: MasterCashBankAccount? = null

    var mAllowDiskon = false
    private var mAllowKetikDIskon = false
    var mode_bayar_simple = ""
    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    private var mAllowHapusRekening = false
    private var mAllowSimpanOrder = false
    //endregion

    override fun UpdateBankAccountSelected(
        mi: MasterCashBankAccount?,
        needCloseDialog: Boolean
    ) {
        val clickedBankAccount = mi

        // Presenter checks are re-run on every selection, before the new account is applied to the
        // form.
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.getQRStaticBankAccount()

        // When the clicked account is both EDC and transfer, this flag decides which wins. A true
        // flag tries EDC first, and a false flag tries transfer first. An _INIT flag applies no
        // payment method, but the account is still stored below.
        when (isEdcClicked.safeValue) {
            Contants.Companion.COMMON_STATE._TRUE -> {
                when {
                    clickedBankAccount!!.IsEDC -> {
                        setPaymentToEdc(clickedBankAccount)
                    }
                    clickedBankAccount.IsTransfer -> {
                        setPaymentToTransfer(clickedBankAccount)
                    }
                    clickedBankAccount.IsQRStatic -> {
                        resetSelectedEdc()
                        resetSelectedTransfer()
                        // Runs only while the fragment is resumed, and waits 100 ms first. The
                        // scroll needs the view to exist.
                        lifecycleScope.launchWhenResumed {
                            delay(100)
                            setPaymentToQrStatic(clickedBankAccount)
                            view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                                .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom)
                        }
                    }
                }
            }
            Contants.Companion.COMMON_STATE._FALSE -> {
                when {
                    clickedBankAccount!!.IsTransfer -> {
                        setPaymentToTransfer(clickedBankAccount)
                    }
                    clickedBankAccount.IsEDC -> {
                        setPaymentToEdc(clickedBankAccount)
                    }
                    clickedBankAccount.IsQRStatic -> {
                        resetSelectedEdc()
                        resetSelectedTransfer()
                        // In this branch the scroll happens before the QR static form is set,
                        // which is the reverse of the EDC-first branch.
                        lifecycleScope.launchWhenResumed {
                            delay(100)
                            view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
                                .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom)
                            setPaymentToQrStatic(clickedBankAccount)
                        }
                    }
                }
            }
            else -> {}
        }
        // This is stored after every branch, so observers see the clicked account even when no
        // payment method was applied. A null account throws here.
        cashBankAccountSelected.value = clickedBankAccount!!

        // Closes the dialog only when the caller asks for it.
        if (needCloseDialog) CloseBankAccountDialog()
    }


    /**
     * Every view!! call here requires the fragment's view to exist when this is called.
     */
    private fun setPaymentToEdc(masterCashBankAccount: MasterCashBankAccount?) {
        setEdcIcon(true)
        setTransferIcon(false)

        if (isDownPaymentMode()) {
            cashierInterface?.sale?.BankDownPaymentAccountID =
                masterCashBankAccount?.RealAccountID

            cashierInterface?.sale?.BankDownPaymentAccountDeviceNo =
                masterCashBankAccount?.DeviceNo

            // EDC down payments set mode 22, and transfer down payments set 23.
            cashierInterface?.sale?.DownPaymentMode = 22

            // EDC down payments always clear rounding.
            cashierInterface?.sale?.Rounding = 0.0
        }

        isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_EDC
        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true
        // Any previously typed charge percentage is cleared when the method changes.
        view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")

        lastBankAccountSelected = masterCashBankAccount
        // A normalised form of the displayed account text, with spaces removed and lowercased.
        lastSelectedAccountAtformEdc =
            masterCashBankAccount.toString().replace(" ", "").toLowerCase()
        view!!.findViewById<TextView>(R.id.txtBankAccountEDC).text = masterCashBankAccount.toString()

        view!!.findViewById<TextView>(R.id.txtBankAccountEDC).setTextColor(
            ContextCompat.getColor(
                view!!.findViewById<TextView>(R.id.txtBankAccountEDC).context,
                R.color.nuta_black
            )
        )
        resetSelectedTransfer()
        // In full payment the EDC charge panel is shown. In every other mode the cash down payment
        // choice is deselected instead.
        when {
            isPaymentMethodLunas() -> {
                visible(view!!.findViewById<ConstraintLayout>(R.id.constraintChargeEDC))
            }
            else -> {
                deselectDpTunai()
            }
        }

        // EDC always resets the sale's down payment amount to 0, keeping the cash down payment
        // amount.
        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
    }

    private fun setPaymentToTransfer(masterCashBankAccount: MasterCashBankAccount?) {
        setEdcIcon(false)
        setTransferIcon(true)

        if (isDownPaymentMode()) {
            cashierInterface?.sale?.BankDownPaymentAccountID =
                masterCashBankAccount?.RealAccountID

            cashierInterface?.sale?.BankDownPaymentAccountDeviceNo =
                masterCashBankAccount?.DeviceNo

            cashierInterface?.sale?.DownPaymentMode = 23
            // In history, transfer down payments keep the existing rounding. Elsewhere rounding is
            // cleared as for EDC.
            if (!cashierInterface!!.isFragmentHistory()) {
                cashierInterface?.sale?.Rounding = 0.0
            }
        }

        isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
        paymentModeState.value = Contants.BAYAR_TRANSFER
        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true
        view!!.findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")
        lastSelectedAccountAtformTF =
            masterCashBankAccount.toString().replace(" ", "").toLowerCase()
        view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).text = masterCashBankAccount.toString()
        view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).setTextColor(
            ContextCompat.getColor(
                view!!.findViewById<TextView>(R.id.txtBankAccountTransfer).context,
                R.color.nuta_black
            )
        )
        resetSelectedEdc()

        // Transfer resets the down payment amount only in down payment mode. EDC resets it in
        // every mode.
        if (isDownPaymentMode()) {
            deselectDpTunai()
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
        }
        // Recorded last, after the EDC side has been reset.
        lastBankAccountSelected = masterCashBankAccount
    }

    private fun isPaymentMethodLunas(): Boolean {
        return mode == MODE._PAYMENT
    }

    private fun isDownPaymentMode(): Boolean {
        return mode == MODE._DOWNPAYMENT
    }

    override fun applyRestriction(user: User?) {
        if (user != null) {
            mAllowEditRekening = user.AllowEditDataRekening.toBoolean()
            mAllowHapusRekening = user.AllowHapusDataRekening.toBoolean()
            mAllowTambahRekening = user.AllowTambahDataRekening.toBoolean()
            mAllowSimpanOrder = user.AllowSimpanOrder.toBoolean()
            mAllowKetikDIskon = user.AllowKetikDiskon.toBoolean()

            // This only ever raises the flag. A null user, or a value other than 1, leaves the
            // previous value in place.
            if (user.AllowKetikDiskon == 1)
                mAllowDiskon = true
        }
    }


    fun CloseBankAccountDialog() {
        // Any exception from dismissing, such as the dialog not being shown yet, is ignored.
        try {
            bankAccountDialog.dismiss()
        } catch (e: java.lang.Exception) {

        }
    }

    fun removeDiscountSelected(discount: MasterDiscount) {
        // The enabled discounts are counted before the removal is forwarded. A size of 1 or less
        // means the discount being removed was the last one, or there was none, so manual discount
        // entry is re-enabled.
        val discountSelected = listDiscount.filter {
            it.IsEnabled
        }

        cashierInterface?.removeDiscountSelected(discount)

        when (discountSelected.size <= 1) {
            true -> {
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = true
                view!!.findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
                view!!.findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = true
                view!!.findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
                view!!.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true

                // The text-change callback is switched off so that clearing the percent field does
                // not fire discount logic. It must be switched back on afterwards.
                actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
                actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

                // The amount field is cleared with the callback active, so its text-change
                // handling still runs.
                view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
            }
        }
    }

    fun addDiscountSelected(discount: MasterDiscount) {
        cashierInterface?.addDiscountSelected(discount)

        // Both discount fields are cleared without triggering text-change handling.
        actvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setText("")
        actvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

        // Once a listed discount is selected, manual amount and percent entry is disabled and
        // greyed out until the last one is removed.
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false
        view!!.findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))
        view!!.findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
        view!!.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
        view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).isEnabled = false
    }

    /**
     * A reward discount is applied the same way as a manually selected discount.
     */
    fun setDiscountReward(discount: MasterDiscount) {
        addDiscountSelected(discount)
    }


    /**
     * Only updates for the mastercashbankaccount domain reload the accounts. Other domains are
     * ignored.
     */
    override fun onDataUpdateWithIntent(domain: String?, intent: Intent?) {
        when (domain) {
            "mastercashbankaccount" -> {
                loadMasterCashbank()
            }
        }
    }

    /**
     * Reloads every account source the payment form uses, including the digital payment list,
     * which a selection does not reload.
     */
    private fun loadMasterCashbank() {
        val paymentPresenter = paymentPresenter
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.getMasterDigitalPayment()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }

    enum class MODE {
        _PAYMENT, _DOWNPAYMENT, _INIT
    }
}
