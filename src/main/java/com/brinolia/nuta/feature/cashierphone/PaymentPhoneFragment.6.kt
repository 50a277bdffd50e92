package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import android.view.View
import android.widget.Button
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.feature.cashier.adapter.QRStaticAdapter
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class PaymentPhoneFragment : BaseFragment(),
    PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    private lateinit var qrStaticAdapter: QRStaticAdapter
    private lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter

    private var digipay: MasterDigitalPayment? = null
    var mode: MODE = MODE._PAYMENT

    private var cashPaymentAmount = 0.0
    private var bankPaymentAmount = 0.0
    private var chargeAmount = 0.0
    private var totalMustBePaid: Double = 0.0
    private var isQrStaticEnable = false // for enable payment method QR Static Merchant
    private var isDpPaymentMethodChoosed = false

    var cashierInterface: CashierPhoneInterface? = null
    private var cashBankAccountSelected: MutableLiveData<MasterCashBankAccount> = MutableLiveData(MasterCashBankAccount())
    private var allowZeroPayment = false

    private val paymentModeState: MutableLiveData<Int> = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    private val cashDownPaymentAmount: MutableLiveData<Double> = MutableLiveData(0.0)

    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    private fun btnKembaliListener(view: View) {
        // NutaOnClickListener routes clicks to onSingleClick, which guards against repeated taps
        // triggering a double back press.
        view.findViewById<View>(R.id.btnKembali).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                cashierInterface?.backPress()
            }
        })
    }

    private fun btnSimpanListener() {
        val paymentAmountListener = object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                super.onClick(v)
                when (mode) {
                    MODE._PAYMENT -> {
                        // Hide the show-QR button for mixed payment
                        rootView.findViewById<Button>(R.id.btn_show_qr_campuran).gone()

                        // Splits the entered amounts by payment mode, so only the amount that
                        // belongs to the chosen method counts toward the total.
                        val (cashAmount, bankAmount) = getFinalPaymentAmount()
                        // Must run before the check below, because it is the only place in this
                        // flow that sets allowZeroPayment to true.
                        setZeroPaymentPermssion(cashAmount, bankAmount)

                        if (allowZeroPayment) {
                            doSalePayment(cashAmount, bankAmount)
                            return
                        }

                        // FLOW 2 :  SALE ? : 1. Jika pembayaran tanpa dp, dan total bayar = cashAmount + BankAmount >= totalMustBePaid
                        if (cashAmount + bankAmount == 0.0) {}
                        else if (cashAmount + bankAmount >= totalMustBePaid) {
                            doSalePayment(cashAmount, bankAmount)
                            return
                        }

                        // Sale Payment Error handler
                        var msgError = "Pembayaran Kurang!"
                        // The generic shortfall message is replaced when nothing has been chosen
                        // yet, or when a digital payment was chosen with a zero amount.
                        if (paymentModeState.value == Contants.BAYAR_INITIAL_RESET && cashAmount == 0.0 && bankAmount == 0.0) {
                            msgError = "Silahkan pilih metode pembayaran!"
                        } else if (paymentModeState.value == Contants.BAYAR_DIGITAL_PAYMENT && cashAmount + bankAmount == 0.0) {
                            msgError = "Pembayaran Digital Payment tidak boleh Rp. 0!"
                        }
                        util.Alert(requireContext(), msgError, false)
                    }
                    MODE._DOWNPAYMENT -> {
                        if (isDpPaymentMethodChoosed) {
                            cashierInterface?.sale?.let { sale: Sale ->
                                val allowZeroAmount = sale.opsiMakan?.OjekOnline == true && sale.opsiMakan?.AccountID != 0

                                if (sale.CustomerName.isNotEmpty() || allowZeroAmount) {
                                    // DownPaymentMode = paymentModeState.value followed by the two-digit digipay id.
                                    // If no digipay is selected, DownPaymentMode = paymentModeState.value
                                    // Find if Digital Payment Method is selected by user.
                                    digipay?.digitalPaymentId.let { id ->
                                        val finalIdPayment = if (id == null) null else
                                            if (id <= 9) "0$id" else "$id" // ids below 10 get a leading "0", e.g. "05"
                                        var dPMode = finalIdPayment?.let {
                                            // Example: mode state 5 with id 7 gives "5" + "07" =
                                            // "507", stored as 507.
                                            paymentModeState.safeValue.toString() + finalIdPayment
                                        }
                                        dPMode?.let {
                                            sale.DownPaymentMode = dPMode.toInt() //stringToInteger
                                        } ?: run { // if finalDPMode null
                                            // A mode state of -1 leaves DownPaymentMode unchanged.
                                            if (paymentModeState.safeValue != -1) {
                                                sale.DownPaymentMode = paymentModeState.safeValue // default DPMode value
                                            }
                                        }
                                    }

                                    // The down payment amount goes entirely to cash for
                                    // BAYAR_TUNAI and entirely to bank for every other mode, so
                                    // exactly one of the two fields is non-zero.
                                    sale.CashDownPayment = if (paymentModeState.safeValue == Contants.BAYAR_TUNAI) cashDownPaymentAmount.safeValue else 0.0
                                    sale.BankDownPayment = if (paymentModeState.safeValue == Contants.BAYAR_TUNAI) 0.0 else cashDownPaymentAmount.safeValue

                                    sale.PaymentMode = 1

                                    // Only non-cash down payments record the selected bank
                                    // account. Cash down payments use the device's default cash
                                    // account.
                                    if (paymentModeState.safeValue != Contants.BAYAR_TUNAI) {
                                        sale.BankAccountDP = cashBankAccountSelected.safeValue
                                        sale.BankDownPaymentAccountID = cashBankAccountSelected.safeValue.RealAccountID
                                        sale.BankDownPaymentAccountDeviceNo = cashBankAccountSelected.safeValue.DeviceNo
                                    } else {
                                        sale.CashDownPaymentAccountDeviceNo = MasterCashBankAccount.getDefaultCashAccount(context).DeviceNo
                                        sale.CashDownPaymentAccountID = MasterCashBankAccount.getDefaultCashAccount(context).RealAccountID
                                    }
                                    // The down payment selection is cleared before the order is
                                    // saved.
                                    deselectCashDpSelected()

                                    Log.d("last", "last DpMode : ${sale.DownPaymentMode}")
                                    cashierInterface?.simpanOrder()
                                } else {
                                    util.Alert(context, "Pelanggan belum dipilih.\nSilahkan pilih pelanggan terlebih dahulu!", false)
                                    return
                                }
                            }
                            // Returns even when the cashier has no sale, so the down payment error
                            // alert is shown only when no method was chosen.
                            return
                        } else {
                            val msgError = "Uang muka tidak boleh kosong. Boleh diisi 0 untuk pemesanan tanpa uang muka."
                            util.Alert(context, msgError, false)
                        }
                    }
                    else -> {}
                }
            }
        }
        rootView.findViewById<Button>(R.id.btnBayar).setOnClickListener(paymentAmountListener)
    }

    private fun setZeroPaymentPermssion(amountCash: Double, bankAmount: Double) {
        paymentModeState.value.let {
            // return@let leaves only the let block, so for any combined or digital-payment mode
            // allowZeroPayment keeps its current value.
            if (it != Contants.BAYAR_TUNAI && it != Contants.BAYAR_EDC && it != Contants.BAYAR_TRANSFER && it != Contants.BAYAR_QR_STATIS) return@let
            // A zero payment is allowed only for single cash, EDC, transfer or static-QR modes
            // where both amounts are exactly 0.0.
            if (amountCash == 0.0 && bankAmount == 0.0)
                allowZeroPayment = true
            else
                return
        }
    }

    // cashAmount only holds value when payment methods are cash, otherwise it will be automatically set to 0 by default
    private fun getFinalPaymentAmount(): Pair<Double, Double> {
        // Combined modes (BAYAR_TUNAI_*) count both the cash and the bank amounts. Single modes
        // count only one of them.
        val cashAmount = when (paymentModeState.safeValue) {
            Contants.BAYAR_TUNAI, Contants.BAYAR_TUNAI_EDC, Contants.BAYAR_TUNAI_TRANSFER,
            Contants.BAYAR_TUNAI_QR_STATIS, Contants.BAYAR_TUNAI_DIGITAL_PAYMENT -> cashPaymentAmount
            else -> 0.0
        }
        // bankAmount only holds value when payment methods are bank card, otherwise it will be automatically set to 0 by default
        val bankAmount = when (paymentModeState.safeValue) {
            // BAYAR_TUNAI is absent here, so a pure cash payment always reports a bank amount of
            // 0.0.
            Contants.BAYAR_EDC, Contants.BAYAR_QR_STATIS,
            Contants.BAYAR_DIGITAL_PAYMENT, Contants.BAYAR_TRANSFER,
            Contants.BAYAR_TUNAI_EDC, Contants.BAYAR_TUNAI_TRANSFER,
            Contants.BAYAR_TUNAI_QR_STATIS, Contants.BAYAR_TUNAI_DIGITAL_PAYMENT -> bankPaymentAmount
            else -> 0.0
        }
        return Pair(cashAmount, bankAmount)
    }

    private fun doSalePayment(amountCash: Double, bankAmount: Double) {
        cashierInterface?.let {
            val checkBeforeSavePayment: CheckStokBeforeDigiPayDTO? = it.checkStokDigipayConfig

            // When the stock-check config asks for a check, the sale's needCekStock flag is turned
            // off before the payment is saved.
            if (checkBeforeSavePayment != null && checkBeforeSavePayment.needCheck) {
                cashierInterface?.sale?.needCekStock = false
            }
        }

        cashierInterface?.savePayment(
                paymentModeState.safeValue, amountCash, bankAmount, chargeAmount, cashBankAccountSelected.safeValue)
    }

    /**
     * Clears the digital payment on the cashier side as well as locally, so the two stay in step.
     */
    internal fun setNullDigitalPayment() {
        cashierInterface?.setDigitalPayment(null)
        digipay = null
    }

    override fun cekSettingPrinter() {
        val btnPrint = rootView.findViewById<Button>(R.id.btnCetakPesanan)
        // The print button needs a Bluetooth printer plus at least one of order, kitchen or bar
        // printing.
        val canShowPrintButton = goposOptions.UseBluetoothPrinter && (goposOptions.CetakPesanan || goposOptions.PrintToKitchen || goposOptions.PrintToBar)
        btnPrint.visibleIf(canShowPrintButton)
    }

    override fun setDigitalPayment(digitalPayments: List<MasterDigitalPayment>) {
        masterDigitalPaymentAdapter.setData(digitalPayments)
    }

    override fun setQrStaticBankAccount(bankAccounts: List<MasterCashBankAccount>) {
        Log.d(TAG, "setQrStaticBankAccount: ${goposOptions.TipePembayaranQRStatis}")
        if (goposOptions.TipePembayaranQRStatis) { // depends on setting
            if (bankAccounts.isEmpty()) {
                requireView().findViewById<View>(R.id.layoutQrNotFound).visible()
                requireView().findViewById<View>(R.id.layoutQr).gone()
            } else {
                requireView().findViewById<View>(R.id.layoutQrNotFound).gone()
                requireView().findViewById<View>(R.id.layoutQr).visible()
                // The selection is reset to an empty account before new data is loaded, so no bank
                // account starts out selected.
                qrStaticAdapter.setItemClicked(MasterCashBankAccount()) //list dikasih. unselected dulu aja
                qrStaticAdapter.setData(bankAccounts)
            }
            // Static QR is usable only when the setting is on and at least one bank account
            // exists. When the setting is off, this flag keeps its previous value.
            isQrStaticEnable = bankAccounts.isNotEmpty()
        } else {
            requireView().findViewById<View>(R.id.layoutQrNotFound).gone()
            requireView().findViewById<View>(R.id.layoutQr).gone()
        }
    }
}
