package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentItemDecoration
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

// This file shows part 7 of 13 of the PaymentFragment class. This part holds the
// digital payment and QR static recycler setup, the QR code display, and the
// show/hide handling for the QR static, transfer and EDC payment sections.
// Used here, declared in other parts:
//   var masterDigitalPaymentAdapter: DigitalPaymentAdapter
//   var qRStaticAdapter: QRStaticAdapter
//   val <T> MutableLiveData<T>.safeValue: T
//   private fun setSaleDownPaymentAmount(cashDownPayment: Double, bankDownPayment: Double)
//   private fun clearCustomViewFocus()
//   fun deselectDpTunai()
//   private fun addNewBankAccountDialogFromNotFound(paymentTypeLunas: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS, onSuccess: (MasterCashBankAccount) -> Unit)
//   private fun ShowBankAccountDialog(modelist: Boolean, lunasPaymentMode: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS)
//   private fun isPaymentMethodLunas(): Boolean
//   private fun isDownPaymentMode(): Boolean
//   companion object
class PaymentFragment : BaseFragment(), PaymentInterface, IUpdateListener,
    BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {
    private var isDpPaymentMethodChoosed: Boolean = false

    //region DOWN PAYMENT
    private var digiPay: MasterDigitalPayment? = null
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    private var lastBankAccountSelected: MasterCashBankAccount? = null
    //endregion

    // mode sedang melakukan pembayaran atau pembayaran uang muka
    enum class MODE { _PAYMENT, _DOWNPAYMENT, _INIT }

    private var mode: MODE = MODE._PAYMENT

    //region INTERFACE
    private var bankPaymentAmount = 0.0
    private var totalMustBePaid: Double = 0.0
    //endregion

    private var masterBankDigitalPayment: MasterCashBankAccount? = null
    var cashierInterface: CashierInterface? = null

    var cashBankAccountSelected = MutableLiveData(MasterCashBankAccount())
    val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    private val isEdcClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    private val isDigitalPaymentClicked = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)
    val isQrStatisSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)

    /**
     * Builds a four-column grid of digital payment choices; a click clears focus, checks the down
     * payment amount, clears the charge percentage and points the selected account at
     * masterBankDigitalPayment.
     */
    private fun initRecyclerDigitalPayment() {
        masterDigitalPaymentAdapter = DigitalPaymentAdapter(requireContext())
        val mSpanCount = 4
        val gridLayoutManager = GridLayoutManager(context, mSpanCount)
        val recyclerDigitalPayment =
            requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        recyclerDigitalPayment.adapter = masterDigitalPaymentAdapter
        recyclerDigitalPayment
            .layoutManager = GridLayoutManager(recyclerDigitalPayment.context, mSpanCount)
        recyclerDigitalPayment.addItemDecoration(DigitalPaymentItemDecoration())

        masterDigitalPaymentAdapter.setOnItemClickListener { obj: MasterDigitalPayment ->
            clearCustomViewFocus()

            if (isDownPaymentMode()) {
                // In down payment mode a zero cash down payment amount is rejected before any
                // selection state changes.
                if (cashDownPaymentAmount.safeValue == 0.0) {
                    util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                    return@setOnItemClickListener
                }
            }

            if (isDownPaymentMode())
                deselectDpTunai()

            requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")
            // The first argument is always 0.0, and the second is the current cash down payment
            // amount.
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            cashBankAccountSelected.value = masterBankDigitalPayment
            // Full payment refreshes the sale first and takes the amount from totalMustBePaid
            // inside the callback, so the QR uses the refreshed total; a down payment uses the
            // entered cash down payment amount at once.
            if (isPaymentMethodLunas()) {
                cashierInterface?.refreshSale {
                    bankPaymentAmount = totalMustBePaid
                    doDigitalPaymentThing(obj)
                }
            } else {
                bankPaymentAmount = cashDownPaymentAmount.safeValue
                doDigitalPaymentThing(obj)
            }
        }
    }

    /**
     * Records the chosen digital payment, marks the digital state as clicked, then either rejects
     * a zero total, runs the stock check or shows the QR.
     */
    internal fun doDigitalPaymentThing(digitalPayment: MasterDigitalPayment) {
        setDigitalPaymentToCashierFragment(digitalPayment)
        isDigitalPaymentClicked.value = Contants.Companion.COMMON_STATE._TRUE
        // A total of zero or less shows an alert instead of a QR; on dismiss the digital state
        // resets and the view scrolls to the top and clicks the first amount button so a new
        // amount can be picked.
        if (totalMustBePaid <= 0) {

            util.Alert(requireContext(), "Pembayaran Digital tidak boleh Rp 0", false) { d, _ ->

                d.dismiss()
                isDigitalPaymentClicked.value = Contants.Companion.COMMON_STATE._INIT
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0, 0)
                requireView().findViewById<LinearLayout>(R.id.amount1).performClick()
            }
        } else {
            cashierInterface?.sale?.BankAccountID = masterBankDigitalPayment?.RealAccountID
            val goposOptions: GoposOptions = GoposOptions().getOptions(requireContext())
            var isAllTransactionNotStock = true
            try {
                // Both down payment fields are force-unwrapped; if the sale or either field is
                // null the exception is swallowed and the flag stays true, so the stock check
                // still runs.
                isAllTransactionNotStock =
                    cashierInterface?.sale?.CashDownPayment!! + cashierInterface?.sale?.BankDownPayment!! == 0.0
            } catch (e: java.lang.Exception) {

            }
            // With the stock module on, StockMinus equal to 2 and no down payment already
            // recorded, stock is checked through the cashier interface before any QR is shown;
            // otherwise the QR opens directly.
            if (goposOptions.StockModule && goposOptions.StockMinus == 2 && isAllTransactionNotStock) {
                cashierInterface?.checkStok(
                    cashierInterface?.sale!!,
                    goposOptions,
                    digitalPayment,
                    masterBankDigitalPayment ?: MasterCashBankAccount()
                )
            } else {
                showQr(masterBankDigitalPayment, digitalPayment)
            }
        }
    }

    /**
     * Keeps the chosen payment both on the cashier interface and locally in digiPay.
     */
    private fun setDigitalPaymentToCashierFragment(digitalPayment: MasterDigitalPayment) {
        Log.d("log", "lognya : 112")
        cashierInterface?.digitalPayment = digitalPayment
        digiPay = digitalPayment
    }

    fun showQr(data: MasterCashBankAccount?, digitalPayment: MasterDigitalPayment) {
        // Returns silently when there is no sale or the fragment is detached.
        val sale = cashierInterface?.sale ?: return
        val currentContext = context ?: return
        // Only a positive amount opens the dialog; a zero or negative amount alerts in down
        // payment mode and does nothing otherwise.
        if (bankPaymentAmount > 0) {
            // A sale with no transaction ID gets one, plus the device number, before the QR is
            // made; a sale that already has one bumps RowVersion instead, so each repeat QR
            // attempt carries a new version.
            if (sale.RealTransactionID == 0) {
                sale.setRealTransactionIdForQR(currentContext)
                sale.DeviceNo = getGoposOptions().DeviceNo
            } else
                sale.RowVersion += 1

            // data is force-unwrapped, so callers must pass a non-null account; the nullable
            // masterBankDigitalPayment passed in doExecution would throw here when null.
            val qrCodeDialog = QRCodeDialog.newInstance(
                data!!.GopayServerKey,
                data.GopayClientKey,
                bankPaymentAmount,
                mode,
                sale,
                cashierInterface!!,
                this,
                digitalPayment
            )
            qrCodeDialog.show(requireActivity().supportFragmentManager, "SHOW_QR")
        } else if (isDownPaymentMode()) {
            util.Alert(context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
        }
    }

    private fun initRecyclerQRStatic() {
        qRStaticAdapter = QRStaticAdapter(requireContext())
        val mSpanCount = 4
        val gridLayoutManager = GridLayoutManager(context, mSpanCount)

        val recyclerQrStatic = requireView().findViewById<RecyclerView>(R.id.recyclerQrStatis)
        recyclerQrStatic.adapter = qRStaticAdapter
        recyclerQrStatic.layoutManager =
            GridLayoutManager(recyclerQrStatic.context, mSpanCount)
        recyclerQrStatic.addItemDecoration(DigitalPaymentItemDecoration())

        qRStaticAdapter.setOnItemClickListener { data ->
            clearCustomViewFocus()
            setPaymentToQrStatic(data)
        }
    }

    /**
     * Selecting a QR static account clears the charge percentage, resets the down payment split,
     * marks the QR static state and mode, and stores the account as both the current and the last
     * selection.
     */
    private fun setPaymentToQrStatic(data: MasterCashBankAccount) {

        requireView().findViewById<AutoCompleteTextView>(R.id.chargePercentage).setText("")

        if (isDownPaymentMode())
            deselectDpTunai()

        setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)

        qRStaticAdapter.setItemClicked(data)
        isQrStatisSelected.value = Contants.Companion.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_QR_STATIS

        // In down payment mode this records that a payment method was chosen.
        if (isDownPaymentMode())
            isDpPaymentMethodChoosed = true

        cashBankAccountSelected.value = data

        lastBankAccountSelected = data
    }

    /**
     * When QR static payment is off in the options, both the found and not-found layouts are
     * hidden whatever enable says.
     */
    private fun checkQrStaticStatus(enable: Boolean) {
        if (getGoposOptions().TipePembayaranQRStatis) {
            if (enable) {
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).visible()
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).gone()
            } else {
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).gone()
                requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).visible()
            }
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).gone()
        }
    }

    /**
     * Shows exactly one of the found and not-found transfer layouts.
     */
    private fun checkTransferStatus(enable: Boolean) {
        if (enable) {
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).visible()
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).visible()
        }
    }

    /**
     * Shows exactly one of the found and not-found EDC layouts.
     */
    private fun checkEDCStatus(enable: Boolean) {
        if (enable) {
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).visible()
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).gone()
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).visible()
        }
    }

    private fun initNotFoundQRStatic() {
        requireView().findViewById<TextView>(R.id.btnCreateQRStaticBankAccount)
            .setOnClickListener {
                ShowBankAccountDialog(
                    false,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
                )
            }
        requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            .setOnClickListener {
                // After a new QR static account is added, the found layout is shown.
                addNewBankAccountDialogFromNotFound(
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
                ) {
                    checkQrStaticStatus(true)
                }
            }
    }

    private fun initLayoutTransfer() {
        requireView().findViewById<Button>(R.id.btnChooseBankAccountTransfer)
            .setOnClickListener {
                clearCustomViewFocus()
                // Transfer marks the EDC state false; the EDC handlers below mark it true, and
                // both open the same bank account dialog in list mode.
                isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
                )
            }
        // The text field opens the same dialog as the button.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountTransfer)
            .setOnClickListener {
                clearCustomViewFocus()
                isEdcClicked.value = Contants.Companion.COMMON_STATE._FALSE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER
                )
            }
    }

    private fun initLayoutEDC() {
        requireView().findViewById<Button>(R.id.btnChooseBankAccountEDC).setOnClickListener {
            clearCustomViewFocus()
            isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            ShowBankAccountDialog(
                true,
                BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
            )
        }
        // The text field opens the same dialog as the button.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvBankAccountEDC)
            .setOnClickListener {
                clearCustomViewFocus()
                isEdcClicked.value = Contants.Companion.COMMON_STATE._TRUE
                setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
                ShowBankAccountDialog(
                    true,
                    BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
                )
            }
    }

}
