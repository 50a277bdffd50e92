package com.brinolia.nuta.feature.cashier

import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.Contants.Companion.COMMON_STATE
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dialog.BankAccountDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.setMaxLength
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PaymentFragment : BaseFragment(),PaymentInterface, IUpdateListener , BankAccountDialog.BankAccountDialogListener,
    QRCodeDialog.QRCodeDialogListener{

    private val cashDownPaymentAmount = MutableLiveData<Double>(0.0)
    var cashBankAccountSelected : MutableLiveData<MasterCashBankAccount> =
        MutableLiveData<MasterCashBankAccount>(MasterCashBankAccount())
    private var needRefreshSale = true
    val paymentModeState = MutableLiveData<Int>(Contants.BAYAR_INITIAL_RESET)
    private val isDigitalPaymentClicked = MutableLiveData<COMMON_STATE>(COMMON_STATE._INIT)

    lateinit var linearLayoutManagerDiscount: LinearLayoutManager
    lateinit var adapterDiscount : AdapterDiscountInPayment
    private var cashierInterface: CashierInterface? = null
    var btnDisableJob : Job? = null

    lateinit var listDiscount: kotlin.collections.ArrayList<MasterDiscount>
    lateinit var listDiscountSelected: kotlin.collections.ArrayList<MasterDiscount>


    val paymentPresenter by lazy {
        PaymentPresenter(
            requireActivity(),
            this
        )
    }

    private fun observeBankPaymnetSelected() {
        observer(cashBankAccountSelected){
            Log.d(TAG, "cash bank selected : ${it.IsRounding}")
            cashierInterface?.setBankAccount(it)



            //to refresh total
            if (isDownPaymentMode()){
                // needRefreshSale gates both branches, so while it is false a bank account change
                // updates the cashier but leaves totals untouched.
                if (needRefreshSale){
                    // In down payment mode rounding is forced to zero before the receipt total is
                    // redrawn, rather than recalculating the whole sale.
                    cashierInterface?.sale?.Rounding = 0.0
                    cashierInterface?.refreshTotalReceiptFragment()
                }
            }else{
                if (needRefreshSale){
                    cashierInterface?.refreshSale()
                }
            }


        }

    }

    private fun resetQrStatic() {
        //check qr
        paymentPresenter.getQRStaticBankAccount()
    }

    private fun observeIsDigitalPaymentCLicked() {
        observer(isDigitalPaymentClicked){
            Log.d(TAG, "digital : $it")
        }
    }


    fun refreshListDiscount(){
        //refresh from cashier
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)

    }

    private fun discountVisibilityChangerByData(){
        // A listed discount and a manual discount are exclusive: if any adapter row is enabled,
        // the manual amount and percent inputs are cleared and disabled, otherwise the normal
        // discount view is rendered again.
        if (adapterDiscount.datas.any { it.IsEnabled }){


            // disable manual discount input while a listed discount is enabled
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.clearFocus()
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.setText("")
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.setText("")
            // Greys the labels and hint so the manual discount fields read as unavailable; the
            // enabled state is set separately below.
            requireView().findViewById<TextView>(R.id.tvDiskonFinal).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonPersen).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<TextView>(R.id.swDiskonRp).setTextColor(Color.parseColor("#ADADAD"))
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setHintTextColor(Color.parseColor("#ADADAD"))

            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscount)?.isEnabled = false
            requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent)?.isEnabled = false




            requireView().findViewById<TextView>(R.id.swDiskonRp).isEnabled = false
            requireView().findViewById<TextView>(R.id.swDiskonPersen).isEnabled = false

        }else{

            renderTypeDiscountFinalView()

        }
    }

    private fun initDiscountLayout() {
        adapterDiscount = AdapterDiscountInPayment()

        requireView().findViewById<LinearLayout>(R.id.linearDiskonFinal).gone()
        // Percent input is limited to 5 characters, enough for a value like 12.50.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).setMaxLength(5)

        //refresh from cashier
        listDiscount = cashierInterface?.listDiscount ?: MasterDiscount.getDiscountList(activity)

        listDiscountSelected = arrayListOf<MasterDiscount>()

        linearLayoutManagerDiscount = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).layoutManager = linearLayoutManagerDiscount
        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).adapter = adapterDiscount

        adapterDiscount.datas = listDiscount

        requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener runs after layout, when measuredWidth is known; it passes that
                    // width to the adapter once and then removes itself so later layouts do not
                    // call setWidth again.
                    if (requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount) != null) {
                        adapterDiscount.setWidth(requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).measuredWidth)
                        if (requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver.isAlive) {
                            // removeGlobalOnLayoutListener is the older name used below Jelly
                            // Bean; both branches detach the same listener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver
                                    .removeOnGlobalLayoutListener(this)
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.lvChooseDiscount).viewTreeObserver
                                    .removeGlobalOnLayoutListener(this)
                            }
                        }
                    }
                }
            })
    }

    private fun initPrintPayment(){
        cekSettingPrinter()
        requireView().findViewById<Button>(R.id.btnCetakPesanan).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                //disable this btn
                btnDisableJob?.cancel()
                // The button is disabled before the print coroutine starts so a second tap cannot
                // queue another print while this one runs.
                requireView().findViewById<Button>(R.id.btnCetakPesanan).isEnabled = false
                btnDisableJob = lifecycleScope.launch {
                    onPrintPaymentClick(this@PaymentFragment)
                }

                // Order save validation starts right after the launch, without waiting for the
                // print coroutine to finish.
                cashierInterface?.saveOrderValidation(false,
                    savePaymentValidationCallback(this@PaymentFragment)
                )
            }
        })
    }


    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the fragment's view is
     * destroyed and are not stacked on the fragment itself.
     */
    fun <T> observer(liveData: MutableLiveData<T>, function: (T) -> Unit) {
        liveData.observe(viewLifecycleOwner, Observer { function(it) })
    }

    /**
     * Throws if the LiveData holds null; the LiveData fields in this class are created with a
     * non-null initial value.
     */
    fun <T> getSafeValue(safeValue : MutableLiveData<T>) : T {
        return safeValue.value!!
    }


    private fun initDownPaymentLayout() {


        btnUangMuka()
        actvUangMukaWatcher()


    }

    private fun btnUangMuka(){
        requireView().findViewById<LinearLayout>(R.id.amountDp).setOnClickListener {
            selectDpTunai()
            setEdcIcon(false)
            setTransferIcon(false)
            // Tapping the down payment amount switches to cash mode and clears the EDC and
            // transfer icons.
            paymentModeState.value = Contants.BAYAR_TUNAI
            // The first argument is the current cash down payment amount, 0.0 initially; the
            // second argument is always 0.0 here.
            setSaleDownPaymentAmount(getSafeValue(cashDownPaymentAmount), 0.0)

            // As in the bank account observer, down payment mode drops rounding and refreshes only
            // the receipt total.
            cashierInterface?.sale?.Rounding = 0.0
            cashierInterface?.refreshTotalReceiptFragment()

        }
    }


}
