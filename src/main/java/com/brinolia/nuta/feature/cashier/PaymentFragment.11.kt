package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.BankAccountDialog.Companion.PAYMENT_TYPE_LUNAS
import com.brinolia.nuta.dialog.BankAccountDialog.mode_save
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashierphone.MoneyLess
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class PaymentFragment : BaseFragment(), PaymentInterface
    , IUpdateListener
    , BankAccountDialog.BankAccountDialogListener
    , QRCodeDialog.QRCodeDialogListener {

    private var moneyChange: Double = 0.0
    var cashPaymentAmount: Double = 0.0
    var bankPaymentAmount : Double = 0.0
    private val cashDownPaymentAmount = MutableLiveData(0.0)
    private var totalMustBePaid: Double = 0.0

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    var cashierInterface: CashierInterface? = null
    private var isFromOjekOnlineMethod : Boolean = false

    private var dataUpdateEvent: DataUpdateEvent? = null
    private var isShowQrCode = false
    private var mode: MODE = MODE._PAYMENT

    var mAllowDiskon = false
    var mAllowTambahRekening = false
    var mAllowEditRekening = false
    var mAllowHapusRekening = false
    var mAllowSimpanOrder = false
    var mAllowKetikDIskon = false

    private var lastSelectedAccountAtformEdc: String = ""
    private var lastSelectedAccountAtformTF: String = ""

    private var moneyLess: Double = 0.0

    var cashBankAccountSelected: MutableLiveData<MasterCashBankAccount> = MutableLiveData(
        MasterCashBankAccount()
    )
    private var selectedIndexCashPayment: Int = -1

    private val moneyLessLiveData: MutableLiveData<MoneyLess> = MutableLiveData(MoneyLess(Contants.Companion.COMMON_STATE._INIT, 0.0))
    var accessPermission = AccessPermission()

    // pembayaran tunai dan pembayaran dengan payment lain
    private var paymentMode: Int = 1
    private val isTunaiSelected = MutableLiveData(Contants.Companion.COMMON_STATE._INIT)

    fun tambahDiskon(
        name: String?,
        password: String?,
        nominalNilaiDisc: String?,
        persen: String?,
        note: String?
    ) {
        // Nothing happens when there is no context or no current sale. Any null argument throws
        // because of the forced non-null conversions.
        context?.let { ctx ->
            cashierInterface?.sale?.let { sale ->
                eskalsiUserPresenter.saveAccessPermission(
                    context = ctx,
                    accessPermission = accessPermission,
                    mNamaUser = name!!,
                    mPassword = password!!,
                    mNilaiDiskonRupiah = nominalNilaiDisc!!,
                    mNilaiDiskonPersen = persen!!,
                    mKeteranganDiskon = note!!,
                    mRealTransactionID = sale.RealTransactionID,
                    mDeviceNo = sale.DeviceNo
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // A new receiver is created on every resume. onPause unregisters this same instance,
            // so the two calls must stay paired.
            dataUpdateEvent = DataUpdateEvent(this)
            val intent = IntentFilter()
            intent.addAction(util.ROOT_PACKAGE + ".gopaynotification")
            intent.addAction(util.ROOT_PACKAGE + ".mastercashbankaccount")

            // The overload that takes a receiver-export flag exists only from API 33. With the
            // flag, the gopay and bank-account broadcasts are not received from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(
                    dataUpdateEvent,
                    intent,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                it.registerReceiver(
                    dataUpdateEvent,
                    intent
                )
            }

            val user: User? = LoginHelper.getInstance().user
            user?.let {
                // This only ever sets the flag to true. A user without the permission does not
                // clear a value set earlier.
                if (it.AllowKetikDiskon == 1) mAllowDiskon = true
            }

        }
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            // This expects the registration made in onResume. If the fragment pauses without
            // having resumed, there is no receiver to unregister.
            it.unregisterReceiver(dataUpdateEvent)
        }
        // The QR flag is cleared on pause, so a QR display is not assumed to still be showing
        // after the fragment returns.
        isShowQrCode = false
    }

    override fun destroy() {
        paymentPresenter.detachView()
    }

    override fun setError(message: String) {
        when{
            // These substring matches cover network failures and malformed JSON responses. All of
            // them show the offline-connection message instead of the raw text.
            message.contains("Failed to connect")
                    || message.contains("Unable to resolve")
                    || message.contains("Use JsonReader.setLenient(true)")->{
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            }
            else->{
                util.Alert(context, message)
            }
        }
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    fun refreshPayment() {
        Log.d(TAG, "totalMust : $totalMustBePaid")
        Log.d(TAG, "cashPaymentAmount : $cashPaymentAmount")
        when {
            // kasus kembalian
            cashPaymentAmount > totalMustBePaid -> {
                Log.d(TAG, "refreshPayment: ada kembalian")
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._FALSE, 0.0)
                // This is always positive here, because this branch runs only when cash exceeds
                // the total.
                moneyChange = cashPaymentAmount - totalMustBePaid
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyChange.toRp(
                        view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).context,
                        showRp = false
                    )
                )
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .setHint("Kembali")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .visible()
            }
            // No cash entered yet, so the shortfall state goes back to initial and the change
            // field is hidden instead of showing a shortfall.
            cashPaymentAmount == 0.0 -> {
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._INIT, 0.0)
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
            }
            cashPaymentAmount == totalMustBePaid -> {
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._FALSE, 0.0)
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali)
                    .setText("")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()
            }
            // kasus kekurangan bayar
            cashPaymentAmount < totalMustBePaid -> {
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .invisible()

                moneyLess = totalMustBePaid - cashPaymentAmount
                moneyLessLiveData.value = MoneyLess(Contants.Companion.COMMON_STATE._TRUE, moneyLess)

                // A shortfall marks cash as the selected method even though the amount does not
                // cover the total.
                isTunaiSelected.value = Contants.Companion.COMMON_STATE._TRUE
                view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).setText(
                    moneyLess.toRp(
                        view!!.findViewById<TextInputEditText>(R.id.actvUangKembali).context,
                        showRp = false
                    )
                )
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .setHint("Kurang")
                view!!.findViewById<TextInputLayout>(R.id.parentUangKembal)
                    .visible()
            }
        }

        // This runs after the branch above, so the branch was evaluated with the old amounts. The
        // reset only affects what later calls see.
        if (totalMustBePaid == 0.0) {
            cashPaymentAmount = 0.0
            bankPaymentAmount = 0.0
            cashDownPaymentAmount.value = 0.0
            rootView.findViewById<TextInputEditText>(R.id.actvUangKembali).setText("")

            clearCustomViewFocus()
        }

        // These run on every refresh so the quick-amount buttons and the EDC data follow the
        // current amounts.
        setLblAmountColor()
        changeOptionButtonColor()
        refreshEdcFollowingData()
    }

    private fun changeOptionButtonColor() {
        // The first path assigns a drawable object, the second sets a resource ID. Both give the
        // same result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view!!.findViewById<LinearLayout>(R.id.amount1).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 0) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount2).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 1) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount3).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 2) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
            view!!.findViewById<LinearLayout>(R.id.amount4).background =
                ResourcesCompat.getDrawable(
                    resources,
                    if (selectedIndexCashPayment == 3) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )
        } else {
            view!!.findViewById<LinearLayout>(R.id.amount1).setBackgroundResource(
                if (selectedIndexCashPayment == 0) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount2).setBackgroundResource(
                if (selectedIndexCashPayment == 1) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount3).setBackgroundResource(
                if (selectedIndexCashPayment == 2) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
            view!!.findViewById<LinearLayout>(R.id.amount4).setBackgroundResource(
                if (selectedIndexCashPayment == 3) R.drawable.rounded_full_green
                else R.drawable.round_border_grey,
            )
        }
    }


    private fun setEdcIcon(status : Boolean){
        view!!.findViewById<ImageView>(R.id.ivCreditCardEDC)
            .setImageResource(
                if(status) R.drawable.ic_new_card_active
                else R.drawable.ic_new_card_disable
            )
    }

    private fun setTransferIcon(status: Boolean){
        view!!.findViewById<ImageView>(R.id.ivCreditCardTransfer)
            .setImageResource(
                if(status) R.drawable.ic_new_card_active
                else R.drawable.ic_new_card_disable
            )
    }


    private fun setLblAmountColor() {
        view!!.findViewById<TextView>(R.id.lbl_amount1)
            .setTextColor(
                if (selectedIndexCashPayment == 0) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount1).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount2)
            .setTextColor(
                if (selectedIndexCashPayment == 1) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount2).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount3)
            .setTextColor(
                if (selectedIndexCashPayment == 2) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount3).context,
                    R.color.white
                )
                else Color.BLACK
            )
        view!!.findViewById<TextView>(R.id.lbl_amount4)
            .setTextColor(
                if (selectedIndexCashPayment == 3
                ) ContextCompat.getColor(
                    view!!.findViewById<TextView>(R.id.lbl_amount4).context,
                    R.color.white
                )
                else Color.BLACK
            )
    }


    private fun ShowBankAccountDialog(modelist: Boolean,lunasPaymentMode: PAYMENT_TYPE_LUNAS) {
        val bankAccount = MasterCashBankAccount()
        bankAccount.AccountType = 2
        bankAccount.IsEdit = false
        bankAccountDialog = BankAccountDialog(
            bankAccount,
            mode_save.ADD,
            0f,
            0f,
            this@PaymentFragment,
            isPayment = true,
            isForEscalation = false
        )
        // paymentTypeLunas lives on the companion object and is shared across dialog instances, so
        // it is set before the dialog is shown.
        BankAccountDialog.paymentTypeLunas.value = lunasPaymentMode
        bankAccountDialog.setStartModeList(modelist)

        val fragmentManager: FragmentManager =
            requireActivity().supportFragmentManager

        // The permission flags are copied into the dialog when it opens. Later changes to them do
        // not reach an open dialog.
        bankAccountDialog.setAllowAdd(mAllowTambahRekening)
        bankAccountDialog.setModeList(modelist)
        bankAccountDialog.setMIsAllowEdit(mAllowEditRekening)
        bankAccountDialog.setLastAccountSelectedAtFormEdc(lastSelectedAccountAtformEdc)
        bankAccountDialog.setLastAccountSelectedAtFormTf(lastSelectedAccountAtformTF)

        bankAccountDialog.setMIsAllowDelete(mAllowHapusRekening)
        bankAccountDialog.show(fragmentManager, "EDIT")
    }


    // The account ID is not used. After a deletion, every payment-method availability check runs
    // again.
    override fun cekdeleteBankAccount(accountid: Int) {
        paymentPresenter.checkTransferBankAccount()
        paymentPresenter.checkSupportDigitalPayment()
        paymentPresenter.checkEdcBankAccount()
        paymentPresenter.getQRStaticBankAccount()
    }


    fun setBankAccount(accountID: Int, accountDeviceNo: Int) {
        // This scrolls to half of the scroll view's bottom coordinate, which moves the payment
        // section into view.
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, view!!.findViewById<NestedScrollView>(
            R.id.nestedScrollView
        ).bottom/2)
        val bankAccount = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        Log.d(TAG, "mode : $mode")
        // The selected account is published before the transfer setup runs, so observers see the
        // new account first.
        cashBankAccountSelected.value = bankAccount
        // This marks that transfer was chosen through this entry point and not from the method
        // buttons.
        isFromOjekOnlineMethod = true
        setPaymentToTransfer(bankAccount)
    }

    private fun setPaymentMethod(accountID: Int, accountDeviceNo: Int, downPaymentMode: Int) {
        view!!.findViewById<NestedScrollView>(R.id.nestedScrollView)
            .smoothScrollTo(0, view!!.findViewById<NestedScrollView>(R.id.nestedScrollView).bottom/2)
        val bankAccount = paymentPresenter.getBankAccount(accountID, accountDeviceNo)
        // If the account lookup returns null, nothing changes. That holds even for the cash mode,
        // which does not use the account.
        bankAccount?.let {
            Log.d(TAG, "mode : $mode")
            when (downPaymentMode) {
                Contants.BAYAR_TUNAI -> {
                    setPaymentToCash()
                }
                Contants.BAYAR_QR_STATIS -> {
                    setPaymentToQrStatic(bankAccount)
                }
                Contants.BAYAR_TRANSFER -> {
                    setPaymentToTransfer(bankAccount)
                }
                Contants.BAYAR_EDC -> {
                    setPaymentToEdc(bankAccount)
                }
                // Digital payment has no setup step, but the account is still recorded as selected
                // below.
                Contants.BAYAR_DIGITAL_PAYMENT -> {

                }
            }
            cashBankAccountSelected.value = bankAccount
        }
    }

    fun setCashAccount() {
        paymentMode = Contants.BAYAR_TUNAI
        // -1 clears any highlighted quick cash amount.
        selectedIndexCashPayment = -1
    }


    private fun updateSaleCashPaymentMode() {
        Log.d(TAG, "masok si")
        cashierInterface?.let {
            // An empty account replaces the previous bank account, so the sale does not keep a
            // bank account from an earlier method.
            it.bankAccount = MasterCashBankAccount()
            val sale = it.sale
            sale?.PaymentMode = Contants.BAYAR_TUNAI
            it.refreshSale()
        }
    }

    fun refreshUserAccess(user: User?){
        // A null user leaves the permission flags unchanged, but visibility is still recomputed
        // from them.
        user?.let {
            mAllowTambahRekening = if(it.AllowTambahDataRekening==1) true else false
            mAllowEditRekening = if(it.AllowEditDataRekening==1) true else false
            mAllowHapusRekening = if (it.AllowHapusDataRekening==1) true else false
            mAllowSimpanOrder = if (it.AllowSimpanOrder==1) true else false
            mAllowKetikDIskon = if(it.AllowKetikDiskon==1) true else false
        }

        // This always runs, so changes in permissions are reflected in which payment options are
        // shown.
        setPaymentVisibility()
    }
}
