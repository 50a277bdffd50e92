package com.brinolia.nuta.feature.cashier

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.model.IUpdateListener

class PaymentFragment :
    BaseFragment(),
    PaymentInterface,
    IUpdateListener,
    BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener {

    var isShowQrCode: Boolean = false
    var lastBankAccountSelected: MasterCashBankAccount? = null
    /**
     * Starts at 0.0 so safeValue reads have a number before any cash is entered.
     */
    val cashDownPaymentAmount: MutableLiveData<Double> = MutableLiveData<Double>(0.0)

    private val cashBankAccountSelected: MutableLiveData<MasterCashBankAccount> =
        MutableLiveData<MasterCashBankAccount>(
            com.brinolia.nuta.dataclass.MasterCashBankAccount()
        )
    val isTunaiSelected: MutableLiveData<Contants.Companion.COMMON_STATE> =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val paymentModeState: MutableLiveData<Int> =
        MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)
    val isEdcSelected: MutableLiveData<Contants.Companion.COMMON_STATE> =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    val isQrStatisSelected: MutableLiveData<Contants.Companion.COMMON_STATE> =
        MutableLiveData<Contants.Companion.COMMON_STATE>(Contants.Companion.COMMON_STATE._INIT)
    var cashierInterface: CashierInterface? = null

    companion object {
        var percentDiscount = "Percent Discount"
        var moneyDiscount = "Money Discount"
        var indexCashCustom = 5
        /**
         * cashierInterface is only set here, which is why every use of it is null-safe.
         */
        fun newInstance(cashierInterface: CashierInterface): PaymentFragment {
            var paymentFragment = PaymentFragment()
            paymentFragment.cashierInterface = cashierInterface
            return paymentFragment
        }
    }

    override fun qrCodePaymentSucess() {
        // In down-payment mode a finished QR payment always counts as a pure digital payment,
        // whatever cash was entered.
        if (isDownPaymentMode()) {

            paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)
        } else {

            // When the method is not full settlement, the mode is left unchanged and only the Pay
            // click below happens.
            if (isPaymentMethodLunas()) {


                if (isTunaiSelected.safeValue == Contants.Companion.COMMON_STATE._TRUE) {
                    // With cash also chosen, a cash amount short of the total becomes a split
                    // cash-plus-digital payment. Otherwise the QR payment alone covers it.
                    if (isMoneyLess()) {

                        paymentModeState.setValue(Contants.BAYAR_TUNAI_DIGITAL_PAYMENT)

                    } else {

                        paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)

                    }
                } else {

                    paymentModeState.setValue(Contants.BAYAR_DIGITAL_PAYMENT)

                }


            }
        }
        // Pressing Pay is simulated so the normal payment flow runs with the mode just set. view!!
        // throws if this runs after the fragment's view has been destroyed.
        view!!.findViewById<Button>(R.id.btnBayar).performClick()

    }

    override fun qrCodeShowSuccess() {
        // Records that a QR code was shown, for code that later reads this flag.
        isShowQrCode = true
    }

    override fun qrCancelDialog() {
        // For any digital choice (EDC selected or not, or static QR), cancelling restores the
        // account that was selected before the QR dialog.
        if (isEdcSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    // The sale keeps its own copy of the mode, so it is re-synced from
                    // paymentModeState after the rollback.
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()
                }
            }
        } else if (isEdcSelected.safeValue.equals(Contants.Companion.COMMON_STATE._FALSE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()
                }
            }
        } else if (isQrStatisSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
            cashBankAccountSelected.setValue(lastBankAccountSelected)
            setNullDigitalPayment()
            if (isDownPaymentMode()) {
                cashierInterface?.getSale()?.let {
                    it.DownPaymentMode = paymentModeState.safeValue.toInt()

                }
            }
        } else {
            // With no digital choice active, the selection resets to an empty account instead of
            // the previous one.
            if (isTunaiSelected.safeValue.equals(Contants.Companion.COMMON_STATE._TRUE)) {
                cashBankAccountSelected.setValue(com.brinolia.nuta.dataclass.MasterCashBankAccount())
                setNullDigitalPayment()
                if (isDownPaymentMode()) {

                    cashierInterface?.getSale()?.let {
                        it.DownPaymentMode = paymentModeState.safeValue.toInt()
                    }
                    // The cash down payment is written back with a digital part of 0.0, and the
                    // receipt totals are refreshed to match.
                    setSaleDownPaymentAmount(cashDownPaymentAmount.safeValue, 0.0)
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            } else if (isTunaiSelected.safeValue.equals(Contants.Companion.COMMON_STATE._INIT)) {
                cashBankAccountSelected.setValue(com.brinolia.nuta.dataclass.MasterCashBankAccount())
                setNullDigitalPayment()
                if (isDownPaymentMode()) {

                    cashierInterface?.getSale()?.let {
                        it.DownPaymentMode = paymentModeState.safeValue.toInt()
                    }
                    setSaleDownPaymentAmount(cashDownPaymentAmount.safeValue, 0.0)
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            }
        }


    }

    private fun calculateCustomerDepositForPayment(sale: Sale) {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_payment
    }

    enum class MODE {

        _PAYMENT,
        _DOWNPAYMENT,
        _INIT
    }

    override fun onDataUpdate(first: String?, second: String?) {
    }

    inner class ViewHolderDiscount(v: View) : RecyclerView.ViewHolder(v)
    inner class AdapterDiscountInPayment :
        RecyclerView.Adapter<ViewHolderDiscount>() {

        private var triggerShow = false
        fun setWidth(w: Int) {
            notifyDataSetChanged()
        }

        private var models =
            ArrayList<MasterDiscount>()

        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            // The caller's list becomes the backing list, so later changes to it show after the
            // next notify.
            models = l
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<MasterDiscount> {
            return models
        }

        override fun onCreateViewHolder(
            vg: ViewGroup,
            vt: Int
        ): ViewHolderDiscount {
            val view =
                LayoutInflater.from(
                    vg.context
                ).inflate(
                    R.layout.item_discount_payment,
                    vg,
                    false
                )

            return ViewHolderDiscount(view)
        }

        override fun getItemCount(): Int {
            return models.size;


        }

        // Suppresses the switch listener while the bound state is applied
        private var isCan = true
        override fun onBindViewHolder(
            holder: ViewHolderDiscount,
            position: Int
        ) {
            models[position].apply {
                holder.itemView.findViewById<TextView>(R.id.tvName).setText(
                    DiscountName
                )
                holder.itemView.findViewById<TextView>(R.id.tvProcentase)
                    .setText(
                        getFormattedDiscount(
                            context
                        )
                    )
                // A recycled row still carries the listener bound for its previous item.
                // setChecked would fire that listener, so it is muted here. The new listener is
                // attached only after the state is applied.
                isCan = false
                
                holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount)
                    .setChecked(
                        this.IsEnabled
                    )
                isCan = true
                holder.itemView.findViewById<SwitchCompat>(R.id.swDiscount)
                    .setOnCheckedChangeListener { p0, p1 ->

                        if (isCan) {

                            // The model is changed in place so the next bind of this row shows the
                            // user's choice.
                            IsEnabled = p1

                            if (p1) {
                                addDiscountSelected(
                                    this
                                )
                            } else {
                                removeDiscountSelected(
                                    this
                                )
                            }
                            // position is the one captured when this row was bound. The row is
                            // rebound so the switch reflects the stored IsEnabled.
                            notifyItemChanged(
                                position
                            );
                        }

                    }

            }

        }


    }
}
