package com.brinolia.nuta.feature.cashierphone

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toListCashPaymentRecommend
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentAdapter
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentPhoneItemDecoration
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

/**
 * Phone cashier payment screen. It switches between full payment and down payment layouts and
 * keeps the chosen cash, bank and digital wallet amounts.
 */
class PaymentPhoneFragment : BaseFragment(), PaymentInterface, IUpdateListener, BankAccountDialog.BankAccountDialogListener, QRCodeDialog.QRCodeDialogListener {
    companion object {
        /**
         * Selection index for the typed cash amount. It sits in the companion object, so every
         * instance of this fragment shares one value.
         */
        private var indexCashCustom = 4
    }

    private lateinit var masterDigitalPaymentAdapter: DigitalPaymentAdapter
    private var cashierInterface: CashierPhoneInterface? = null
    private var dataUpdateEvent: DataUpdateEvent? = null

    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    private var mode = MODE._PAYMENT

    private var allowZeroPayment: Boolean = false

    internal var totalMustBePaid: Double = 0.0

    private var listCashPayment = ArrayList<CashPaymentRecommend>()
    private var cashBankAccountSelected = MutableLiveData<MasterCashBankAccount?>(MasterCashBankAccount())
    private var mAllowKetikDiskon: Boolean = false
    private var mAllowTambahRekening: Boolean = false
    private var mAllowEditRekening: Boolean = false

    private var isEdcEnable = false
    private var isTransferEnable = false
    private var isQrStaticEnable = false
    private var bankDigitalPayment: MasterCashBankAccount? = null
    private var digipay: MasterDigitalPayment? = null
    private var selectedIndexCashPayment: Int = -1
    private var cashPaymentAmount = 0.0
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    private var bankPaymentAmount = 0.0
    private var isShowQrCode = false

