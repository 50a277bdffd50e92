/*
 * Runs the stock screen as a container of child fragments, swapping the purchase list, the
 * purchase receipt, the item list, stock payment and stock-opname fragments into fixed frames and
 * toggling between a menu pane and a content pane. The injected presenter is attached in
 * initInjection. Fragments then arrive through the set* methods, and each one is stored in a field
 * and placed into its frame. The Purchase being edited lives in purchaseData and is handed to the
 * receipt with each added item. Totals come back through setTotal, which fans them out to the
 * receipt and payment fragments. backPress walks back through the content flipper pages and the
 * panes in a fixed order.
 */
package com.brinolia.nuta.feature.stock

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ViewFlipper

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.customeview.AnimasiItemMasukDependencies
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.PaymentFragment
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.BlankFragment
import com.brinolia.nuta.feature.stock.list.ListItemPurchaseFragment
import com.brinolia.nuta.feature.stock.payment.PaymentStockFragment
import com.brinolia.nuta.feature.stock.purchase.PurchaseFragment
import com.brinolia.nuta.feature.stock.purchase.ReceiptPurchaseFragment
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog
import com.brinolia.nuta.feature.stock.stockopname.ListItemStockFragment
import com.brinolia.nuta.feature.stock.stockopname.ReceiptStockOpnameFragment
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * Implements AnimasiEndListener so this fragment can register itself on an animation and have
 * end() refresh the stock-opname receipt row afterwards.
 */
class StokFragment : BaseFragment(), StokInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener {

    /**
     * Filled by inject() in initInjection; any call on it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var stokPresenter: StokPresenter

    /**
     * Created in initProperties. backPress calls refreshData on it, so it must not run before
     * initProperties.
     */
    lateinit var purchaseFragment: PurchaseFragment
    lateinit var stockOpnameFragment: StockOpnameFragment
    lateinit var blankFragment: BlankFragment
    /**
     * Each nullable child is null until its set* method stores it, and every call on these goes
     * through ?. so it silently does nothing while the child is absent.
     */
    var leftStokFragment: StokLeftFragment? = null
    var receiptFragment: ReceiptPurchaseFragment? = null
    var receiptStockOpnameFragment: ReceiptStockOpnameFragment? = null
    var paymentStockFragment: PaymentStockFragment? = null
    var listItemFragment: ListItemPurchaseFragment? = null
    var listItemStockOpnameFragment: ListItemStockFragment? = null
    var paymentFragment: PaymentFragment? = null

    lateinit var session: SessionManager

    internal val TAG_RIGHT_FRAGMENT = "RightFragment"
    internal val TAG_LEFT_FRAGMENT = "LeftFragment"
    /**
     * Shared by the purchase receipt and the stock-opname receipt, which both replace
     * frameLeftContent, so whichever was placed last owns the tag.
     */
    internal val TAG_LEFT_CONTENT_FRAGMENT = "LeftContentFragment"
    /**
     * Shared by the purchase item list and the stock-opname item list, which both replace
     * frameRightContent.
     */
    internal val TAG_RIGHT_CONTENT_LIST_FRAGMENT = "RightContentFragment"
    internal val TAG_RIGHT_CONTENT_PAYMENT_FRAGMENT = "RightContentPaymentFragment"

    /**
     * The purchase being edited. btnPembelian, clearSale and setSale replace it with a new object,
     * so later receipt, total and payment calls work on the new one.
     */
    var purchaseData: Purchase = Purchase()
    var saleBeingSplitted: Sale? = null
    var masterSupplier: MasterSupplier? = null
    var masterArea: MasterArea? = null
    var listMasterTax = java.util.ArrayList<MasterTax>()

    /**
     * Stays null until applyRestriction gets a non-null user; setSale treats null the same as
     * false and opens the purchase read-only.
     */
    var allowEditPembelian: Boolean? = null
    var menuPos = 0

