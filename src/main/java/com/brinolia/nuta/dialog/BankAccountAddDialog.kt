/*
 * Reads the three text fields and the three method boxes on save, checks them in order and hands
 * them to BankAccountPresenter, which answers through the BankAccountInterface methods. The
 * presenter is attached in initInjection and detached in destroy. onItemAdded passes the same
 * account object the presenter was given to the save listener.
 */
package com.brinolia.nuta.dialog

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.util

/**
 * Form that adds one bank account from the payment screen when no account of the chosen payment
 * type exists yet. The payment type presets the method boxes; after a successful save the new
 * account goes to the listener set with setOnSaveSuccessListener.
 */
class BankAccountAddDialog(
    private val mContext: Context,
    private val paymentTypeLunas: BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS
) : BaseDialogFragment(), BankAccountInterface {

    private val presenter = BankAccountPresenter(mContext, RxBus)
    /**
     * One object serves every save attempt from this form and is the one handed to the listener,
     * so the listener sees whatever the presenter set on it.
     */
    private val account = MasterCashBankAccount()
    private var onSaveSuccess: ((MasterCashBankAccount) -> Unit)? = null

    fun setOnSaveSuccessListener(listener: (MasterCashBankAccount) -> Unit) {
        onSaveSuccess = listener
    }

    override fun initLayout(): Int = R.layout.dialog_bank_account_add

    override fun initInjection(activity: BaseActivity) {
        presenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Set before the presenter ever sees the account, so every account saved from this form
        // carries type 2.
        account.AccountType = 2
        // Transfer is ticked for both _TRANSFER and _TIPE_PENJUALAN_OJOL. Each box gets an
        // explicit boolean, so any other type leaves all three unchecked, and save refuses until
        // the user ticks one.
        view.findViewById<CheckBox>(R.id.cbTransfer).isChecked =
            paymentTypeLunas == BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TRANSFER ||
                    paymentTypeLunas == BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._TIPE_PENJUALAN_OJOL
        view.findViewById<CheckBox>(R.id.cbEdc).isChecked = paymentTypeLunas == BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._EDC
        view.findViewById<CheckBox>(R.id.cbQrStatis).isChecked = paymentTypeLunas == BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS._QR_STATIC
        view.findViewById<ImageView>(R.id.btn_close_rekening).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnSaveItem).setOnClickListener { save(view) }
    }

    private fun save(view: View) {
        // Trimmed, so a field of only spaces counts as empty.
        val bankName = view.findViewById<AutoCompleteTextView>(R.id.actvBankName).text.toString().trim()
        val number = view.findViewById<AutoCompleteTextView>(R.id.actvNomorRekening).text.toString().trim()
        val holder = view.findViewById<AutoCompleteTextView>(R.id.actvRekeningAtasNama).text.toString().trim()
        val edc = view.findViewById<CheckBox>(R.id.cbEdc).isChecked
        val transfer = view.findViewById<CheckBox>(R.id.cbTransfer).isChecked
        val qr = view.findViewById<CheckBox>(R.id.cbQrStatis).isChecked
        val noMethod = !edc && !transfer && !qr
        // The method error is shown or hidden on every tap, before the text checks, so it can show
        // together with a missing-field alert.
        view.findViewById<TextView>(R.id.txtErrorMetodePembayaran).visibleIf(noMethod)
        // Only the first failing field is alerted, in the order bank name, number, holder. With
        // all three filled but no method, nothing is saved and only the inline error shows.
        when {
            bankName.isEmpty() -> setError("Nama bank tidak boleh kosong")
            number.isEmpty() -> setError("No rekening tidak boleh kosong")
            holder.isEmpty() -> setError("Atas nama rekening tidak boleh kosong")
            noMethod -> Unit
            else -> presenter.saveBankAccount(mContext, account, bankName, number, holder, edc, transfer, qr, false)
        }
    }

    override fun onItemAdded() {
        onSaveSuccess?.invoke(account)
    }

    /**
     * Shows the alert and returns false, so a presenter check can use this call as its failing
     * result.
     */
    override fun setErrorBoolean(message: String): Boolean {
        setError(message)
        return false
    }

    /**
     * Presenter messages other than errors are not shown by this dialog.
     */
    override fun setMessage(message: String) {}

    override fun setError(message: String) {
        util.Alert(mContext, message, false)
    }

    override fun destroy() {
        presenter.detachView()
    }
}
