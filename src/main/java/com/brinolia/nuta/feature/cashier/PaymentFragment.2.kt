package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.view.View
import android.widget.Button
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.Contants.Companion.BAYAR_DIGITAL_PAYMENT
import com.brinolia.nuta.base.Contants.Companion.BAYAR_EDC
import com.brinolia.nuta.base.Contants.Companion.BAYAR_INITIAL_RESET
import com.brinolia.nuta.base.Contants.Companion.BAYAR_QR_STATIS
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TRANSFER
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_DIGITAL_PAYMENT
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_EDC
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_QR_STATIS
import com.brinolia.nuta.base.Contants.Companion.BAYAR_TUNAI_TRANSFER
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.feature.cashierphone.MoneyLess
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentFragment: BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener  {

    private var chargeAmount: Double = 0.0
    private var mode = MODE._PAYMENT

    internal var cashierInterface: CashierInterface? = null
    private var digiPay: MasterDigitalPayment? = null
    private var isDpPaymentMethodChoosed: Boolean = false
    internal var mAllowDiskon: Boolean = false
    private var totalMustBePaid: Double = 0.0
    private var selectedIndexCashPayment: Int = -1
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    internal val cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())

    private var bankPaymentAmount: Double = 0.0
    private var cashPaymentAmount: Double = 0.0
    private val isDigitalPaymentClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    internal val isQrStatisSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    internal val isEdcSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)

    private val moneyLessLiveData = MutableLiveData(
        MoneyLess(
            COMMON_STATE._INIT, 0.0
        )
    )

    enum class MODE {
        _PAYMENT, _DOWNPAYMENT, _INIT
    }

    fun onBackPressedHandle() {
        // The scroll view is reset to the top before the payment mode goes back to its initial
        // state and the discount permission is removed.
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).fullScroll(0) //go to top of scrollview
        paymentModeState.value = Contants.BAYAR_INITIAL_RESET
        mAllowDiskon = false


    }

    private fun btnSimpanListener(view: View){
        this@PaymentFragment.view!!.findViewById<Button>(R.id.btnBayar).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                util.hideKeyboardFrom(context, view)

                // The discount permission is removed on every save attempt, whether it succeeds or
                // not.
                mAllowDiskon = false

                when(getMode()){
                    MODE._PAYMENT -> {
                        val (amountCash, bankAmount) = getFinalPaymentAmount()
                        setZeroPaymentPermission(amountCash, bankAmount)
                        if (allowZeroPayment){
                            doSalePayment(amountCash, bankAmount)
                        }else if(amountCash + bankAmount != 0.0 && amountCash + bankAmount >= totalMustBePaid){
                            doSalePayment(amountCash, bankAmount)
                        }else{
                            util.Alert(
                                requireContext(),
                                if (paymentModeState.value == BAYAR_INITIAL_RESET && amountCash == 0.0 && bankAmount==0.0 &&  selectedIndexCashPayment!=5 && amountCash != 0.0 ) "Silahkan pilih metode pembayaran!"
                                else if (paymentModeState.value == BAYAR_DIGITAL_PAYMENT && amountCash + bankAmount == 0.0) "Pembayaran Digital Payment tidak boleh Rp. 0!"
                                else "Pembayaran Kurang!",
                                false
                            )
                        }
                    }
                    MODE._DOWNPAYMENT -> {
                        if (isDpPaymentMethodChoosed){

                            //check if the sale has opsi makan OjekOnline
                            var isOjekOnline = false
                            cashierInterface?.sale?.let{ sale ->
                                val opsiMakan = sale.opsiMakan
                                // An online-ride order counts as having a customer only when it is
                                // linked to an account; AccountID 0 is treated as not linked.
                                if (opsiMakan !=null && opsiMakan.OjekOnline){
                                    if (opsiMakan.AccountID ==0){
                                        isOjekOnline = false
                                    }
                                    else{
                                        isOjekOnline = true
                                    }

                                }
                                //get Dining Table option
                                val isDiningTable = goposOptions.DiningTable


                                // A down-payment order must have a customer name unless it is an
                                // online-ride order or dining tables are enabled; the return
                                // leaves the click without saving.
                                if (sale.CustomerName.isEmpty() && !isOjekOnline && !isDiningTable) { //customer masih kosong, harus dimintakn pilih customer terlebih dahulu
                                    util.Alert(
                                        context,
                                        "Pelanggan belum dipilih.\nSilahkan pilih pelanggan terlebih dahulu!",
                                        false
                                    )
                                    return
                                }


                                //digital payment id padded to two digits
                                val digitalPaymentIdFormatted = digiPay?.let { digiPay ->
                                    if (digiPay.digitalPaymentId < 10) "0${digiPay.digitalPaymentId}"
                                    else digiPay.digitalPaymentId.toString()
                                }

                                digitalPaymentIdFormatted?.let {
                                    // The mode code and the two-digit id are joined as text before
                                    // parsing, so a mode of 2 and id 7 give "207" and store 207;
                                    // without the padding, id 7 and id 70 could not be told apart.
                                    sale.DownPaymentMode = ("${paymentModeState.safeValue.toInt()}${digitalPaymentIdFormatted}").toInt()

                                }

                                if (digitalPaymentIdFormatted == null){
                                    // A state of -1 leaves DownPaymentMode as it was on the sale.
                                    if (paymentModeState.safeValue == -1){

                                    }else {
                                        sale.DownPaymentMode = paymentModeState.safeValue
                                    }

                                }

                                // In the cash down payment mode, the amount goes to
                                // CashDownPayment and BankDownPayment is zero; every other mode
                                // books the whole amount as a bank down payment.
                                sale.CashDownPayment =
                                    if (paymentModeState.safeValue == BAYAR_TUNAI) cashDownPaymentAmount.safeValue.toDouble() else 0.0

                                sale.BankDownPayment =
                                    if (paymentModeState.safeValue == BAYAR_TUNAI) 0.0 else cashDownPaymentAmount.safeValue.toDouble()

                                sale.PaymentMode = 1

                                if (paymentModeState.safeValue == BAYAR_TUNAI) {
                                    sale.CashDownPaymentAccountDeviceNo =
                                        MasterCashBankAccount.getDefaultCashAccount(context).DeviceNo
                                    sale.CashDownPaymentAccountID =
                                        MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                                } else {
                                    sale.BankAccountDP = cashBankAccountSelected.safeValue
                                    // These force unwraps throw if the selected account LiveData
                                    // holds null, so a bank account must be set before a non-cash
                                    // down payment is saved.
                                    sale.BankDownPaymentAccountID = cashBankAccountSelected.safeValue?.RealAccountID!!
                                    sale.BankDownPaymentAccountDeviceNo = cashBankAccountSelected.safeValue?.DeviceNo!!
                                }

                                Log.d("last","last DpMode : " + sale.DownPaymentMode)

                                // The order is saved only when the cashier has a sale; with no
                                // sale the whole block is skipped and nothing is shown to the
                                // user.
                                cashierInterface?.simpanOrder()
                            }
                        }else{
                            util.Alert(context, "Uang muka tidak boleh kosong. Boleh diisi 0 untuk pemesanan tanpa uang muka.", false)
                        }
                    }
                    else -> {}
                }
            }
        })
    }


    private var allowZeroPayment: Boolean = false
    private fun setZeroPaymentPermission(amountCash: Double, bankAmount: Double) {
        // allowZeroPayment is only ever set to true here and never reset in this class, so once a
        // zero payment is allowed it stays allowed for later clicks.
        if (paymentModeState.value == BAYAR_TUNAI || paymentModeState.value == BAYAR_EDC || paymentModeState.value == BAYAR_TRANSFER || paymentModeState.value == BAYAR_QR_STATIS) {
            // A zero payment is allowed only in a single-method mode, when both amounts are zero
            // and cash option index 5 is not selected.
            if (selectedIndexCashPayment == 5 || amountCash != 0.0 || bankAmount != 0.0) {
            } else {
                allowZeroPayment = true
            }
        }
    }

    /**
     * Each amount counts only when the current mode uses that channel, so a leftover value from a
     * method the user switched away from is sent as 0.0. Combined TUNAI_* modes pass both amounts.
     */
    private fun getFinalPaymentAmount(): Pair<Double, Double> {
        val amountCash = if (paymentModeState.safeValue == BAYAR_TUNAI || paymentModeState.safeValue == BAYAR_TUNAI_EDC
            || paymentModeState.safeValue == BAYAR_TUNAI_TRANSFER
            || paymentModeState.safeValue == BAYAR_TUNAI_QR_STATIS
            || paymentModeState.safeValue == BAYAR_TUNAI_DIGITAL_PAYMENT
        ) cashPaymentAmount
        else 0.0
        val amountBank =
            if (paymentModeState.safeValue == BAYAR_EDC || paymentModeState.safeValue == BAYAR_QR_STATIS || paymentModeState.safeValue == BAYAR_DIGITAL_PAYMENT || paymentModeState.safeValue == BAYAR_TRANSFER
                || paymentModeState.safeValue == BAYAR_TUNAI_EDC
                || paymentModeState.safeValue == BAYAR_TUNAI_TRANSFER
                || paymentModeState.safeValue == BAYAR_TUNAI_QR_STATIS
                || paymentModeState.safeValue == BAYAR_TUNAI_DIGITAL_PAYMENT
            ) bankPaymentAmount
            else 0.0
        return Pair(amountCash, amountBank)
    }

    /**
     * When the stock check is configured, needCekStock is cleared on the sale before saving so the
     * save does not check stock again.
     */
    private fun doSalePayment(amountCash: Double, bankAmount: Double) {
        cashierInterface?.checkStokDigipayConfig?.let { cekStok ->
            if (cekStok.needCheck) {
                cashierInterface?.sale?.needCekStock = false
            }
        }
        cashierInterface?.savePayment(
            paymentModeState.safeValue,
            amountCash,
            bankAmount,
            chargeAmount, cashBankAccountSelected.safeValue
        )
    }

    private fun observeMoneyLess(){
        moneyLessLiveData.observer {
            when(it.isLess){
                COMMON_STATE._TRUE -> {
                    // When money is short in a full-payment method with a non-zero total, the bank
                    // pays the reported amount; otherwise it pays the whole total.
                    if(isPaymentMethodLunas() && totalMustBePaid != 0.0){
                        bankPaymentAmount = it.amount
                    }else{
                        bankPaymentAmount = totalMustBePaid
                    }
                }
                COMMON_STATE._FALSE -> {
                    if(totalMustBePaid > 0.0){
                        // An empty account is set to clear the bank account, but only when the
                        // digital payment flag is _FALSE, so a chosen digital payment keeps its
                        // account.
                        if(isDigitalPaymentClicked.safeValue == COMMON_STATE._FALSE) cashierInterface?.setBankAccount(
                            MasterCashBankAccount()
                        )  //utk void bank akun
                        if(isPaymentMethodLunas()){
                            bankPaymentAmount = totalMustBePaid
                        }
                        // With enough money the mode falls back to cash and every non-cash
                        // selection is cleared.
                        setPaymentToCash()
                    }
                }
                COMMON_STATE._INIT -> {
                    if(isPaymentMethodLunas()){
                        bankPaymentAmount = totalMustBePaid
                    }
                }
                else -> {}
            }
        }
    }

    private fun setPaymentToCash() {
        paymentModeState.value = BAYAR_TUNAI
        isQrStatisSelected.value = COMMON_STATE._INIT
        isEdcSelected.value = COMMON_STATE._INIT
        resetQrStatic()
        resetSelectedTransfer()
        resetSelectedEdc()
    }


}