    /**
     * Rebuilds the cash suggestion buttons from the amount due, then lays out the screen for the
     * current mode.
     */
    fun setupCashPayment(value: Double) {
        listCashPayment = value.toListCashPaymentRecommend()
        // Suggestion buttons are only relabelled when exactly four recommendations come back.
        // Otherwise the labels keep their previous text.
        if (listCashPayment.size == 4) {
            // A negative recommendation means there is no suggestion for that slot. The slot is
            // made invisible rather than gone, so the row keeps its spacing.
            if (listCashPayment[0].payment < 0) {
                rootView.findViewById<LinearLayout>(R.id.amount2).invisible()
            } else {
                rootView.findViewById<LinearLayout>(R.id.amount2).visible()
                rootView.findViewById<TextView>(R.id.lbl_amount2).text = listCashPayment[0].payment.toRp(rootView.findViewById<TextView>(R.id.lbl_amount1).context)
            }
            if (listCashPayment[1].payment < 0) {
                rootView.findViewById<LinearLayout>(R.id.amount3).invisible()
            } else {
                rootView.findViewById<LinearLayout>(R.id.amount3).visible()
                rootView.findViewById<TextView>(R.id.lbl_amount3).text = listCashPayment[1].payment.toRp(rootView.findViewById<TextView>(R.id.lbl_amount2).context)
            }
        }

        when (mode) {
            MODE._DOWNPAYMENT -> {
                rootView.findViewById<TextView>(R.id.tvTunaiTitle).text = "Uang Muka"
                rootView.findViewById<LinearLayout>(R.id.paymentFirstRow).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.btnTunaiDpLayout).visible()
                rootView.findViewById<LinearLayout>(R.id.paymentAmountSecondRow).gone()
                rootView.findViewById<Button>(R.id.btnCetakPesanan).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.downPaymentRow).visibility = View.VISIBLE
            }
            MODE._PAYMENT -> {
                // In full payment mode, the stored cash amount is recalculated first, so it
                // matches the new recommendations.
                refreshSelectedCashPayment()
                rootView.findViewById<TextView>(R.id.tvTunaiTitle).text = "Tunai"
                rootView.findViewById<LinearLayout>(R.id.paymentFirstRow).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.paymentAmountSecondRow).visible()
                rootView.findViewById<LinearLayout>(R.id.btnTunaiDpLayout).gone()
                rootView.findViewById<ConstraintLayout>(R.id.downPaymentRow).visibility = View.GONE
            }
            // Init mode leaves every view as it is.
            MODE._INIT -> {

            }
        }
    }

    // Index 0 is the exact total, indexCashCustom the typed amount, the others map to the recommendations
    private fun refreshSelectedCashPayment() {
        // runCatching absorbs an out-of-range index. For example, -1 (nothing selected) reads
        // listCashPayment[-2], which throws, so cashPaymentAmount keeps its previous value.
        runCatching {
            when (selectedIndexCashPayment) {
                0 -> totalMustBePaid
                indexCashCustom -> cashPaymentAmount
                else -> listCashPayment[selectedIndexCashPayment - 1].payment
            }
        }.onSuccess { newCashPayment ->
            cashPaymentAmount = if (allowZeroPayment) 0.0 else newCashPayment
        }
    }

    /**
     * Applies permission and payment type settings to the payment views.
     */
    private fun setPaymentVisibility() {
        requireView().findViewById<ImageView>(R.id.ivDisableDiscount2)?.visibleIf(!mAllowKetikDiskon)
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = mAllowKetikDiskon
        rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = mAllowKetikDiskon
        rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = mAllowKetikDiskon
        rootView.findViewById<TextView>(R.id.swDiskonPersen).isEnabled = mAllowKetikDiskon

        requireView().findViewById<TextView>(R.id.btnCreateEdcAcount).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }
        requireView().findViewById<TextView>(R.id.btnCreateQrAcc).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }
        requireView().findViewById<TextView>(R.id.btnCreateTransferAcc).apply {
            isEnabled = mAllowTambahRekening
            visibleIf(mAllowTambahRekening)
        }

        // The add-account buttons and their divider views (view4, view7, view8) are shown or
        // hidden together.
        if (mAllowEditRekening) {
            requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view4).apply {
                visible()
            }
            requireView().findViewById<TextView>(R.id.btnAddQrStatic).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view7).apply {
                visible()
            }
            requireView().findViewById<TextView>(R.id.btnAddTransferAcc).apply {
                isEnabled = true
                visible()
            }
            requireView().findViewById<View>(R.id.view8).apply {
                visible()
            }
        } else {
            requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view4).apply {
                gone()
            }
            requireView().findViewById<TextView>(R.id.btnAddQrStatic).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view7).apply {
                gone()
            }
            requireView().findViewById<TextView>(R.id.btnAddTransferAcc).apply {
                isEnabled = false
                gone()
            }
            requireView().findViewById<View>(R.id.view8).apply {
                gone()
            }
        }

        cekSettingPrinter()

        // The cash block's visibility is only set when the payment method is full payment. In any
        // other case it keeps its current state.
        if (isPaymentMethodLunas()){
            requireView().findViewById<LinearLayout>(R.id.linearBayarTunai).visibleIf(goposOptions.TipePembayaranTunai)
        }
        requireView().findViewById<View>(R.id.layoutDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        // Each method has a normal layout and a "not found" layout. Only the one matching the
        // enable flag has its visibility set; the other is left untouched.
        if (isEdcEnable) {
            requireView().findViewById<View>(R.id.layoutEdc).visibleIf(goposOptions.TipePembayaranEDC)
        } else {
            requireView().findViewById<View>(R.id.layoutEdcNotFound).visibleIf(goposOptions.TipePembayaranEDC)
        }

        if (isTransferEnable) {
            requireView().findViewById<View>(R.id.layoutTransfer).visibleIf(goposOptions.TipePembayaranTransfer)
        } else {
            requireView().findViewById<View>(R.id.layoutTransferNotFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }

        if (isQrStaticEnable) {
            requireView().findViewById<View>(R.id.layoutQr).visibleIf(goposOptions.TipePembayaranQRStatis)
        } else {
            requireView().findViewById<View>(R.id.layoutQrNotFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }
    }

    /**
     * The update receiver is unregistered on every pause. The QR flag is cleared so the QR code is
     * not treated as still showing.
     */
    override fun onPause() {
        super.onPause()
        context?.unregisterReceiver(dataUpdateEvent)
        isShowQrCode = false
    }

    private fun initRecyclerDigitalPayment() {
        val context = context!!
        masterDigitalPaymentAdapter = DigitalPaymentAdapter(context)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        recyclerView.adapter = masterDigitalPaymentAdapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3) // Menampilkan item dalam 3 kolom
        recyclerView.addItemDecoration(DigitalPaymentPhoneItemDecoration())

        // Tapping a wallet pays the down payment amount in down payment mode. In full payment mode
        // it refreshes the sale first.
        masterDigitalPaymentAdapter.setOnItemClickListener { digitalPayment ->
            if (isDownPaymentMode()) {
                // A down payment by digital wallet must be above zero. A zero amount stops here
                // with an alert and changes no state.
                if (cashDownPaymentAmount.safeValue == 0.0) {
                    util.Alert(this@PaymentPhoneFragment.context, "Pembayaran uang muka dengan dompet digital tidak boleh 0!")
                    return@setOnItemClickListener
                }
            }

            if (isDownPaymentMode()) {
                deselectCashDpSelected()
            }
            // The card charge is cleared and the sale's down payment is reset to 0 cash, with the
            // current down payment amount kept. The wallet's bank account is then selected, before
            // the payment runs.
            requireView().findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
            setSaleDownPaymentAmount(0.0, cashDownPaymentAmount.safeValue)
            cashBankAccountSelected.value = bankDigitalPayment
            digipay = digitalPayment
            if (isDownPaymentMode()) {
                // In down payment mode, the bank payment amount is the whole down payment, and the
                // payment runs at once.
                bankPaymentAmount = cashDownPaymentAmount.safeValue
                doDigiPayThing(digitalPayment)
            } else {

                // In full payment mode, the wallet payment waits until the sale has been
                // refreshed. If there is no cashier interface, nothing happens.
                getCashierInterface()?.refreshSale {
                    doDigiPayThing(digitalPayment)
                }
            }
        }
    }

}