    /**
     * setItem(MasterItem) only adds items while this still equals MODE_PENJUALAN.
     */
    var CURRENT_TRANSACTION = Contants.MODE_PENJUALAN
    /**
     * When true, every set* method neither stores nor places its fragment.
     */
    var onSaveInstanceState: Boolean = false
    var isStockOpnameFragment: Boolean = false
    @Inject
    lateinit var rxBus: RxBus
    var mulai = System.nanoTime()

    /**
     * Passed to the receipt and item-list fragments to switch them between read-only and editable.
     */
    enum class MODE {
        READ,
        WRITE
    }

    /**
     * Order matters: inject() must fill stokPresenter before attachView, and the view is attached
     * before listen() starts.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        stokPresenter.attachView(this)
        stokPresenter.listen()
    }

    /**
     * Builds the three lateinit fragments, puts purchaseFragment into frameRight, then asks the
     * presenter to load the purchase fragment and to listen for menu changes in the current
     * orientation.
     */
    override fun initProperties(view: View) {
        stockOpnameFragment = StockOpnameFragment()
        blankFragment = BlankFragment()
        purchaseFragment = PurchaseFragment.newInstance(this)

        session = SessionManager(context)

        childFragmentManager.beginTransaction().replace(R.id.frameRight, purchaseFragment, TAG_RIGHT_FRAGMENT)
                .commit()

        stokPresenter.loadPurchaseFragment(this)
        stokPresenter.listenMenu(isLandscape)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_stok
    }

    /**
     * Every position is recorded, but only position 0 reloads the purchase fragment.
     */
    override fun setMenuPosition(position: Int) {
        menuPos = position
        if (position == 0) {
            stokPresenter.loadPurchaseFragment(this)
        }
    }

    /**
     * Hides the menu and shows the stock-opname frame after placing the stock-opname fragment.
     */
    override fun showStockOpname() {
        stockOpname()
        requireView().findViewById<LinearLayout>(R.id.llMenu).gone()
        requireView().findViewById<FrameLayout>(R.id.frameStockOpname).visible()
    }

    /**
     * runOnUiThread runs the block at once on the UI thread and posts it otherwise.
     * executePendingTransactions finishes the replace inside the block, and the content flipper is
     * then set to its third child (index 2).
     */
    private fun stockOpname() {
        activity?.runOnUiThread {
            childFragmentManager.beginTransaction().replace(R.id.frameStockOpname, stockOpnameFragment, "frame2")
                    .commit()

            childFragmentManager.executePendingTransactions()
        }
        requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild = 2

    }

    /**
     * llMenu and llContent are kept mutually exclusive; showLeft does the reverse.
     */
    override fun hideLeft() {
        requireView().findViewById<LinearLayout>(R.id.llMenu).gone()
        requireView().findViewById<LinearLayout>(R.id.llContent).visible()
    }

    /**
     * Starts a new purchase with an empty Purchase, a cleared receipt and a hidden fab.
     * setSupplier(MasterSupplier()) takes its non-null branch and also resets the flipper to page
     * 0; the editable mode and the content pane follow.
     */
    override fun btnPembelian() {
        this.purchaseData = Purchase()
        receiptFragment?.deleteData()
        resumeEdtSearch()
        listItemFragment?.hideFlayingButton()
        setSupplier(MasterSupplier())
        setMode(MODE.WRITE)
        hideLeft()
    }

    override fun hideRight() {
        requireView().findViewById<FrameLayout>(R.id.frameRightStock).gone()
    }

    override fun showLeft() {
        requireView().findViewById<LinearLayout>(R.id.llMenu).visible()
        requireView().findViewById<LinearLayout>(R.id.llContent).gone()
    }

    override fun showContent() {
        requireView().findViewById<FrameLayout>(R.id.frameRightStock).visible()
    }

    /**
     * Only logs; nothing is shown to the user.
     */
    override fun setMessage(message: String) {
        Log.d("logd", "setMessage: $message")
    }

