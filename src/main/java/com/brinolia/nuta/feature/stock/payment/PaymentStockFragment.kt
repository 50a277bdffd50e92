/*
 * Drives the payment screen for a stock purchase, where the buyer pays the total either in cash or
 * by card through an EDC terminal tied to a chosen bank account. The presenter is attached in
 * initInjection and pushes the amount due through setTotal, which resets the cash state and
 * repaints the screen through refreshPayment. Card fields and the bank-account dialog switch
 * paymentMode to EDC, and refreshKartuNilaiBayar turns the typed charge percentage into the card
 * amount. When Bayar is pressed, the chosen mode and amounts are handed to
 * stokInterface.savePayment, so stokInterface must be set through newInstance first.
 */
package com.brinolia.nuta.feature.stock.payment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toListCashPaymentRecommend
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.stock.StokInterface
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_payment_stock.view.*
import javax.inject.Inject

class PaymentStockFragment : BaseFragment(), PaymentStockInterface,
    BankAccountDialog.BankAccountDialogListener {


    override fun setMessage(message: String) {
    }
    override fun setTotal(value: Double) {
        // Work runs through activity?.runOnUiThread, so if the fragment has no activity the new
        // total is dropped. The cash selection and change are cleared before the amounts are
        // recomputed for the new value.
        activity?.runOnUiThread {
            totalMustBePaid = value
            selectedIndexCashPayment = -1 //tidak ada
            cashPaymentAmount = 0.0
            moneyChange = 0.0
            setupCashPayment(value)
            rootView.container.invalidate()
            price = value
            context?.let { rootView.tvPrice.text = value.toRp(it, true) }
            refreshPayment()
        }
    }

    override fun setError(message: String) {
        // Network and JSON-parse failures are matched by message text and shown as one generic
        // connection alert. Any other message is shown as it stands.
        if (message.contains("Failed to connect") ||
            message.contains("Unable to resolve") ||
            message.contains("Use JsonReader.setLenient(true)")) {
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    public enum class MODE {
        PAYMENT,
        DOWNPAYMENT
    }

    @Inject
    lateinit var presenter: PaymentStockPresenter
    companion object {
        /**
         * The default value of discountType for every new fragment.
         */
        var percentDiscount = "Percent Discount"
        /**
         * refreshPayment compares selectedIndexCashPayment against this index.
         */
        var indexCashCustom = 5
        fun newInstance( stokInterface: StokInterface): PaymentStockFragment {
            val frag = PaymentStockFragment()
            frag.stokInterface = stokInterface
            return frag
        }
    }

    lateinit var bankAccountDialog: BankAccountDialog
    var stokInterface:StokInterface? = null

    var mode = MODE.PAYMENT

    var cashBankAccountSelected: MasterCashBankAccount?= null

    var cashPaymentAmount:Double = 0.0
    var bankPaymentAmount:Double = 0.0
    var cashPaymentCampuranAmount:Double = 0.0
    /**
     * -1 means no cash button is selected and 0 means the exact-amount button amount1.
     * refreshPayment paints amount1 from this value.
     */
    var selectedIndexCashPayment = -1

    var totalMustBePaid: Double = 0.0
    var moneyChange: Double = 0.0
    var chargeAmount: Double = 0.0
    var price: Double = 0.0

    var sdk = Build.VERSION.SDK_INT
    var paymentMode = Contants.BAYAR_TUNAI
    var discountType = percentDiscount

    override fun initLayout(): Int {
        return R.layout.fragment_payment_stock
    }

    override fun initInjection(activity: BaseActivity) {
        // Injection must happen before attachView and listen, because presenter is lateinit.
        // destroy calls detachView to match attachView.
        getActivityComponent()?.inject(this);
        presenter.attachView(this);
        presenter.listen()
    }

    var mAllowTambahRekening = true
    var mAllowEditRekening = true
    var mAllowHapusRekening = true

    override fun initProperties(view: View) {
        rootView.btnKembali.setOnClickListener {
            stokInterface?.backPress()
        }
        rootView.actvRekening.setOnClickListener {
            viewKartuClick()
        }
        rootView.btnEditRekening.setOnClickListener {
            viewKartuClick()
        }
        rootView.tvMasukKeEDC.setOnClickListener {
            viewKartuClick()
        }
        rootView.ivCreditCardEDC.setOnClickListener { viewKartuClick() }
        // Picking the exact-amount button clears every card field and switches to cash. The cash
        // paid is set to exactly the total, so no change is due.
        rootView.amount1.setOnClickListener{
            rootView.actvChargeKartu.setText("")
            rootView.actvRekening.setText("")
            rootView.kartuNilaiBayarModular.setText(null)
            paymentMode = Contants.BAYAR_TUNAI
            selectedIndexCashPayment =0
            cashPaymentAmount = totalMustBePaid
            refreshPayment()
        }

        rootView.btnBayar.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)

                if (mode == MODE.PAYMENT ) {
                    // In card mode an account is required up front, so the later checks never see
                    // EDC with an empty account field.
                    if (paymentMode == Contants.BAYAR_EDC && rootView.actvRekening.text.toString().isEmpty()) {
                        util.Alert(context, "Rekening tidak boleh kosong. Silakan pilih Rekening terlebih dahulu.")

                        return
                    }
                    // Only cash and transfer carry an amount here. For EDC the value is 0.0 and
                    // the card amount travels as bankPaymentAmount instead.
                    val paymentTunaiTransfer = if (paymentMode == Contants.BAYAR_TUNAI) {
                        cashPaymentAmount
                    } else if (paymentMode == Contants.BAYAR_TRANSFER) {
                        cashPaymentCampuranAmount
                    } else 0.0


                    // With nothing paid in cash or transfer and a non-zero price, an empty account
                    // field means no payment option was chosen. An example is cash mode before
                    // amount1 is tapped.
                    if (paymentTunaiTransfer == 0.0 && price > 0) {
                        if (rootView.actvRekening.textToString().isNullOrEmpty()) {
                            context?.let {
                                it.buildAlertDialog(
                                    "Peringatan",
                                    "Pilih Opsi Pembayaran!",
                                    "OK",
                                    "")
                                    .show()
                            }
                            return
                        }
                    }
                    // Cash sends 0.0 as the bank amount. Every other mode sends bankPaymentAmount
                    // together with the computed charge and the selected account.
                    stokInterface?.savePayment(
                        paymentMode,
                        paymentTunaiTransfer,
                        if (paymentMode == Contants.BAYAR_TUNAI) 0.0
                        else bankPaymentAmount,
                        chargeAmount,
                        cashBankAccountSelected
                    )
                }
            }
        })
            rootView.actvChargeKartu.watch(rootView.actvChargeKartu.context, object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val s = editable.toString()
                    // The rule flag is cleared while this handler updates other fields and set
                    // again afterwards. Any text change seen while it is false skips this block.
                    if (actvChargeKartuRuleOnTextChanged.callOnTextChanged) {
                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = false
                        val charge = if (s.isNotEmpty()) {
                            util.FormattedStringToDouble(rootView.actvChargeKartu.context, s)
                        } else {
                            rootView.kartuNilaiBayarModular.setText("")
                            0.0
                        }
                        paymentMode = Contants.BAYAR_EDC
                        selectedIndexCashPayment = -1
                        // The text is read as a percentage of the total. For example, a total of
                        // 200000 with 2.5 gives a chargeAmount of 5000 and a bankPaymentAmount of
                        // 205000.
                        chargeAmount = totalMustBePaid * charge / 100
                        bankPaymentAmount = totalMustBePaid + chargeAmount

                        rootView.kartuNilaiBayarModular.setText(
                            getString(R.string.simbol_uang) +
                                    util.formatDecimalToPrice(
                                        rootView.kartuNilaiBayarModular.context,
                                        bankPaymentAmount
                                    )
                        )

                        actvChargeKartuRuleOnTextChanged.callOnTextChanged = true

                        refreshPayment()


                        if (rootView.actvChargeKartu.textToString().contains("987")) {
                            val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.recordException(Exception("Tes"))
                        }
                        if (rootView.actvChargeKartu.textToString().contains("654")) {
                            FirebaseCrashlytics.getInstance().recordException(RuntimeException("Test Crash")) // Report a non-fatal
                        }
                        if (rootView.actvChargeKartu.textToString().contains("321")) {
                            FirebaseCrashlytics.getInstance().recordException(ArithmeticException("/ by zero"))
                        }

                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }, false, false, true, actvChargeKartuRuleOnTextChanged)

    }

    override fun destroy() {
        presenter.detachView()
    }

    private var listCashPayment: ArrayList<CashPaymentRecommend> = ArrayList()
    /**
     * The recommendation list is rebuilt from each new total that setTotal receives.
     */
    fun setupCashPayment(value: Double) {
        listCashPayment = value.toListCashPaymentRecommend()
    }

    fun refreshPayment() {
        // The exact-amount label turns white only while amount1 is selected, to match its green
        // background. Otherwise it is black.
        rootView.lbl_amount1.setTextColor(if (selectedIndexCashPayment == 0)  ContextCompat.getColor(rootView.lbl_amount1.context ,R.color.white) else Color.BLACK)
        cashPaymentAmount = if (selectedIndexCashPayment == indexCashCustom) {
            cashPaymentAmount
        } else {
            cashPaymentAmount
        }
        rootView.btnEditRekening.setBackground(getDrawableById(R.drawable.button_right_corner_radius_white))
        // On API 16 and above the view's setBackground is used, and older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.amount1.setBackground(getDrawableById(if (selectedIndexCashPayment == 0) R.drawable.rounded_full_green else R.drawable.round_border_grey))
        } else {
            rootView.amount1.setBackgroundDrawable( getDrawableById(if(selectedIndexCashPayment == 0) R.drawable.rounded_full_green else R.drawable.round_border_grey))
        }
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.btnEditRekening.setBackground(getDrawableById(R.drawable.button_right_corner_radius_white))
        } else if (paymentMode == Contants.BAYAR_EDC) {
            rootView.btnEditRekening.setBackground( getDrawableById(R.drawable.button_right_corner_radius_white))
        }
        if (Build.VERSION.SDK_INT < 16) {
            // The card icon shows its "on" image only while paymentMode is EDC.
            rootView.ivCreditCardEDC.setBackgroundDrawable(getDrawableById(if(paymentMode == Contants.BAYAR_EDC) R.drawable.card_credit_on_kedua else R.drawable.card_credit_off_kedua))
        } else {
            rootView.ivCreditCardEDC.setBackground(getDrawableById(if(paymentMode == Contants.BAYAR_EDC) R.drawable.card_credit_on_kedua else R.drawable.card_credit_off_kedua))
        }
        if (stokInterface?.getPurchase() != null) {
            // Switch the down-payment text rules off and back on
            dpKartuRuleTextChanged.callOnTextChanged = false
            dpTunaiRuleTextChanged.callOnTextChanged = false
            dpKartuRuleTextChanged.callOnTextChanged = true
            dpTunaiRuleTextChanged.callOnTextChanged = true
        }
        // The card amount is recomputed last, after the mode flags above are final.
        refreshKartuNilaiBayar()
    }

    private fun getDrawableById(id: Int): Drawable? {
        // Below API 21 the resources lookup is used directly. From API 21 on, ContextCompat is
        // used with requireContext, which throws if the fragment is not attached.
        return if (Build.VERSION.SDK_INT < 21) resources.getDrawable(id) else ContextCompat.getDrawable(requireContext(), id)
    }
    var dpKartuRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    var dpTunaiRuleTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    var actvChargeKartuRuleOnTextChanged : RuleOnTextChanged = RuleOnTextChanged()
    fun refreshKartuNilaiBayar() {
        if (paymentMode == Contants.BAYAR_EDC) {
            // An empty charge field counts as 0%, so the card amount then equals the total.
            val charge = if (rootView.actvChargeKartu.text.toString().length > 0) {
                util.FormattedStringToDouble(rootView.actvChargeKartu.context, rootView.actvChargeKartu.text.toString())
            } else {
                0.0
            }
            // The formula is the same as in the charge-field watcher. Running it again here keeps
            // the card amount in step when the total changes while EDC is selected.
            chargeAmount = charge * totalMustBePaid / 100
            bankPaymentAmount = totalMustBePaid + chargeAmount

            rootView.kartuNilaiBayarModular.setText(getString(R.string.simbol_uang) + util.formatDecimalToPrice(rootView.kartuNilaiBayarModular.context, bankPaymentAmount))
        }
    }

    /**
     * Resets the screen to cash with the exact-amount button selected and clears all card fields.
     */
    fun clearData() {
        rootView.actvRekening.setText("")
        rootView.actvChargeKartu.setText("")
        rootView.kartuNilaiBayarModular.setText(null)
        paymentMode = Contants.BAYAR_TUNAI
        selectedIndexCashPayment = 0
        refreshPayment()
    }

    private fun viewKartuClick() {
        // The keyboard is hidden and the mode is switched to EDC before the dialog opens, so that
        // a selected account is written into actvRekening.
        util.hideKeyboardFrom(context, view)
        selectedIndexCashPayment = -1
        paymentMode = Contants.BAYAR_EDC
        refreshPayment()
        if (view == rootView.btnEditRekening) {
            ShowBankAccountDialog(true)

        } else {
            ShowBankAccountDialog(true)
        }

    }

    private fun ShowBankAccountDialog(modelist: Boolean) {
        // The dialog opens in ADD mode with the current selection preloaded, and this fragment is
        // its listener. Its result comes back through UpdateBankAccountSelected.
        bankAccountDialog = BankAccountDialog(
            cashBankAccountSelected,
            BankAccountDialog.mode_save.ADD,
            0f,
            0f,
            this,
            true,
            false
        )
        // The shared payment type is set to _ELSE before each display, because paymentTypeLunas
        // lives on the dialog's companion rather than on this instance.
        BankAccountDialog.paymentTypeLunas.setValue(BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._ELSE)
        bankAccountDialog.startModeList = modelist

        // activity!! throws if the fragment is detached when a card control is tapped.
        val fm: FragmentManager = activity!!.supportFragmentManager
        // The add, edit and delete permissions come from the mAllow flags of this fragment, which
        // all default to true.
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.mIsAllowEdit = mAllowEditRekening
        bankAccountDialog.mIsAllowDelete = mAllowHapusRekening
        bankAccountDialog.show(fm, "EDIT")
    }

    override fun UpdateBankAccountSelected(mi: MasterCashBankAccount?, needCloseDialog: Boolean) {
        // The account is stored in every mode, but it is only shown when paymentMode is EDC. In
        // cash mode the field is cleared, so the Bayar checks treat it as empty.
        cashBankAccountSelected = mi!!
        if (paymentMode == Contants.BAYAR_EDC) {
                rootView.actvRekening.setText(cashBankAccountSelected.toString())
        } else {
            rootView.actvRekening.setText("")
        }
        if (needCloseDialog) CloseBankAccountDialog()
    }

    override fun cekdeleteBankAccount(accountid: Int) {
    }

    fun CloseBankAccountDialog() {
        // Exceptions are swallowed, which also covers calls made before bankAccountDialog has ever
        // been assigned.
        try {
            bankAccountDialog.dismiss()
        } catch (e: Exception) {
        }
    }

    override fun refreshDiskon() {

    }


}
