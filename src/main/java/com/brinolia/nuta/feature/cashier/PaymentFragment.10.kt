package com.brinolia.nuta.feature.cashier

import android.graphics.Color
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toListCashPaymentRecommend
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper

import java.util.ArrayList

class PaymentFragment : BaseFragment(), BankAccountDialog.BankAccountDialogListener, PaymentInterface,
    IUpdateListener, QRCodeDialog.QRCodeDialogListener {

    private var mAllowTambahRekening = false
    private var mAllowEditRekening = false
    var mAllowDiskon = false
    private var mAllowKetikDIskon = false

    var cashierInterface: CashierInterface? = null
    lateinit var eskalasiDialog: EskalasiDialog
    private var isEdcEnable: Boolean = false
    private var isTransferEnable: Boolean = false
    private var isQrStaticEnable: Boolean = false

    private var allowZeroPayment = false // when set, the selected cash payment amount becomes zero
    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()
    private var totalMustBePaid: Double = 0.0
    private var cashPaymentAmount: Double = 0.0
    private var selectedIndexCashPayment: Int = -1

    @Suppress("ComplexMethod")
    fun setupCashPayment(value: Double) {
        listCashPayment = value.toListCashPaymentRecommend()

        // Only a list of exactly four recommendations updates the three quick-amount buttons; any
        // other size leaves their visibility and labels from the previous call.
        if (listCashPayment.size == 4) {

            // A negative recommended payment hides its button with invisible rather than gone, so
            // the remaining buttons keep their layout positions. Entry 0 feeds amount2, entry 1
            // amount3 and entry 2 amount4; entry 3 is not shown here.
            if (listCashPayment[0].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount2).invisible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount2).visible()
                // The label takes its formatting context from the previous button's label; any
                // view of the same screen gives the same context.
                requireView().findViewById<TextView>(R.id.lbl_amount2).text =
                    listCashPayment[0].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount1).context)
            }

            if (listCashPayment[1].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount3).invisible()
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount3).visible()
                requireView().findViewById<TextView>(R.id.lbl_amount3).text =
                    listCashPayment[1].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount2).context)
            }

            if (listCashPayment[2].payment!! < 0) {
                requireView().findViewById<LinearLayout>(R.id.amount4).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.amount4).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.lbl_amount4).text =
                    listCashPayment[2].payment!!.toRp(requireView().findViewById<TextView>(R.id.lbl_amount3).context)
            }
        }

        // Only full payment (Lunas) shows the discount row and recomputes the selected cash
        // amount. Otherwise the cash block and the print-order button are hidden and the
        // down-payment block is shown.
        if (isPaymentMethodLunas()) {
            requireView().findViewById<View>(R.id.llDiscount).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.linearBayarDp).gone()

            refreshSelectedCashPayment()
        } else {

            requireView().findViewById<View>(R.id.linearBayarTunai).gone()
            requireView().findViewById<View>(R.id.linearBayarDp).visible()
            requireView().findViewById<Button>(R.id.btnCetakPesanan).visibility = View.GONE
        }
    }

    private fun refreshSelectedCashPayment() {
        // The index is read as a selector: 0 means the full amount due, 5 means a custom amount
        // kept as is, and 1 to 4 map to listCashPayment[index - 1]. The initial -1 or any index
        // past the list throws inside runCatching, so cashPaymentAmount is left unchanged rather
        // than reset.
        runCatching {
            when (selectedIndexCashPayment) {
                0 -> totalMustBePaid
                5 -> cashPaymentAmount
                else -> listCashPayment[selectedIndexCashPayment - 1].payment
            }
        }.onSuccess { payment ->
            cashPaymentAmount = if (allowZeroPayment) 0.0 else payment!!
        }
    }

    @Suppress("ComplexMethod")
    fun setPaymentVisibility() {
        cekSettingPrinter()

        // The sale's RealTransactionID is captured once, before the focus listeners are attached,
        // so the escalation dialog uses the id current at setup time; without a cashier interface
        // or sale it stays 0.
        var transactionID = 0
        cashierInterface?.let { mCashierInterface ->
            mCashierInterface.sale?.let { sale ->
                transactionID = sale.RealTransactionID
            }
        }

        // The typing permission is refreshed before the listeners read it, so focusing a discount
        // field checks the current user's AllowKetikDiskon.
        renderTypeDiscountFinalView()
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount).setOnFocusChangeListener { _, focus ->
            if (focus && !mAllowDiskon && !mAllowKetikDIskon) {
                eskalasiDialog = EskalasiDialog(
                    transactionID,
                    PaymentVisibilityDiscountListener(this),
                    "Tambah Diskon"
                )
                eskalasiDialog.show(
                    "TambahDiskon",
                    requireActivity().supportFragmentManager
                )
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setOnFocusChangeListener { _, focus ->
            if (focus && !mAllowDiskon && !mAllowKetikDIskon) {
                eskalasiDialog = EskalasiDialog(
                    transactionID,
                    PaymentVisibilityDiscountPercentListener(this),
                    "Tambah Diskon"
                )
                eskalasiDialog.show(
                    "TambahDiskon",
                    requireActivity().supportFragmentManager
                )
            }
        }

        // One permission drives all three create-bank-account buttons, so transfer, EDC and static
        // QR always match in enabled state and visibility.
        val bankAccountVisibility = mAllowTambahRekening

        val btnCreateTransferBankAccount = requireView().findViewById<TextView>(R.id.btnCreateTransferBankAccount)
        btnCreateTransferBankAccount.isEnabled = bankAccountVisibility
        btnCreateTransferBankAccount.visibleIf(bankAccountVisibility)

        val btnCreateEDCBankAccount = requireView().findViewById<TextView>(R.id.btnCreateEDCBankAccount)
        btnCreateEDCBankAccount.isEnabled = bankAccountVisibility
        btnCreateEDCBankAccount.visibleIf(bankAccountVisibility)

        val btnCreateQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnCreateQRStaticBankAccount)
        btnCreateQRStaticBankAccount.isEnabled = bankAccountVisibility
        btnCreateQRStaticBankAccount.visibleIf(bankAccountVisibility)

        // Each add button is paired with a separator view, and both are shown or hidden together
        // so no stray divider remains.
        if (mAllowEditRekening) {
            val btnAddEDCBankAccount = requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount)
            btnAddEDCBankAccount.isEnabled = true
            btnAddEDCBankAccount.visible()
            requireView().findViewById<View>(R.id.view3).visible()
            val btnAddTransferBankAccount = requireView().findViewById<TextView>(R.id.btnAddTransferBankAccount)
            btnAddTransferBankAccount.isEnabled = true
            btnAddTransferBankAccount.visible()
            requireView().findViewById<View>(R.id.view6).visible()
            val btnAddQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            btnAddQRStaticBankAccount.isEnabled = true
            btnAddQRStaticBankAccount.visible()
            requireView().findViewById<View>(R.id.view5).visible()
        } else {
            val btnAddEDCBankAccount = requireView().findViewById<TextView>(R.id.btnAddEDCBankAccount)
            btnAddEDCBankAccount.isEnabled = false
            btnAddEDCBankAccount.gone()
            requireView().findViewById<View>(R.id.view3).gone()
            val btnAddTransferBankAccount = requireView().findViewById<TextView>(R.id.btnAddTransferBankAccount)
            btnAddTransferBankAccount.isEnabled = false
            btnAddTransferBankAccount.gone()
            requireView().findViewById<View>(R.id.view6).gone()
            val btnAddQRStaticBankAccount = requireView().findViewById<TextView>(R.id.btnAddQRStaticBankAccount)
            btnAddQRStaticBankAccount.isEnabled = false
            btnAddQRStaticBankAccount.gone()
            requireView().findViewById<View>(R.id.view5).gone()
        }

        // The cash section is only reconsidered for full payment; in down-payment mode it stays
        // hidden as setupCashPayment left it.
        if (isPaymentMethodLunas()) {
            requireView().findViewById<View>(R.id.linearBayarTunai).visibleIf(goposOptions.TipePembayaranTunai)
        }
        requireView().findViewById<View>(R.id.layoutDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        requireView().findViewById<View>(R.id.dividerDigitalPayment).visibleIf(goposOptions.TipePembayaranDompetDigital)
        // Only one of the found or not-found layouts is updated, depending on whether a configured
        // account exists; the other keeps whatever visibility it already had.
        if(isEdcEnable){
            requireView().findViewById<View>(R.id.layoutPaymentEDCFound).visibleIf(goposOptions.TipePembayaranEDC)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentEDCNotFound).visibleIf(goposOptions.TipePembayaranEDC)
        }
        requireView().findViewById<View>(R.id.dividerEdc).visibleIf(goposOptions.TipePembayaranEDC)
        if(isTransferEnable){
            requireView().findViewById<View>(R.id.layoutPaymentTransferFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentTransferNotFound).visibleIf(goposOptions.TipePembayaranTransfer)
        }
        requireView().findViewById<View>(R.id.dividerTransfer).visibleIf(goposOptions.TipePembayaranTransfer)
        if(isQrStaticEnable){
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }else{
            requireView().findViewById<View>(R.id.layoutPaymentQRStaticNotFound).visibleIf(goposOptions.TipePembayaranQRStatis)
        }
    }

    @Suppress("ComplexMethod")
    fun renderTypeDiscountFinalView() {
        // Returns early when not resumed because it needs requireContext and requireView, which
        // throw if the fragment is detached or has no view.
        if (!isResumed) return
        // Without a logged-in user the previous mAllowKetikDIskon value is kept.
        LoginHelper.getInstance().user?.let { mUser ->
            this@PaymentFragment.mAllowKetikDIskon =
                mUser.AllowKetikDiskon == 1
        }

        // AccessPermission 0 means typing a discount depends on the user's permission; any other
        // value enables all discount controls.
        if (GoposOptions().getOptions(requireContext()).AccessPermission == 0) {
            // Without permission the final discount is drawn struck through and grey, and the Rp
            // and percent switches are disabled.
            if (!mAllowKetikDIskon) {
                requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.drawable.style_text_strikethrough)
                requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
                requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))

                requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
                requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
            }

            // Runs whatever the permission, so switches disabled above are set again from
            // mAllowKetikDIskon, which leaves them false in that case.
            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = mAllowKetikDIskon
            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = mAllowKetikDIskon
            rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = mAllowKetikDIskon
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = mAllowKetikDIskon

        } else {
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setBackgroundResource(R.color.transparent)
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#000000"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#000000"))

            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = true
            rootView.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = true
            rootView.findViewById<TextView>(R.id.swDiskonRp).isEnabled = true
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = true
        }
    }

}
