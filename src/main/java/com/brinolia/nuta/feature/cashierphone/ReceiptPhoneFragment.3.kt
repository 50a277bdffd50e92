package com.brinolia.nuta.feature.cashierphone

import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dialog.PhotoPreviewDialog
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import java.io.File
import javax.inject.Inject

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    lateinit var adapterReceipt: AdapterReceipt
    @Inject
    lateinit var receiptPresenter: ReceiptPresenter
    @Inject lateinit var rxBus: RxBus
    var cashierInterface: CashierPhoneInterface? = null
    private var customerId: Int = 0
    var waitressId = 0
    var callCustomerTextChanged = true
    var callWaitressTextChanged = true
    var popWidth = 350
    var printOrderWithClear = false
    var printOrderWithoutClear = false
    private var listSaleType: ArrayList<MasterOpsiMakan> = ArrayList()
    var allowEditPrice = true
    var countItem = 0.0
    var isHistoryFragment = false
    var displayedVariantItems: ArrayList<displayedVariantItem> = ArrayList()
    private var saleItemDetail = SaleItemDetail()
    lateinit var adapterDiscount: AdapterDiscount

    private var callSalenoteChange = false
    private var imageFilePhone: File? = null
    private var imageString = ""

    companion object {

        /**
         * The interface is set on the new instance before it is attached; without it, calls that
         * reach the sale through it do nothing.
         */
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val fragment = ReceiptPhoneFragment()
            fragment.cashierInterface = cashierInterface
            return fragment
        }
    }

    /**
     * The presenter gets this view before listen starts, so events it receives already have a view
     * to report to.
     */
    override fun initInjection(activity: BaseActivity) {
        (activityComponent)?.inject(this)
        receiptPresenter.attachView(this)
        receiptPresenter.listen()
    }

    override fun initProperties(view: View) {
        initAdapterReciept()
        initRv()
        setProfile()

        btnCloseListener()
        btnBayarListner()
        btnMoreListener()
        btnDiscountListener()
        btnTotalReceipt()
        btnLlFooterListener()
        btnClearFinalDiscount()
        btnRlBankListener()
        btnSaveListener()
        btnCustomerListener()
        btnWaitressListener()
        rlContainerGlobalViewObserver(view)
        // An empty stored label falls back to "Pelayan", so the hint replacement below always has
        // non-empty text to put in.
        val waitressLabel: String = CustomPreference.getString(requireContext(), "key_change_waitress").ifEmpty { "Pelayan" }
        val tvWaitressName = requireView().findViewById<TextView>(R.id.tvWaitressName)
        // Only the word "Pelayan" in the hint is swapped, so the rest of the hint text stays as in
        // the layout.
        tvWaitressName.hint = tvWaitressName.hint.toString().replace("Pelayan", waitressLabel)
        listSaleType = MasterOpsiMakan.getListOpsiMakanAktif(context)
        receiptPresenter.loadOpsiMakan()
        // The current sale is applied after the listeners are attached, so its customer and
        // waitress names pass through the text watchers into the sale.
        cashierInterface?.getSale()?.let { sale ->
            setSale(sale)
        }
        // Text is refreshed here only when shown as the history screen.
        if(isHistoryFragment) {
            refreshText()
        }
        requireView().findViewById<TextView>(R.id.btnShowPhoto2)?.setOnClickListener {
            cashierInterface?.getSale()?.let { sale ->
                val note = sale.getNotesPhotoPath()
                PhotoPreviewDialog( note, sale.CardNumber).show(childFragmentManager, "showPhotoNotes")
            }
        }

        requireView().findViewById<ImageView>(R.id.btnCameraNotes2)?.setOnClickListener {
            showCamera()
        }

        requireView().findViewById<TextView>(R.id.btnDeletePhoto2)?.setOnClickListener {
            cashierInterface?.getSale()?.let { sale ->
                if (sale.IsReadOnly) { return@setOnClickListener }
                // Deletion is refused for a read-only sale, when there is no stored photo path, or
                // when the sale-note option is not 2; the dialog only opens otherwise, or when
                // there is no sale at all.
                if (sale.getNotesPhotoPath().isEmpty() || getGoposOptions().IsSaleNote != 2) { return@setOnClickListener }
            }
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(getString(R.string.anda_yakin_untuk_hapus_foto))
                .setPositiveButton(getString(R.string.ya)) { _, _ ->
                    imageString = ""
                    imageFilePhone?.let {
                        it.delete()
                        imageFilePhone = null
                    }
                    getImageUri()?.let {
                        requireContext().contentResolver.delete(it, null, null)
                    }
                    // The flag is set before the notes photo is cleared, so whatever later reads
                    // the sale still knows a stored path is to be removed.
                    cashierInterface?.getSale()?.pleaseDeletePath = true
                    cashierInterface?.getSale()?.clearNotesPhoto()
                    refreshVisibilityContainerPhotoNotes()
                }
                .setNegativeButton(getString(R.string.tidak)) { p0, _ ->
                    p0.dismiss()
                }
            builder.create()
            builder.show()
        }

        requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text set from code while the flag is false is not copied into the sale's notes;
                // only edits made with the flag raised update the sale.
                if (callSalenoteChange){
                    s?.let {
                        cashierInterface?.getSale()?.setSaleNotes(it.toString())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun btnDiscountListener() {
        rootView.findViewById<TextView>(R.id.btnDiscount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                cashierInterface?.showDiscountFragment(true)
            }
        })
    }
    private fun btnTotalReceipt() {
        val llTotalReceipt = rootView.findViewById<LinearLayout>(R.id.llTotalReceipt)
        llTotalReceipt.setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(p0: View?) {
                footerClicked()
            }
        })
    }

    private fun btnMoreListener() {
        rootView.findViewById<ImageView>(R.id.btnMore).setOnClickListener(object: NutaOnClickListener(true) {
            override fun onSingleClick(p0: View?) {
                DialogClearItem(MoreClearItemListener(this@ReceiptPhoneFragment)).show(childFragmentManager, "DialogClearItem")
            }
        })
    }

    private fun btnWaitressListener() {
        rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // A read-only sale is treated as a redeem and keeps its waitress; a missing sale
                // counts as editable.
                val isRedeem = cashierInterface?.getSale()?.IsReadOnly ?: false
                if(isRedeem) { return }
                val intent = Intent(context, WaitressActivity::class.java)
                intent.putExtra("id", waitressId)
                // These flags reuse an existing waitress screen at the top of the stack instead of
                // stacking a second one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        })
        rootView.findViewById<TextView>(R.id.tvWaitressName).addTextChangedListener(object : TextWatcher{
            // Writing the field again re-triggers this watcher, so the flag is cleared around the
            // write to keep it from recursing; the sale's waitress name is set once per user edit.
            override fun afterTextChanged(p0: Editable?) {
                if(callWaitressTextChanged){
                    setWaitressNameAtSale(p0.toString())
                    callWaitressTextChanged = false
                    rootView.findViewById<TextView>(R.id.tvWaitressName).text = p0.toString()
                    callWaitressTextChanged = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun btnCustomerListener() {
        rootView.findViewById<LinearLayout>(R.id.btnCustomer).setOnClickListener(object : NutaOnClickListener(true){
            override fun onSingleClick(p0: View?) {
                customerClick(false)
                // The loyalty load event is posted after the customer screen is requested, with an
                // empty payload.
                OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value = Event("")

            }
        })
        rootView.findViewById<TextView>(R.id.tvCustomerName).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // The flag is lowered before the text is written back and raised after, so the
                // write does not loop back into this watcher or write the sale twice.
                if(callCustomerTextChanged){
                    setCustomerNameAtSale(p0.toString())
                    callCustomerTextChanged = false
                    rootView.findViewById<TextView>(R.id.tvCustomerName).text = p0.toString()
                    callCustomerTextChanged = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

    }

    fun setCustomerNameAtSale(customerName: String){
        cashierInterface?.getSale()?.CustomerName = customerName
    }

    fun setWaitressNameAtSale(waitressName: String){
        cashierInterface?.getSale()?.WaitressName = waitressName
    }

    /**
     * With isSave true the customer screen is opened for a result under the print-after-save
     * request code; otherwise it is opened without expecting a result.
     */
    fun customerClick(isSave: Boolean) {
        val isRedeem = cashierInterface?.getSale()?.IsReadOnly ?: false
        // Read-only sales keep their customer, so the screen is not opened.
        if(isRedeem) { return }
        val intent = Intent(context, CustomerActivity::class.java)
        intent.putExtra("custId", customerId)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        if(isSave) {
            startActivityForResult(intent, CashierPhoneFragment.requestPrintOrderAfterSave)
        }else{
            startActivity(intent)
        }
    }

}