    /**
     * Messages with known connectivity or JSON-parse phrases are replaced by the localized offline
     * text; for example "Failed to connect to host" shows pembayaran_koneksi_mati, and anything
     * else is shown as given.
     */
    override fun setError(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")) {
            util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
        } else {
            util.Alert(context, message)
        }
    }

    override fun destroy() {
        stokPresenter.detachView()
    }

    /**
     * Unlike the receipt, payment and list setters, this commits without
     * executePendingTransactions, so the swap completes later.
     */
    override fun setFragmentLeft(fragment: StokLeftFragment) {
        if (!onSaveInstanceState) {
            leftStokFragment = fragment
            leftStokFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameLeftStock, it, TAG_LEFT_FRAGMENT).commit()
            }
        }
    }

    /**
     * The replace is forced through with executePendingTransactions, so the receipt is attached
     * when the block ends.
     */
    override fun setFragmentReceiptPurchase(fragment: ReceiptPurchaseFragment) {
        if (!onSaveInstanceState) {
            receiptFragment = fragment

            activity?.runOnUiThread {
                if (receiptFragment != null) {
                    receiptFragment?.let {
                        childFragmentManager.beginTransaction()
                                .replace(R.id.frameLeftContent, it, TAG_LEFT_CONTENT_FRAGMENT).commit()
                    }
                }

                childFragmentManager.executePendingTransactions()
            }
        }
    }

    /**
     * Places the stock payment fragment in frameRightNextContent and flushes the transaction the
     * same way.
     */
    override fun setFragmentPaymentStock(fragment: PaymentStockFragment) {
        if (!onSaveInstanceState) {
            paymentStockFragment = fragment

            activity?.runOnUiThread {
                if (paymentStockFragment != null) {
                    paymentStockFragment?.let {
                        childFragmentManager.beginTransaction()
                                .replace(R.id.frameRightNextContent, it, TAG_RIGHT_CONTENT_PAYMENT_FRAGMENT).commit()
                    }
                }

                childFragmentManager.executePendingTransactions()
            }
        }
    }

    override fun setFragmentListItemPurchase(fragment: ListItemPurchaseFragment) {
        if (!onSaveInstanceState) {
            listItemFragment = fragment

            activity?.runOnUiThread {
                listItemFragment?.let {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.frameRightContent, it, TAG_RIGHT_CONTENT_LIST_FRAGMENT)
                            .commit()
                }

                childFragmentManager.executePendingTransactions()
            }
        }
    }

    /**
     * No executePendingTransactions here, so the receipt may not be attached yet when this
     * returns.
     */
    override fun setFragmentReceiptStockOpname(fragment: ReceiptStockOpnameFragment) {
        if (!onSaveInstanceState) {
            receiptStockOpnameFragment = fragment

            activity?.runOnUiThread {
                receiptStockOpnameFragment?.let {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.frameLeftContent, it, TAG_LEFT_CONTENT_FRAGMENT).commit()
                }
            }
        }
    }

    override fun setFragmentListItemStockOpname(fragment: ListItemStockFragment) {
        if (!onSaveInstanceState) {
            listItemStockOpnameFragment = fragment

            activity?.runOnUiThread {
                listItemStockOpnameFragment?.let {
                    childFragmentManager.beginTransaction()
                            .replace(R.id.frameRightContent, it, TAG_RIGHT_CONTENT_LIST_FRAGMENT).commit()
                }
            }
        }
    }


    /**
     * Returns false when it handled the press and true only when no case matched. Cases are tried
     * in order: content on page 0 goes back to the menu and refreshes the purchase list; page 1
     * goes back to page 0; a visible stock-opname frame goes back to the menu, refreshes it and
     * hides the frame.
     */
    override fun backPress(): Boolean {
        if (requireView().findViewById<LinearLayout>(R.id.llContent).visibility == View.VISIBLE && requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild == 0) {
            showLeft()
            purchaseFragment.refreshData()
        } else if (requireView().findViewById<LinearLayout>(R.id.llContent).visibility == View.VISIBLE && requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild == 1) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild = 0
        } else if (requireView().findViewById<FrameLayout>(R.id.frameStockOpname).visibility == View.VISIBLE) {
            Log.d("logd", "stockOpname: ")
            showLeft()
            refreshMenu()
            requireView().findViewById<FrameLayout>(R.id.frameStockOpname).gone()
        } else {
            return true
        }

        return false
    }

    /**
     * Opens EditStockOpnameDialog for the stock. When the dialog reports the edited stock, it is
     * added to the stock-opname receipt either directly or with an animation from itemView to the
     * new receipt row.
     */
    override fun setItem(stock: Stock, itemView: View?, position: Int, needAnimasi: Boolean) {
        context?.let {
            EditStockOpnameDialog.newInstance(it, stock, object : EditStockOpnameDialog.EditStockOpnameDialogInterface {
                override fun setData(stock: Stock) {
                    if (needAnimasi) {
                        val dependencies = AnimasiItemMasukDependencies()
                        // addItem returns the row the stock landed in. Without a receipt it falls
                        // back to 0, and viewItemStruk is then null.
                        val posItemStruk: Int = receiptStockOpnameFragment?.addItem(stock) ?: 0
                        dependencies.indexPositioItemStruk = posItemStruk
                        dependencies.viewItemStruk = receiptStockOpnameFragment?.getItemByPosition(posItemStruk)
                        dependencies.arahAnimasi = Contants.ANIMASI_STRUK_KEARAH_X_Y

                        activity?.runOnUiThread {
                            // The cast throws ClassCastException unless the host activity is
                            // MainActivity.
                            val animasiItemMasuk = AnimasiItemMasuk(requireView().findViewById<RelativeLayout>(R.id.parent) as ViewGroup, (activity as MainActivity), itemView, dependencies, MasterItem())
                            animasiItemMasuk.setAnimasiEndListener(this@StokFragment)
                            animasiItemMasuk.performAnimasi()
                        }
                    } else {
                        receiptStockOpnameFragment?.addItem(stock)
                    }
                }

                override fun showFlayingButton() {
                    listItemStockOpnameFragment?.showFlayingButton()
                }
            }, goposOptions, false).show(childFragmentManager, "EditStockOpnameDialog")
        }
    }

    /**
     * Empties the stock-opname receipt and hides the list's fab.
     */
    override fun clearStock() {
        receiptStockOpnameFragment?.deleteData()
        listItemStockOpnameFragment?.hideFlayingButton()
    }

    /**
     * Only the position is used; it refreshes that row of the stock-opname receipt adapter.
     */
    override fun end(masterItem: MasterItem, position: Int) {
        receiptStockOpnameFragment?.adapterReceiptStock?.notifyItemChanged(position)
    }

    /**
     * Dummy items, and any item added while CURRENT_TRANSACTION is not MODE_PENJUALAN, are
     * ignored. The animated path recomputes totals on a background thread; the plain path does
     * everything on the calling thread.
     */
    override fun setItem(masterItem: MasterItem, itemView: View?, position: Int, needAnimasi: Boolean) {
        System.nanoTime()
        if (CURRENT_TRANSACTION == Contants.MODE_PENJUALAN && !masterItem.isdummy) {
            if (needAnimasi) {
                AnimasiItemMasukDependencies()
                // The two false flags differ from the plain path's true, true; the returned row
                // index is kept for the later row refresh.
                val posItemStruk: Int = receiptFragment?.addItem(masterItem, purchaseData, CURRENT_TRANSACTION, false, false) ?: 0

                // The no-argument Handler binds to the calling thread's Looper, so this path must
                // be entered from a thread that has one, such as the main thread.
                val mHandler = Handler()

                // totals are computed off the UI thread, the receipt is refreshed back on it
                Thread {
                    // The posted block reads purchaseData.Total afterwards, so the total shown is
                    // whatever updateTotal left in that object.
                    stokPresenter.updateTotal(purchaseData, goposOptions, false)
                    mHandler.post {
                        receiptFragment?.adapterReceiptNotifyItemChanged(posItemStruk)
                        setTotal(purchaseData.Total)
                        afterSetTotal()
                    }
                }.start()
            } else {
                receiptFragment?.addItem(masterItem, purchaseData, CURRENT_TRANSACTION, true, true)

                stokPresenter.updateTotal(purchaseData, goposOptions, false)

                setTotal(purchaseData.Total)
                afterSetTotal()
            }
        }
    }

    /**
     * Same background-total flow as the animated branch of setItem, but without the
     * transaction-mode and dummy checks.
     */
    override fun setItemScan(masterItem: MasterItem) {
        val posItemStruk: Int = receiptFragment?.addItem(masterItem, purchaseData, CURRENT_TRANSACTION, false, false) ?: 0

        val mHandler = Handler()

        Thread {
            stokPresenter.updateTotal(purchaseData, goposOptions, false)
            mHandler.post {
                receiptFragment?.adapterReceiptNotifyItemChanged(posItemStruk)
                setTotal(purchaseData.Total)
                afterSetTotal()
            }
        }.start()
    }

    override fun savePayment(paymentMode: Int, cashAmount: Double, bankAmount: Double, chargeAmount: Double, cashBankAccountSelected: MasterCashBankAccount?) {
        stokPresenter.savePayment(purchaseData, paymentMode, cashAmount, bankAmount, goposOptions, cashBankAccountSelected)
    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>) {

    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>, isTambahan: Boolean) {
    }

    /**
     * Appends straight to the current purchase; the receipt and totals are not refreshed here.
     */
    override fun addPurchaseItemDetail(purchaseItemDetail: PurchaseItemDetail) {
        purchaseData.addPurchaseItemDetail(purchaseItemDetail)
    }

    override fun setDiscount(s: String, d: Double) {
    }

    override fun setDiscounts(l: java.util.ArrayList<FinalDiscount>) {

    }

    override fun isFragmentStockOpname(): Boolean {
        return isStockOpnameFragment
    }

    override fun pleaseCountTotal() {
        stokPresenter.countTotal(purchaseData)
    }

    /**
     * Writes the total into purchaseData first, then pushes it to the receipt and payment
     * fragments, whichever exist.
     */
    override fun setTotal(total: Double) {
        purchaseData.Total = total
        receiptFragment?.setTotal(total)
        paymentStockFragment?.setTotal(total)
    }

    override fun getPurchase(): Purchase {
        return this.purchaseData
    }

    override fun afterSetTotal() {
    }

    override fun resetStock(stockOpname: StockOpname) {

    }

    /**
     * Starts over with a fresh Purchase stamped with the current date and time, and drops the
     * split sale, supplier and area. It then clears the receipt, payment, fab and stock payment
     * children.
     */
    override fun clearSale() {
        this.purchaseData = Purchase()
        this.purchaseData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        this.purchaseData.CreatedTime = util.GetTanggalJamNow().Jam
        this.saleBeingSplitted = null
        this.masterSupplier = null
        this.masterArea = null

        setSupplier(MasterSupplier())

        receiptFragment?.deleteData()
        paymentFragment?.resetPayment()
        listItemFragment?.hideFlayingButton()
        paymentStockFragment?.clearData()

        if (requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild == 1) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild = 0

            listItemFragment?.focuseSearch()
        }
    }

    fun resumeEdtSearch() {
        listItemFragment?.focuseSearch()
    }

    /**
     * Always returns the flipper to page 0. A supplier copies its name, RealSupplierID and
     * DeviceNo into the purchase; null sets SupplierID 0 and an empty name, keeps
     * SupplierDeviceNo, and labels the receipt "Supplier".
     */
    override fun setSupplier(data: MasterSupplier?) {
        this.masterSupplier = data
        requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild = 0

        data?.let {
            purchaseData.SupplierName = it.SupplierName
            purchaseData.SupplierID = it.RealSupplierID
            purchaseData.SupplierDeviceNo = it.DeviceNo

            receiptFragment?.setSupplierName(it.SupplierName)
        } ?: run {
            purchaseData.SupplierID = 0
            purchaseData.SupplierName = ""

            receiptFragment?.setSupplierName("Supplier")
        }
    }

    /**
     * Switches the payment fragment to payment mode, then shows flipper page 1, which backPress
     * leaves by returning to page 0.
     */
    override fun buttonPay() {
        if (requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent) != null) {
            paymentFragment?.setMode(PaymentFragment.MODE._PAYMENT)
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperContent).displayedChild = 1
        }
    }

    override fun callBtnClearSale() {
        listItemFragment?.fabClearAction()
    }

    override fun deleteItem(sd: PurchaseItemDetail) {
        // The index is read before removeData so the removed row's position is still known.
        val integer = receiptFragment?.getAdapterReceiptPurchase()?.datas?.indexOf(sd)
        receiptFragment?.getAdapterReceiptPurchase()?.removeData(sd)

        if (integer != null) {
            // A row past the first only needs notifyItemRemoved. An index of 0 or less also
            // refreshes the remaining range and the whole list. For example, deleting the first of
            // 3 rows leaves 2 and calls notifyItemRangeChanged(0, 2).
            if (integer > 0) {
                receiptFragment?.getAdapterReceiptPurchase()?.notifyItemRemoved(integer)
            } else {
                receiptFragment?.getAdapterReceiptPurchase()?.notifyItemRemoved(integer)
                val sizeChanged = receiptFragment?.getAdapterReceiptPurchase()?.getItemCount() ?: 0
                receiptFragment?.getAdapterReceiptPurchase()?.notifyItemRangeChanged(integer, sizeChanged - integer)
                receiptFragment?.getAdapterReceiptPurchase()?.notifyDataSetChanged()
            }
        }

        // Totals are recounted after every delete, and the fab is hidden once the receipt is
        // empty.
        stokPresenter.countTotal(purchaseData)

        if (receiptFragment?.getAdapterReceiptPurchase()?.getCount() == 0) {
            listItemFragment?.hideFlayingButton()
            receiptFragment?.getAdapterReceiptPurchase()?.notifyDataSetChanged()
        }
    }

    override fun setMode(mode: MODE) {
        listItemFragment?.setMode(MODE.WRITE)
        receiptFragment?.setMode(MODE.WRITE)
    }

    /**
     * Does nothing while the receipt adapter or its list is absent; otherwise an empty list hides
     * the fab and any rows show it.
     */
    override fun resetFabButton() {
        if (receiptFragment?.getAdapterReceiptPurchase()?.datas != null) {
            if (receiptFragment?.getAdapterReceiptPurchase()?.datas?.size == 0) {
                listItemFragment?.hideFlayingButton()
            } else {
                listItemFragment?.showFlayingButton()
            }
        }
    }

    /**
     * Loads an existing purchase by adopting the object, filling the receipt, resolving its
     * supplier by SupplierID and recounting totals. A null purchase keeps the current data but
     * still applies the mode.
     */
    override fun setSale(purchase: Purchase?) {
        purchase?.let {
            this.purchaseData = purchase

            receiptFragment?.setDataAdapter(it)

            val masterSupplier = MasterSupplier().getSupplierByID(
                    context,
                    purchase.SupplierID
            )

            setSupplier(masterSupplier)

            stokPresenter.countTotal(it)
        }

        listItemFragment?.hideFlayingButton()

        // WRITE only when allowEditPembelian is exactly true; the fab is shown again only in
        // WRITE.
        val mode = if (allowEditPembelian == true) MODE.WRITE else MODE.READ
        receiptFragment?.setMode(mode)

        listItemFragment?.setMode(mode)

        if (mode == MODE.WRITE) {
            listItemFragment?.showFlayingButton()
        }
    }

    override fun getSaleSplitted(): Sale? {
        return saleBeingSplitted
    }

    override fun setSaleSplitted(sale: Sale?) {

    }

    /**
     * A null user leaves allowEditPembelian at its previous value.
     */
    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)
        user?.let {
            allowEditPembelian = user.AllowEditPembelian.toBoolean()
        }
    }

    override fun refreshMenu() {
        leftStokFragment?.refresh()
    }

    companion object {
        val requestBluetoothPrinter = 17
        val requestEpsonPrinter = 11
        val requestSendReceipt = 21
        val requestPrintOrderAfterSave = 31
        val requestSupplier = 41
    }
}
