package com.brinolia.nuta.feature.cashierphone

import android.view.View
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.GridAutofitLayoutManager
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.model.EventModel.EventThreeButton
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    companion object {
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val fragment = ReceiptPhoneFragment()
            fragment.cashierInterface = cashierInterface
            return fragment
        }
    }

    var cashierInterface: CashierPhoneInterface? = null

    @Inject
    lateinit var rxBus: RxBus

    var allowEditPrice: Boolean = true

    var s: SaleItemDetail = SaleItemDetail()

    private lateinit var adapterMetode: AdapterMetode
    private lateinit var adapterTax: AdapterTax

    private lateinit var adapterIncludeTax: AdapterTax
    private lateinit var layoutManagerStruk: LinearLayoutManager
    private lateinit var gridAutofitLayoutManager: GridAutofitLayoutManager

    interface AdapterMetodeInterface {
        fun onClickMetode(masterOpsiMakan: MasterOpsiMakan)
    }

    interface AdapterDiscountCallback {
        fun onRemoveDiscount(finalDiscount: FinalDiscount)
    }

    interface AdapterDiscountFooterListener {
        fun onItemDiscountFooterListener()
    }

    interface AdapterTaxFooterListener {
        fun onItemTaxFooterListener()
    }

    private fun btnSaveListener() {
       getRootView().findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener(true) {
            override fun onSingleClick(v: View) {
                super.onClick(v)
               cashierInterface?.getSale()?.also {
                   // The driver name is copied from the input field into the sale before saving,
                   // so text typed but not otherwise committed is kept.
                   it.DriverName = view!!.findViewById<AutoCompleteTextView>(R.id.edtDriverName).text.toString()

                   setCustomerName(it.CustomerName)
                   setWaitressName(it.WaitressName)

                   val itemChosentList = it.Details_Item

                   // Saving happens only when the sale has at least one item; with an empty list
                   // the button does nothing beyond updating the names.
                   if (itemChosentList.any()) {
                       pushEventSingleClick(getRootView().findViewById<Button>(R.id.btnBayar).textToString())
                       // The item count shown is reset to zero once the save event is sent.
                       setCountItem(0.0)

                       // The save request goes out over the bus rather than through
                       // cashierInterface, tagged with whether the history screen is active, so a
                       // subscriber can tell history edits from new sales.
                       val eventThreeButton = EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.SAVE, cashierInterface!!.isFragmentHistory())
                       rxBus.publish(eventThreeButton)
                   }


               }

            }
        })
    }

    private fun initAdapterReciept() {
        adapterReceipt = AdapterReceipt()

        adapterReceipt.setInterface(object : AdapterReceipt.AdapterReceiptInterface {
            override fun onSelect(_s: SaleItemDetail) {

                s = _s
                // A line whose whole quantity has been cancelled cannot be edited; the alert is
                // shown and no dialog opens.
                if (s.Quantity == s.QtyCanceled ) {
                    util.Alert(
                        context,
                        getString(R.string.item_ini_sudah_dibatalkan_pesanannya_tidak_bisa_diedit)
                    )
                    return
                }
                // A canceller line carries a negative quantity equal to QtyCanceler. It stays
                // editable only while the sale is still on the same repeat order round that
                // created it.
                if (
                    -s.Quantity == s.QtyCanceler &&
                    cashierInterface?.getSale()?.RepeatOrderNumber != s.RepeatOrderNumber
                ) {
                    util.Alert(
                        context,
                        getString(R.string.item_ini_merupakan_pembatal_pesanan_tidak_bisa_diedit)
                    )
                    return
                }

                val isSaleRO = cashierInterface?.getSale()
                // Editing is offered only when a cashier is attached and its sale is not
                // read-only; otherwise the tap does nothing.
                val isNotReadOnly =
                    cashierInterface != null && isSaleRO != null && !isSaleRO.IsReadOnly

                if (isNotReadOnly) {

                    EditTransactionDialog
                        .newInstance(
                            s,
                            editTransactionDIalogCallback, allowEditPrice, getGoposOptions(),
                            cashierInterface?.getSale()?.opsiMakan, false,cashierInterface?.getSale()?.RepeatOrderNumber!!
                        ).show(childFragmentManager, "EditTransactionDialog")
                }
            }
        })


    }

    private fun rlContainerGlobalViewObserver(view: View) {
        val rlContainer : ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.rlContainer)
        rlContainer.post {
            rlContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                }
            })
        }
    }

    private fun btnRlBankListener() {
        getRootView().findViewById<RelativeLayout>(R.id.rlBank).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    cashierInterface?.getSale()?.apply {
                        // The hint is shown only when a bank account name is set. Each '#' in the
                        // stored name is displayed as a space.
                        CashBankAccountName?.let {
                            util.AlertWithoutTitle(
                                context, getString(
                                    R.string.masuk_ke__,
                                    it.replace("#", " ")
                                )
                            )
                        }
                    }
                }
            }
        )
    }

    private fun btnLlFooterListener() {
        getRootView().findViewById<LinearLayout>(R.id.llFooter).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
            }
        })
    }

    private fun btnClearFinalDiscount() {
        getRootView().findViewById<LinearLayout>(R.id.llClearFinal).setOnClickListener( object : NutaOnClickListener() {

            override fun onSingleClick(v: View) {
               // An empty value with true clears the final discount.
               cashierInterface?.setFinalDiscount("", true)
            }
        })
    }

    private fun btnCloseListener() {
        getRootView().findViewById<ImageView>(R.id.btnClose).setOnClickListener() {
            backPress()
        }
    }

    fun callBtnBayar() {
        // Triggers the same path as a tap on the pay button, including copying the header fields
        // into the sale.
        getRootView().findViewById<Button>(R.id.btnBayar).callOnClick()
    }

    private fun btnBayarListner() {
        getRootView().findViewById<Button>(R.id.btnBayar).setOnClickListener({
            pushEventSingleClick("Bayar")
           cashierInterface?.getSale()?.also {
                 // All header fields are written into the sale before the pay event is published,
                 // so whatever handles PAY sees the current driver, notes, customer and waitress.
                 it.DriverName = view!!.findViewById<AutoCompleteTextView>(R.id.edtDriverName).text.toString()
                 it.setSaleNotes( view!!.findViewById<EditText>(R.id.tvSaleNoteHeader2).text.toString())
                    // Online-driver sales take the customer name from the editable field; other
                    // sales use the read-only label.
                    it.CustomerName = if (it.isSaleOjol()) view!!.findViewById<AutoCompleteTextView>(R.id.edtCustomerName).text.toString() else view!!.findViewById<TextView>(R.id.tvCustomerName).textToString()
                    it.WaitressName = view!!.findViewById<TextView>(R.id.tvWaitressName).textToString()
               }
            cashierInterface?.apply {
                rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.PAY, isFragmentHistory()))
            }
        })


    }



    private fun initRv() {

        adapterDiscount = AdapterDiscount()
        adapterDiscount.setRemoveDiscountCallback(object: AdapterDiscountCallback{
            override fun onRemoveDiscount(finalDiscount: FinalDiscount) {
                // Fall back to the stored discount list when no cashier is attached
                val lmc = cashierInterface?.getListDiscount() ?: MasterDiscount.getDiscountList(activity)
                // A discount is matched on both RealDiscountID and DeviceNo, since the ID alone is
                // only unique per device. If nothing matches, no state is changed.
                val md = lmc.firstOrNull { md ->
                    md.RealDiscountID == finalDiscount.DiscountId && finalDiscount.DiscountDeviceNo == md.DeviceNo
                }
                md?.also {
                    // The discount is disabled before removal, then the final discount is reset
                    // with an empty value so the totals are recalculated without it.
                    md.IsEnabled = false
                    cashierInterface?.removeDiscountSelected(md)
                    cashierInterface?.setFinalDiscount("", true)
                }

            }
        })
        adapterDiscount.setListener(object : AdapterDiscountFooterListener {
            override fun onItemDiscountFooterListener() {
               footerClicked()
            }
        })
        adapterTax = AdapterTax()
        adapterTax.setListener(object : AdapterTaxFooterListener {
            override fun onItemTaxFooterListener() {
                footerClicked()
            }
        })
        adapterIncludeTax = AdapterTax()
        adapterIncludeTax.setListener(object : AdapterTaxFooterListener {
            override fun onItemTaxFooterListener() {
                footerClicked()
            }
        })
        adapterMetode = AdapterMetode()
        adapterMetode.setListener(object : AdapterMetodeInterface {
            override fun onClickMetode(masterOpsiMakan: MasterOpsiMakan) {
            }
        })

        // 100 is the column width handed to the auto-fit grid; this manager is created here but
        // only the linear one is assigned below.
        gridAutofitLayoutManager = GridAutofitLayoutManager(context, 100)
        layoutManagerStruk = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManagerStruk
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterReceipt

        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewDiscount)!!.adapter = adapterDiscount
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewTax)!!.adapter = adapterTax
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax)!!.adapter = adapterIncludeTax
        // The separator is visible only if either tax list has rows at the time the adapters are
        // attached.
        getRootView().findViewById<View>(R.id.view16).visibleIf( (adapterTax.getItemCount() > 0 || adapterIncludeTax.getItemCount() > 0))
    }

    fun editDetailItemOnReceipt(masterItem: MasterItem) {
        // lastOrNull picks the most recently added receipt line for this item on this device, so a
        // repeated item opens its newest entry.
        adapterReceipt.getDatas()?.lastOrNull { it.ItemID == masterItem.RealItemID && it.Item.DeviceNo == masterItem.DeviceNo }?.run {
            // The adapter's own select callback is reused, so the cancelled-line and read-only
            // checks in onSelect apply here as well.
            adapterReceipt.getInterface()?.onSelect(this)
        }
    }
}
