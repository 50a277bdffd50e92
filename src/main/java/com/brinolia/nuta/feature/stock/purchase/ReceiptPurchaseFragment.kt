/*
 * Shows a purchase receipt inside the stock screen: a vertical list of purchase item lines, a
 * footer with total, rounding and payment rows, and a supplier button. The Purchase is owned by
 * the host reached through stokInterface. The adapter is bound to that purchase's Details_Item
 * list, so edits made here or through the edit dialog change the host's data directly. After
 * edits, the host is asked to recount totals. newInstance must supply stokInterface, and
 * initInjection must run before initProperties so that the presenter and the view are both ready.
 * viewMode lives in the companion object, so every instance shares one value.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.customeview.GridAutofitLayoutManager
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.StokInterface
import com.brinolia.nuta.feature.supplier.SupplierActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Passed to the presenter as its view in initInjection, so the presenter can call back into
 * setError, setMessage, deleteData and the other interface methods.
 */
class ReceiptPurchaseFragment : BaseFragment(), ReceiptPurchaseInterface {

    @Inject
    lateinit var receiptPurchasePresenter: ReceiptPurchasePresenter
    /**
     * Every use goes through a safe call, so while this is null those calls do nothing and
     * getPurchase-based reads yield null. It is assigned only in newInstance.
     */
    var stokInterface: StokInterface? = null
    /**
     * Created in initProperties; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterReceiptPurchase: AdapterReceiptPurchase
    fun getAdapterReceiptPurchase() = adapterReceiptPurchase
    lateinit var gridAutofitLayoutManager: GridAutofitLayoutManager
    /**
     * Vertical, non-reversed list manager that is attached to the item RecyclerView.
     */
    lateinit var layoutManagerStruk: LinearLayoutManager

