package com.brinolia.nuta.feature.cashierphone

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.feature.cashier.PaymentInterface
import com.brinolia.nuta.feature.cashier.PaymentPresenter
import com.brinolia.nuta.feature.cashier.adapter.DigitalPaymentPhoneItemDecoration
import com.brinolia.nuta.feature.cashier.adapter.QRStaticAdapter
import com.brinolia.nuta.model.IUpdateListener
import java.util.ArrayList
import javax.inject.Inject

class PaymentPhoneFragment : BaseFragment(), PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    override fun initLayout(): Int {
        return R.layout.fragment_payment_phone
    }

    enum class MODE {
        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    override fun onDataUpdate(tag: String?, changedblocked: String?) {
    }

    private var cashierInterface: CashierPhoneInterface? = null
    private var isDpPaymentMethodChoosed: Boolean = false
    private var isShowQrCode: Boolean = false
    private var lastBankAccountSelected: MasterCashBankAccount? = null

    @Inject
    lateinit var paymentPresenter: PaymentPresenter

    private lateinit var qrStaticAdapter: QRStaticAdapter

    /**
     * Only a master cash bank account change triggers a reload; every other tag is ignored.
     */
    override fun onDataUpdateWithIntent(s: String?, d: Intent?) {
        s?.run {
            when (s) {
                "mastercashbankaccount" -> {
                    paymentPresenter.getMasterDigitalPayment()
                    paymentPresenter.checkTransferBankAccount()
                    paymentPresenter.checkSupportDigitalPayment()
                    paymentPresenter.checkEdcBankAccount()
                    paymentPresenter.getQRStaticBankAccount()
                }
                else -> {

                }
            }
        }
    }

    private var mode = MODE._PAYMENT

    override fun refreshDiskon() {
    }

    override fun refreshPaymentVisibility() {
    }

    private var cashBankAccountSelected =
        MutableLiveData<MasterCashBankAccount>(MasterCashBankAccount())
    private val isTunaiSelected = MutableLiveData(Contants.COMMON_STATE._INIT)
    internal val paymentModeState = MutableLiveData(Contants.BAYAR_INITIAL_RESET)
    internal val isEdcSelected = MutableLiveData(Contants.COMMON_STATE._INIT)
    internal val isQrStatisSelected = MutableLiveData(Contants.COMMON_STATE._INIT)
    private val cashDownPaymentAmount = MutableLiveData(0.0)

    override fun qrCodePaymentSucess() {
        // In down payment mode the state is always BAYAR_DIGITAL_PAYMENT, whatever cash was
        // entered.
        if (isDownPaymentMode()) {
            paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
        } else if (isPaymentMethodLunas()) {
            // Cash plus QR settles as a split payment only when the cash given is short of the
            // total; otherwise the QR alone covers it.
            if (getSafeValue(isTunaiSelected) == Contants.COMMON_STATE._TRUE) {
                if (isMoneyLess()) {
                    paymentModeState.value = Contants.BAYAR_TUNAI_DIGITAL_PAYMENT
                } else {
                    paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
                }
            } else {
                paymentModeState.value = Contants.BAYAR_DIGITAL_PAYMENT
            }
        }
        // Runs the normal pay button flow once paymentModeState is set, so the state must be
        // assigned before the click.
        rootView.findViewById<Button>(R.id.btnBayar).performClick()
    }

    override fun qrCodeShowSuccess() {
        isShowQrCode = true
    }

    /**
     * Branches are checked in order and the first match wins: EDC true, EDC false, static QR, then
     * cash. When isEdcSelected is not _INIT, the later branches never run.
     */
    override fun qrCancelDialog() {
        if (getSafeValue(isEdcSelected) == Contants.COMMON_STATE._TRUE) {
            // Restores the account chosen before the QR dialog so a cancelled dialog leaves the
            // earlier choice in place.
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isEdcSelected) == Contants.COMMON_STATE._FALSE) {
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
            }
        } else if (getSafeValue(isQrStatisSelected) == Contants.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = lastBankAccountSelected
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                // Moves the whole down payment back to the cash side and zeroes the digital side.
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.COMMON_STATE._TRUE) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        } else if (getSafeValue(isTunaiSelected) == Contants.COMMON_STATE._INIT) {
            cashBankAccountSelected.value = MasterCashBankAccount()
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.DownPaymentMode = getSafeValue(paymentModeState)
                setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)
                cashierInterface?.refreshTotalReceiptFragment()
            }
        }
    }

    /**
     * Must run after the view exists, because view!! throws before onCreateView or after
     * onDestroyView.
     */
    private fun initRvQrStatis() {
        qrStaticAdapter = QRStaticAdapter(requireContext())
        view!!.findViewById<RecyclerView>(R.id.recyclerQrStatis).apply {
            adapter = qrStaticAdapter
            // Three static QR accounts per row.
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(DigitalPaymentPhoneItemDecoration())
        }
        qrStaticAdapter.setOnItemClickListener {
            clearCustomViewFocus()
            setPaymentToQrStatic(it)
        }
    }

    /**
     * Choosing a static QR clears any cash down payment choice and moves the cash amount to the
     * digital side, e.g. a cash amount of 50000.0 becomes (0.0, 50000.0).
     */
    private fun setPaymentToQrStatic(it: MasterCashBankAccount) {
        if (isDownPaymentMode()) {
            deselectCashDpSelected()
        }
        setSaleDownPaymentAmount(0.0, getSafeValue(cashDownPaymentAmount))
        // Clears the card charge text so a card charge is not kept alongside the QR choice.
        view!!.findViewById<AutoCompleteTextView>(R.id.actvChargeKartu).setText("")
        qrStaticAdapter.setItemClicked(it)
        isQrStatisSelected.value = Contants.COMMON_STATE._TRUE
        paymentModeState.value = Contants.BAYAR_QR_STATIS
        if (isDownPaymentMode()) {
            isDpPaymentMethodChoosed = true
        }
        cashBankAccountSelected.value = it
        // Kept so qrCancelDialog can restore this account later.
        lastBankAccountSelected = it
    }

    private fun isDownPaymentMode(): Boolean {
        return mode == MODE._DOWNPAYMENT
    }

    /**
     * Bound to viewLifecycleOwner so observers are removed when the view is destroyed. Call only
     * while a view exists.
     */
    fun <T> observer(observed: MutableLiveData<T>,
                     function: (T) -> Unit) {
        observed.observe(viewLifecycleOwner, Observer {
            function(it)
        })
    }

    /**
     * Throws when the LiveData holds null; every LiveData here starts with a non-null value.
     */
    fun <T> getVal(observed: MutableLiveData<T>): T {
        return observed.value!!
    }

    /**
     * Same non-null rule as getVal; setting one of these to null makes later reads throw.
     */
    private fun <T> getSafeValue(observed: MutableLiveData<T>): T {
        return observed.value!!
    }

    companion object {
        var percentDiscount = "Percent Discount"
        var moneyDiscount = "Money Discount"
        var indexCashCustom: Int = 4

        /**
         * The interface is set on the instance rather than passed as arguments, so it is lost if
         * the system recreates the fragment.
         */
        fun newInstance(cashierPhoneInterface: CashierPhoneInterface): PaymentPhoneFragment {
            val paymentFragment = PaymentPhoneFragment()
            paymentFragment.setCashierInterface(cashierPhoneInterface)
            return paymentFragment
        }
    }

    /**
     * Lists discounts with a switch each; turning a switch on or off updates IsEnabled and the
     * selected discounts.
     */
    inner class AdapterDiscountInPayment
        : RecyclerView.Adapter<ViewHolderDiscount>() {
        private var triggerShow = false
        private var models = arrayListOf<MasterDiscount>()
        // Shared by all rows. onBindViewHolder turns it off while it sets a switch from the model,
        // so the listener ignores that change.
        private var isCan = true

        @SuppressLint("NotifyDataSetChanged")
        fun setWidth(w: Int) {
            notifyDataSetChanged()
        }

        @SuppressLint("NotifyDataSetChanged")
        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            // Keeps the caller's list itself, so later changes to that list show up here without
            // another setDatas call.
            models = l
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<MasterDiscount> {
            return models
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderDiscount {
            return ViewHolderDiscount(LayoutInflater.from(vg.context).inflate(R.layout.item_discount_payment, vg, false))
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderDiscount, p: Int) {
            val discount = models[p]
            holder.itemView.findViewById<TextView>(R.id.tvName).text = discount.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvProcentase).text =
                discount.getFormattedDiscount(context)
            // Suppress the listener while the switch state is restored
            isCan = false
            // The old listener from a recycled row is still attached here, which is why isCan has
            // to be false during this assignment.
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount).isChecked =
                discount.IsEnabled
            isCan = true
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount).setOnCheckedChangeListener { _, isEnable ->
                if (!isCan) return@setOnCheckedChangeListener
                // Writes back to the model so a rebind restores the state the user chose.
                discount.IsEnabled = isEnable
                if (isEnable) {
                    addDiscountSelected(discount)
                } else {
                    removeDiscountSelected(discount)
                }
            }
        }
    }

    inner class ViewHolderDiscount(viewItem: View
    ) : RecyclerView.ViewHolder(viewItem)

    private fun CommentedActvDisount() {
    }

    init {
        setRetainInstance(false)
    }
}
