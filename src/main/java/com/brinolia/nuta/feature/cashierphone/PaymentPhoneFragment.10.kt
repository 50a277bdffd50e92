package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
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
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.model.IUpdateListener
import kotlinx.coroutines.delay
import java.util.Locale

// This file shows part of the PaymentPhoneFragment class: the bank account dialog,
// payment method selection for EDC and transfer, and discount handling.
// Members used here but declared elsewhere in the class:
//   val paymentPresenter: PaymentPresenter
//   private fun resetSelectedEdc()
//   private fun resetSelectedTransfer()
//   private fun deselectCashDpSelected()
//   private fun setSaleDownPaymentAmount(cashDownPayment: Double, bankDownPayment: Double)
//   private fun setPaymentVisibility()
//   private fun setPaymentToQrStatic(it: MasterCashBankAccount)
//   private fun isDownPaymentMode(): Boolean
//   private val <T> MutableLiveData<T>.safeValue: T
class PaymentPhoneFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {

    private lateinit var listDiscount: ArrayList<MasterDiscount>
    private var isDpPaymentMethodChoosed = false
    private var lastBankAccountSelected: MasterCashBankAccount? = null
    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    private var cashierInterface: CashierPhoneInterface? = null
    private val cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())

    private var selectedIndexCashPayment = -1

    private var lastSelectedAccountAtformEdc = ""
    private var lastSelectedAccountAtformTF = ""

    private lateinit var bankAccountDialog: BankAccountDialog

    internal val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)

    private val isEdcClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val isEdcSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    private var mAllowHapusRekening = false
    private var mAllowKetikDiskon = false

    private var mode = MODE._PAYMENT

    /**
     * Opens the account dialog with a blank account of type 2. The dialog's list mode, payment
     * type and the user's add, edit and delete rights are set from the current fields before
     * show(), so refreshUserAccess or applyRestriction must run first for the rights to apply.
     */
    private fun ShowBankAccountDialog(modelist: Boolean, lunasMode: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS) {
        val ma = MasterCashBankAccount()
        ma.AccountType = 2
        ma.IsEdit = false

        val dialog = BankAccountDialog(ma,
            BankAccountDialog.mode_save.ADD, 0f, 0f,
            this, true, false
        )
        bankAccountDialog = dialog
        // paymentTypeLunas is shared on the dialog class, so it carries the last value set by
        // whichever caller opened a dialog.
        BankAccountDialog.paymentTypeLunas.value = lunasMode
        bankAccountDialog.setStartModeList(modelist)

        val fm: FragmentManager =
            activity!!.supportFragmentManager

        bankAccountDialog.setModeList(modelist)
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.setMIsAllowEdit(mAllowEditRekening)
        bankAccountDialog.setLastAccountSelectedAtFormEdc(lastSelectedAccountAtformEdc)
        bankAccountDialog.setLastAccountSelectedAtFormTf(lastSelectedAccountAtformTF)
        bankAccountDialog.setMIsAllowDelete(mAllowHapusRekening)
        bankAccountDialog.show(fm, "ADD")
    }

    /**
     * After an account deletion every account-dependent payment option is rechecked, because the
     * deleted account may have backed any of them.
     */
    override fun cekdeleteBankAccount(accountid: Int) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }

    fun setBankAccount(accountID: Int, accountDeviceNo: Int) {
        val it = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        Log.d(getTAG(), "mode : " + mode)
        cashBankAccountSelected.value = it
        setPaymentToTransfer(it)
    }

    fun setCashAccount() {
        selectedIndexCashPayment = -1
    }

    override fun UpdateBankAccountSelected(
        mi: MasterCashBankAccount?,
        needCloseDialog: Boolean
    ) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.getQRStaticBankAccount()

        val it = mi
        Log.i("data_bank", it.toString())
        Log.d(
            getTAG(),
            "data_bank_2 ${cashBankAccountSelected.safeValue.IsEDC} ${isEdcClicked.safeValue.toString()}"
        )
        // The clicked button decides which account type wins when an account has several flags
        // set: EDC is tried before transfer here, transfer before EDC in the other branch. QR
        // static is used only when neither flag is set.
        if (isEdcClicked.safeValue == Contants.Companion.COMMON_STATE._TRUE) {
            if (it!!.IsEDC) {
                setPaymentToEdc(it)
            } else if (it.IsTransfer) {
                setPaymentToTransfer(it)
            } else if (it.IsQRStatic) {
                resetSelectedEdc()
                resetSelectedTransfer()
                // The QR static view is updated after a 100 ms delay and only while the fragment
                // is resumed, so the scroll to the bottom measures the layout after the QR section
                // has been shown.
                lifecycleScope.launchWhenResumed {
                    delay(100)
                    setPaymentToQrStatic(it)
                    view!!.findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScroll).bottom)
                }
            }
        } else if (isEdcClicked.safeValue == Contants.Companion.COMMON_STATE._FALSE) {
            if (it!!.IsTransfer) {
                setPaymentToTransfer(it)
            } else if (it.IsEDC) {
                setPaymentToEdc(it)
            } else if (it.IsQRStatic) {
                resetSelectedTransfer()
                resetSelectedEdc()
                lifecycleScope.launchWhenResumed {
                    delay(100)
                    setPaymentToQrStatic(it)
                    view!!.findViewById<NestedScrollView>(R.id.nestedScroll)
                        .scrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScroll).bottom)
                }
            }
        }
        // The selection is stored after the dispatch, so the setters above still see the previous
        // account in cashBankAccountSelected.
        cashBankAccountSelected.value = it
        if(needCloseDialog)
            CloseBankAccountDialog()
    }

    private fun setPaymentToTransfer(it: MasterCashBankAccount?) {
        if (isDownPaymentMode()) {
            cashierInterface?.getSale()?.let { sale ->
                sale.BankDownPaymentAccountID = it!!.RealAccountID
                sale.BankDownPaymentAccountDeviceNo = it.DeviceNo
                // Down payment mode 23 marks a transfer down payment; setPaymentToEdc uses 22 for
                // EDC.
                sale.DownPaymentMode = 23
                // Rounding is cleared only outside history; the EDC path clears it
                // unconditionally.
                if (!cashierInterface!!.isFragmentHistory()) {
                    sale.Rounding = 0.0
                }
            }
        }
        isEdcSelected.value = Contants.Companion.COMMON_STATE._FALSE
        paymentModeState.value = Contants.BAYAR_TRANSFER
        if (isDownPaymentMode()) isDpPaymentMethodChoosed = true

        // This key is the account's string form with spaces removed and lowercased. The dialog
        // receives it to mark the account last chosen for transfer.
        lastSelectedAccountAtformTF = it.toString().replace(" ", "").lowercase(Locale.getDefault())
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvRekeningTransfer)
            .setText(it?.BankName)

        resetSelectedEdc()
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
            .setText("")

        if (isDownPaymentMode())
            deselectCashDpSelected()

        // Cash down payment is zeroed and the current cash amount is passed as the bank down
        // payment, because a non-cash method now holds the down payment.
        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
        lastBankAccountSelected = it
    }

    private fun setPaymentToEdc(it: MasterCashBankAccount?) {
        if (isDownPaymentMode()) {
            cashierInterface?.getSale()?.let { sale ->
                sale.BankDownPaymentAccountID = it!!.RealAccountID
                sale.BankDownPaymentAccountDeviceNo = it.DeviceNo
                sale.DownPaymentMode = 22
                sale.Rounding = 0.0
            }

        }

        // Same key format as lastSelectedAccountAtformTF, used by the dialog for the EDC form.
        lastSelectedAccountAtformEdc = it.toString().replace(" ", "").lowercase(Locale.getDefault())
        isEdcSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_EDC
        if (isDownPaymentMode()) isDpPaymentMethodChoosed = true
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvRekening)
            .setText(it?.BankName)
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu)
            .setText("")
        lastBankAccountSelected = it
        resetSelectedTransfer()
        // In full-payment mode the card section is shown; otherwise a down payment is in progress
        // and any cash down payment choice is dropped.
        if (isPaymentMethodLunas()) {
            view!!.findViewById<LinearLayout>(R.id.llKartuLunas)
                .visible()
        } else {
            deselectCashDpSelected()
        }
        Log.d(getTAG(), "data cash cash p${cashDownPaymentAmount.safeValue}")
        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
    }

    private fun isPaymentMethodLunas(): Boolean {
        return mode == MODE._PAYMENT
    }

    /**
     * Dismiss failures are swallowed, including when bankAccountDialog was never initialised
     * because no dialog was opened.
     */
    fun CloseBankAccountDialog() {
        try {
            bankAccountDialog.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Permissions are updated only for a non-null user, but visibility is refreshed either way. A
     * permission flag counts as granted only when its value is exactly 1.
     */
    fun refreshUserAccess(user: User?) {
        if (user != null) {
            this.mAllowEditRekening = user.AllowEditDataRekening == 1
            this.mAllowHapusRekening = user.AllowHapusDataRekening == 1
            this.mAllowTambahRekening = user.AllowTambahDataRekening == 1
            this.mAllowKetikDiskon = user.AllowKetikDiskon == 1
        }
        setPaymentVisibility()
    }

    override fun applyRestriction(user: User?) {
        if (user != null) {
            this.mAllowEditRekening = user.AllowEditDataRekening.toBoolean()
            this.mAllowHapusRekening = user.AllowHapusDataRekening.toBoolean()
            this.mAllowTambahRekening = user.AllowTambahDataRekening.toBoolean()
            this.mAllowKetikDiskon = user.AllowKetikDiskon.toBoolean()
        }
    }

    fun setDiscountReward(discount: MasterDiscount) {
        addDiscountSelected(discount)

    }

    fun refreshListDiscount() {
        val discountList = cashierInterface?.listDiscount
        // Falls back to the list loaded from the activity when there is no cashier or it has no
        // list.
        listDiscount =  if (cashierInterface == null || discountList == null) {
            MasterDiscount.getDiscountList(activity)
        } else {
            discountList
        }
    }

    /**
     * Counts enabled discounts before removal. If at most one was enabled, this removal leaves
     * none, so the manual discount field is unlocked and cleared. Requires refreshListDiscount to
     * have run, or listDiscount is uninitialised.
     */
    fun removeDiscountSelected(discount: MasterDiscount) {
        var discountCounter = 0
        listDiscount.forEach {
            if (it.IsEnabled) discountCounter++
        }

        cashierInterface?.removeDiscountSelected(discount)

        if (!(discountCounter > 1)) {
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                .isEnabled = true
            getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)
                .setText("")
        }

    }

    /**
     * Selecting a discount locks and clears the manual discount field so a typed value cannot
     * stack with it.
     */
    fun addDiscountSelected(discount: MasterDiscount) {
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setText("")
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setHint("0")
        getRootView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).isEnabled = false

        cashierInterface?.addDiscountSelected(discount)
    }
}