    override fun destroy() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stok_receipt, container, false)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_receipt
    }

    /**
     * The inject call has to come first because the presenter is a lateinit field that attachView
     * then dereferences.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)

        receiptPurchasePresenter.attachView(this)
    }

    /**
     * The adapter must exist before initAdapterInterface calls setInterface on it. requireView
     * here means the fragment's view must already be created.
     */
    override fun initProperties(view: View) {
        adapterReceiptPurchase = AdapterReceiptPurchase()
        initAdapterInterface()

        val llHeader=requireView().findViewById<LinearLayout>(R.id.llHeader)
        llHeader.gone()

        gridAutofitLayoutManager = GridAutofitLayoutManager(context, 100)
        layoutManagerStruk = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            layoutManagerStruk
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = layoutManagerStruk
            adapter = adapterReceiptPurchase
        }


        // The customer button is relabelled and reused as the supplier picker, which is launched
        // with StokFragment.requestSupplier as its request code.
        requireView().findViewById<Button>(R.id.btnCustomer).text = "Supplier"
        requireView().findViewById<Button>(R.id.btnCustomer).setOnClickListener {
            startActivityForResult(
                Intent(
                    context,
                    SupplierActivity::class.java
                ), StokFragment.requestSupplier
            )
        }

        // Asks the host to clear its sale once the list and buttons are wired.
        stokInterface?.clearSale()
    }

    override fun payData() {

    }

    /**
     * Rebinds the adapter to the host purchase's own Details_Item list, hides the discount rows
     * and shows a zero total. The cast needs the list to be an ArrayList at runtime; a null
     * purchase gives a null list.
     */
    override fun deleteData() {
        adapterReceiptPurchase.datas = stokInterface?.getPurchase()?.Details_Item as ArrayList<PurchaseItemDetail>?
        requireView().findViewById<TextView>(R.id.txtFinalDiscount).text = ""
        requireView().findViewById<RelativeLayout>(R.id.llFooterFinalDiscountSingle).gone()
        requireView().findViewById<RelativeLayout>(R.id.llSubBeforeDisc).gone()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDiscount).gone()
        requireView().findViewById<RelativeLayout>(R.id.llFooterFinalDiscountSingle).gone()
        // With a zero total, the total field shows only the purchase's Rounding, so a Rounding of
        // 200 displays 200.
        setTotal(0.0)
    }

    /**
     * Messages that contain any of the three connection or JSON parse phrases are replaced by the
     * localized connection-down text. All other messages are shown as they are.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)"
            )
        ) {
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun saveData() {

        TODO("not implemented")
    }

    /**
     * Only a successful return from printing after save, with at least one line in the list,
     * triggers the host's pay action. Other request codes are only passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == StokFragment.requestPrintOrderAfterSave) {
            if (resultCode == Activity.RESULT_OK) {
                if (adapterReceiptPurchase.getCount() > 0) {
                    Log.d("logd", "buttonPay: receiptPurchase")
                    stokInterface?.buttonPay()
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached and context is null. Otherwise it fills the
     * payment rows for PaymentMode 1, 2 or 3 and shows the total.
     */
    fun setSale(purchase: Purchase) {
        val context = context
        if (context != null) {
            System.nanoTime()
            // A non-zero TransactionID makes the ivLunas image visible.
            if (purchase.TransactionID != 0) {

                requireView().findViewById<AppCompatImageView>(R.id.ivLunas).visible()
            }
            // Modes 1 and 3 show the cash amount. Only mode 1 also shows change.
            if (purchase.PaymentMode == 1 || purchase.PaymentMode == 3) {
                requireView().findViewById<RelativeLayout>(R.id.rlCash).visible()
                requireView().findViewById<TextView>(R.id.tvCash).text =
                    purchase.CashPaymentAmount.toRp(context, false)
                if (purchase.PaymentMode == 1) {
                    requireView().findViewById<RelativeLayout>(R.id.rlChange).visible()
                    // Change is cash minus Total plus Rounding. For example, cash 100000 against
                    // Total 95000 with Rounding 0 gives 5000. A negative result is shown as 0.
                    val change: Double =
                        purchase.CashPaymentAmount - purchase.Total + purchase.Rounding

                    requireView().findViewById<TextView>(R.id.tvChange).text =
                        (if (change > 0) change else 0.0).toRp(context, false)
                }
            }
            if (purchase.PaymentMode == 2 || purchase.PaymentMode == 3) {
                requireView().findViewById<RelativeLayout>(R.id.rlBank).visible()
                requireView().findViewById<TextView>(R.id.tvBank).text =
                    purchase.BankPaymentAmount.toRp(context, false)
                if (purchase.PaymentMode == 2) {
                    // Mode 2 treats the bank amount above Total plus Rounding as a percentage
                    // charge: bank 102000 against 100000 gives 2. If Total plus Rounding is 0,
                    // Double division yields Infinity or NaN rather than throwing.
                    val charge =
                        (purchase.BankPaymentAmount - (purchase.Total + purchase.Rounding)) * 100 / (purchase.Total + purchase.Rounding)
                    if (charge != 0.0) {
                        requireView().findViewById<RelativeLayout>(R.id.rlCharge).visible()
                        requireView().findViewById<TextView>(R.id.tvCharge).text =
                            "${charge.toRp(context, false)}%"
                    }
                } else {
                    // In mode 3 the charge is measured against what cash left unpaid. Total 100000
                    // with cash 60000 leaves 40000, and bank 40800 gives a charge of 2. A bank
                    // amount of 0 keeps the charge at 0 and the row hidden.
                    var charge = 0.0
                    val kurangBayar =
                        (purchase.Total + purchase.Rounding - purchase.CashPaymentAmount)

                    if (purchase.BankPaymentAmount != 0.0) {
                        charge = (purchase.BankPaymentAmount - kurangBayar) * 100 / kurangBayar
                    }
                    if (charge != 0.0) {
                        requireView().findViewById<RelativeLayout>(R.id.rlCharge).visible()
                        requireView().findViewById<TextView>(R.id.tvCharge).text =
                            "${charge.toRp(context, false)}%"
                    }
                }
            }

            // This shows Total alone. setTotal shows the passed total plus Rounding.
            requireView().findViewById<TextView>(R.id.tvTotal).text =
                purchase.Total.toRp(context, false)
            val items: MutableMap<PurchaseItemDetail, Int> =
                hashMapOf()
            for (i in 0 until purchase.Details_Item.size) {
                val detail = purchase.Details_Item[i]
            }
            setItems(
                purchase.Details_Item as ArrayList<PurchaseItemDetail>
            )
        }

    }

    /**
     * Points the adapter at the host purchase's Details_Item list and redraws every row.
     */
    fun setItems(saleItemDetails: ArrayList<PurchaseItemDetail>) {
        adapterReceiptPurchase.datas = stokInterface?.getPurchase()?.Details_Item as ArrayList<PurchaseItemDetail>?
        adapterReceiptPurchase.notifyDataSetChanged()
    }

    /**
     * Writes the shared companion viewMode, so all instances see the new mode. READ hides the
     * clear button, and nothing here shows it again. The result is always true.
     */
    fun setMode(mode: StokFragment.MODE): Boolean {
        viewMode = mode
        if (mode == StokFragment.MODE.READ) {
            requireView().findViewById<TextView>(R.id.btnClearSale).gone()
        }
        return true
    }

    /**
     * Tapping a line opens EditPurchaseDialog for it. On save, the tapped detail is found with
     * indexOf, which relies on PurchaseItemDetail equality, and is replaced in the host list. The
     * host then recounts and the list redraws. Delete is handed to the host.
     */
    private fun initAdapterInterface() {
        adapterReceiptPurchase.setInterface(object : AdapterReceiptPurchase.AdapterReceiptPurchaseInterface {
                override fun onSelect(s: PurchaseItemDetail) {
                    Log.d("logd", "onSelect: ReceiptPurchaseFragment")
                    val editPurchaseDialog: EditPurchaseDialog = EditPurchaseDialog.newInstance(s, object
                            : EditPurchaseDialog.EditPurchaseDialogInterface {
                            override fun setData(p: PurchaseItemDetail, prevQty: Double) {
                                val position: Int? = stokInterface?.getPurchase()?.Details_Item?.indexOf(s)
                                if (position != null) stokInterface?.getPurchase()?.Details_Item?.set(
                                    position,
                                    p
                                )
                                stokInterface?.pleaseCountTotal()
                                adapterReceiptPurchase.notifyDataSetChanged()
                            }

                            override fun deleteData() {
                                stokInterface?.deleteItem(s)
                            }
                        }, true, goposOptions
                    )
                    editPurchaseDialog.show(childFragmentManager, "EditPurchaseDialog")

                }
            })
    }

    /**
     * Acts only when mode is MODE_PENJUALAN; any other mode leaves index at 0. It returns the
     * position it touched and optionally redraws that row.
     */
    fun addItem(
        item: MasterItem,
        purchaseData: Purchase,
        mode: Int,
        withNotifyChanged: Boolean, withCountTotal: Boolean
    ): Int {

        Log.e("miID4", item.RealItemID.toString())
        var index = 0
        if (mode == Contants.MODE_PENJUALAN) {

            if (purchaseData.Details_Item != null) {
                var updated = false
                var i = 0
                val datas = adapterReceiptPurchase.datas
                if (datas != null) {
                    while (i < datas.size) {
                        val existingDetail = datas[i]

                        if (existingDetail.Item.ItemName == "") {
                            val detailNew =
                                PurchaseItemDetail(item)
                            stokInterface?.addPurchaseItemDetail(detailNew)
                            Log.d("logd", "existingDetail.Item.ItemName : ")
                            adapterReceiptPurchase.datas?.add(i, detailNew)
                            updated = true
                        } else if (existingDetail.Item.ItemID == item.ItemID &&
                            existingDetail.UnitPrice == item.PurchasePrice && existingDetail.Quantity > 0
                        ) {
                            // only lines without note and without a real discount are merged
                            if (existingDetail.Note.isEmpty() &&
                                (existingDetail.Discount.isEmpty() || existingDetail.Discount == "0") &&
                                !(existingDetail.Item.IsProduct &&
                                    existingDetail.Item.IsProductHasIngredients &&
                                    item.IsProduct &&
                                    item.IsProductHasIngredients)
                            ) {
                                // Merging adds exactly one unit. The subtotal is then recomputed
                                // from quantity times unit price rounded to 4 decimals, before any
                                // discount is applied.
                                existingDetail.Quantity = existingDetail.Quantity + 1
                                existingDetail.SubTotal = util.MultiplyRoundTo4Decimal(
                                    existingDetail.Quantity,
                                    existingDetail.UnitPrice
                                )
                                // A percent discount such as "10%" on a subtotal of 50000 removes
                                // 5000. A plain amount is subtracted from a non-negative subtotal
                                // and added to a negative one, so the discount always moves the
                                // subtotal toward zero.
                                if (existingDetail.Discount.isNotEmpty()) {
                                    val disc: String = datas[i].Discount
                                    if (disc.contains("%")) {
                                        val discount = util.FormattedStringToDoubleUS(
                                            context,
                                            disc.replace("%", "")
                                        )
                                        val subtotBeforeDisc: Double =
                                            existingDetail.SubTotal
                                        val value =
                                            (subtotBeforeDisc * discount) / 100
                                        existingDetail.SubTotal = existingDetail.SubTotal - value
                                    } else {
                                        val minPrice: Double = util.FormattedStringToDoubleUS(
                                            context,
                                            disc
                                        )
                                        if (existingDetail.SubTotal >= 0.0) {
                                            existingDetail.SubTotal -= minPrice
                                        } else {
                                            existingDetail.SubTotal += minPrice
                                        }
                                    }
                                }
                                datas[i] = existingDetail
                                updated = true
                                // Stops at the first merge, so i keeps the merged line's position
                                // for the returned index.
                                break
                            }
                        }
                        i++
                    }
                }

                // When nothing merged and the scan ran to the end, i equals the list size, so the
                // new line is appended last.
                if (!updated) {
                    val detailNew = PurchaseItemDetail(item)
                    adapterReceiptPurchase.datas?.add(i, detailNew)
                }
                val tmp: MutableMap<PurchaseItemDetail, Int> =
                    hashMapOf()

                val currentDatas = adapterReceiptPurchase.datas
                if (currentDatas != null) {
                    for (j in 0 until currentDatas.size) {
                        val p = currentDatas[j]
                    }
                }
                adapterReceiptPurchase.notifyDataSetChanged()
                // The returned index is the merged line's position or, after an append, the new
                // last position.
                index = i
            } else {
                // Path for a purchase with no Details_Item. The new line goes to the host and to
                // the end of the adapter list, and the total is recounted only when withCountTotal
                // is set. index stays 0.
                Log.d("logd", "kotlin run: ")

                val purchase = PurchaseItemDetail(item)

                stokInterface?.addPurchaseItemDetail(purchase)
                adapterReceiptPurchase.datas?.add(purchase)
                adapterReceiptPurchase.notifyDataSetChanged()
                if (withCountTotal) {
                    stokInterface?.pleaseCountTotal()
                }
            }

        }
        // Redraws only the row at index. With the non-penjualan mode or the null-list path, that
        // is row 0.
        if (withNotifyChanged) {
            adapterReceiptNotifyItemChanged(index)
        }
        return index
    }

    fun adapterReceiptNotifyItemChanged(position: Int) {
        adapterReceiptPurchase.notifyItemChanged(position)
    }

    /**
     * A blank or whitespace-only name restores the default "Supplier" label.
     */
    fun setSupplierName(name: String) {
        if (name.isNullOrEmpty() || name.isBlank()) {
            requireView().findViewById<Button>(R.id.btnCustomer).text = "Supplier"

        } else {
            requireView().findViewById<Button>(R.id.btnCustomer).text = name
        }
    }

    /**
     * The adapter shares the purchase's own list object rather than a copy, so later changes to
     * that list appear after the next notify. The cast needs an ArrayList at runtime.
     */
    fun setDataAdapter(purchaseData: Purchase) {
        Log.d("logd", "setDataAdapter: ${purchaseData.Details_Item.size}")
        adapterReceiptPurchase.datas = purchaseData.Details_Item as ArrayList<PurchaseItemDetail>
        adapterReceiptPurchase.notifyDataSetChanged()
    }

    /**
     * Shows total plus the host's Rounding: 95000 with Rounding -500 shows 94500. The rounding row
     * appears only for a non-zero Rounding. Down-payment and shortfall rows are always hidden.
     * Does nothing if detached or if the host has no purchase.
     */
    fun setTotal(total: Double) {
        val context = context
        if (context != null) {
            val purchase = stokInterface?.getPurchase()
            if (purchase != null) {
                requireView().findViewById<TextView>(R.id.tvTotal).text =
                    (total + purchase.Rounding).toRp(context, false)
                if (stokInterface?.getPurchase()?.Rounding != 0.0) {
                    requireView().findViewById<RelativeLayout>(R.id.llFooterPembulatan).visible()
                    requireView().findViewById<TextView>(R.id.txtPembulatan)
                        .text =
                        util.formatDecimalToPrice(context, purchase.Rounding)
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.llFooterPembulatan).gone()
                }
                requireView().findViewById<RelativeLayout>(R.id.llCashDownPayment).gone()
                requireView().findViewById<RelativeLayout>(R.id.llBankDownPayment).gone()
                requireView().findViewById<RelativeLayout>(R.id.llKurangBayar).gone()
                // The clear button's listener is replaced on every call. A click clears through
                // the host, then scrolls the receipt and the list back to the top.
                requireView().findViewById<TextView>(R.id.btnClearSale)
                    .setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            stokInterface?.callBtnClearSale()
                            resetScrollAfterClearClicked()
                        }
                    })
            }
        }
    }

    /**
     * Returns null for a position that the layout manager has not laid out, for example one that
     * is scrolled off screen.
     */
    fun getItemByPosition(pos: Int): View? {
        return requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(
            pos
        )
    }

    fun getViewHeader(): View? {
        return requireView().findViewById<LinearLayout>(R.id.llHeaderAndCustomer)
    }

    fun getViewFooter(): View? {
        return requireView().findViewById<LinearLayout>(R.id.llFooter)
    }

    /**
     * Hides the before-tax row, the tax list and the subtotal-before-discount row; nothing here
     * shows them again.
     */
    fun hideTax() {
        requireView().findViewById<LinearLayout>(R.id.llBeforeTax).gone()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTax).gone()
        requireView().findViewById<RelativeLayout>(R.id.llSubBeforeDisc).gone()

    }

    /**
     * Both scrolls wait 200 ms on the calling thread's Looper, then wait further through
     * launchWhenResumed until the lifecycle is at least resumed. The null checks skip a scroll
     * when the layout lacks that view.
     */
    private fun resetScrollAfterClearClicked() {
        val handler = Handler()
        val nsvReceipt = requireView().findViewById<NestedScrollView>(R.id.nsvReceipt)
        if (nsvReceipt != null) {
            handler.postDelayed({
                lifecycleScope.launchWhenResumed {
                    nsvReceipt.smoothScrollTo(0, 0)
                }
            }, 200)
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView != null) {
            handler.postDelayed({
                lifecycleScope.launchWhenResumed {
                    recyclerView.scrollToPosition(0)
                }
            }, 200)
        }
    }

    companion object {
        /**
         * One value for every instance, and it outlives any single fragment. setMode is the only
         * writer here.
         */
        var viewMode: StokFragment.MODE = StokFragment.MODE.WRITE

        /**
         * stokInterface is held in a plain field, not in the fragment arguments. A fragment
         * recreated by the system therefore starts with it null, and all host calls are skipped.
         */
        fun newInstance(stokInterface: StokInterface): ReceiptPurchaseFragment {
            val fragment = ReceiptPurchaseFragment()
            fragment.stokInterface = stokInterface

            return fragment
        }
    }
}
