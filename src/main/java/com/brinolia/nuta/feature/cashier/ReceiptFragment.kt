/*
 * Shows the cashier's current Sale on the tablet and sends every edit back to the cashier or the
 * injected presenter. initInjection attaches the presenter and starts it listening, and destroy
 * detaches it when the view goes. initProperties builds the line list and the three footer lists
 * and wires the header buttons. setSale, setTaxs, setDiscounts and the addItem variants then fill
 * them. The lines adapter normally shares the sale's own Details_Item list, so a line added to the
 * sale shows after a notify. Methods that touch adapterReceipt without an isInitialized check need
 * initProperties to have run first.
 */
package com.brinolia.nuta.feature.cashier

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.feature.table.PickerTableActivity
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.util
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject

/**
 * The receipt panel of the tablet cashier: the sale type, table, customer and waitress of the
 * sale, its lines (a tap opens the line for editing), discounts, taxes and the total. The sale
 * itself lives in the cashier (cashierInterface); this panel shows it and hands edits back.
 */
class ReceiptFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    /**
     * Injected in initInjection, attached to this panel there, and detached again in destroy.
     */
    @Inject
    lateinit var receiptPresenter: ReceiptPresenter

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Set by newInstance. While it is null, every action that starts from getSale does nothing.
     */
    var cashierInterface: CashierInterface? = null
    /**
     * Created in initProperties. Methods that can run before the view exists check isInitialized
     * first.
     */
    lateinit var adapterReceipt: AdapterReceipt
    /**
     * Three separate footer adapters, one each for final discounts, taxes and included taxes.
     * setRows replaces each one's rows as a whole.
     */
    private val adapterDiscount = AdapterFooter()
    private val adapterTax = AdapterFooter()
    private val adapterIncludeTax = AdapterFooter()
    /**
     * Used to find row views and visible positions. Before initProperties it is null, so the
     * position getters return 0 and the view getters return null.
     */
    private var layoutManagerStruk: LinearLayoutManager? = null

    /**
     * When set, the cashier's callback shows the sale-type dialog and saves the order. Otherwise
     * the panel shows the dialog itself or asks the cashier to prepare the order.
     */
    private var listener: ReceiptCallback? = null
    /**
     * In history mode a tapped line is never opened for editing.
     */
    private var isHistoryFragment = false
    /**
     * The active dining options, reloaded in initProperties and afterResetOption and replaced by
     * setOpsiMetodes. setTagOpsiMakan matches names against this list.
     */
    private var listOpsiMakan = ArrayList<MasterOpsiMakan>()
    /**
     * Starts as a blank option and keeps its last value whenever a name matches no option.
     */
    private var opsiMakanSelected = MasterOpsiMakan()
    private var listTax = ArrayList<MasterTax>()
    private var custInOrderValue: CustInOrder? = null

    /** Width of the receipt panel, measured once it is laid out. */
    var popWidth = 350

    /** The customer name the order was saved under, and whether it is still in use. */
    val custInOrder: CustInOrder?
        get() = custInOrderValue

    /** Saving the order prints it and then clears the sale. */
    @set:JvmName("printOrderWithClearValue")
    var printOrderWithClear = false

    /** Saving the order prints it and keeps the sale open. */
    @set:JvmName("printOrderWithoutClearValue")
    var printOrderWithoutClear = false

    /** What the cashier does for the panel: show a fragment or dialog, print or save the order. */
    interface ReceiptCallback {
        fun onShowFragment(fragment: Fragment)
        fun onShowDialog(dialog: DialogFragment)
        fun onPrintOrder()
        fun onSimpanOrder()
    }

    companion object {
        fun newInstance(cashierInterface: CashierInterface): ReceiptFragment {
            val receiptFragment = ReceiptFragment()
            receiptFragment.cashierInterface = cashierInterface
            return receiptFragment
        }
    }

    override fun initLayout(): Int = R.layout.fragment_receipt

    /**
     * The presenter is attached before it listens, so anything it pushes back has a view. The
     * matching detach runs from onDestroyView.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        receiptPresenter.attachView(this)
        receiptPresenter.listen()
    }

    override fun initProperties(view: View) {
        adapterReceipt = AdapterReceipt()
        // A tap on a line comes back here through onSelect and opens that line in the edit dialog.
        adapterReceipt.mInterface = object : AdapterReceipt.AdapterReceiptInterface {
            override fun onSelect(saleItemDetail: SaleItemDetail) {
                editLine(saleItemDetail)
            }
        }
        layoutManagerStruk = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.rvReceipt).apply {
            layoutManager = layoutManagerStruk
            adapter = adapterReceipt
        }
        // Each footer list gets its own LinearLayoutManager, because one layout manager can serve
        // only one RecyclerView.
        listOf(
            R.id.rvDiscountReceipt to adapterDiscount,
            R.id.rvTaxReceipt to adapterTax,
            R.id.rvIncludeTaxReceipt to adapterIncludeTax
        ).forEach { (id, footerAdapter) ->
            view.findViewById<RecyclerView>(id).apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = footerAdapter
            }
        }

        view.findViewById<RelativeLayout>(R.id.rlReceiptContainer).let {
            it.viewTreeObserver.addOnGlobalLayoutListener(LayoutWidthListener(this, it))
        }
        view.findViewById<Button>(R.id.btnOpsiMakan).setOnClickListener { chooseSaleType() }
        view.findViewById<Button>(R.id.btnCustomer).setOnClickListener { chooseCustomer() }
        view.findViewById<Button>(R.id.btnWaitress).setOnClickListener { chooseWaitress() }
        view.findViewById<Button>(R.id.btnTable).setOnClickListener { chooseTable() }
        view.findViewById<Button>(R.id.btnClearSale).setOnClickListener { cashierInterface?.callBtnClearSale() }
        // The waitress button shows only when the waitress module is on; afterResetOption applies
        // the same rule after the options change.
        view.findViewById<Button>(R.id.btnWaitress).visibleIf(getGoposOptions().WaitressModule)

        // The active options are read from storage now, so names can be matched at once. The
        // presenter's loadOpsiMakan may later replace the list through setOpsiMetodes.
        listOpsiMakan = MasterOpsiMakan.getListOpsiMakanAktif(requireContext())
        receiptPresenter.loadOpsiMakan()
        receiptPresenter.setDictItems()
        // With no sale yet the panel stays empty until setSale is called.
        cashierInterface?.getSale()?.let { setSale(it) }
    }

    /** Opens a line for editing (quantity, note, discount) unless it cannot be changed any more. */
    private fun editLine(s: SaleItemDetail) {
        val sale = cashierInterface?.getSale() ?: return
        // A history panel or a read-only sale ignores the tap without any message.
        if (isHistoryFragment || sale.IsReadOnly) return
        // A fully cancelled line, for example Quantity 2 with QtyCanceled 2, gets an alert and no
        // dialog.
        if (s.Quantity == s.QtyCanceled) {
            util.Alert(context, getString(R.string.item_ini_sudah_dibatalkan_pesanannya_tidak_bisa_diedit))
            return
        }
        // A canceller line has a negative quantity that mirrors QtyCanceler, for example Quantity
        // -2 with QtyCanceler 2. It stays locked unless it belongs to the sale's current order
        // round.
        if (-s.Quantity == s.QtyCanceler && sale.RepeatOrderNumber != s.RepeatOrderNumber) {
            util.Alert(context, getString(R.string.item_ini_merupakan_pembatal_pesanan_tidak_bisa_diedit))
            return
        }
        // The edited line comes back through ReceiptFragmentInitPropertiesOnSelect, which holds
        // this panel and the line. The dialog also gets the sale's dining option and order round.
        EditTransactionDialog.newInstance(
            s, ReceiptFragmentInitPropertiesOnSelect(this, s), true, getGoposOptions(),
            sale.opsiMakan, false, sale.RepeatOrderNumber
        ).show(childFragmentManager, "EditTransactionDialog")
    }

    private fun chooseSaleType() {
        val sale = cashierInterface?.getSale() ?: return
        if (sale.IsReadOnly) return
        val dialog = ChooseSaleTypeDialog.newInstance(sale.OpsiMakanID, sale, SaleTypeDialogListener(sale, this))
        // With a callback, onShowDialog returns Unit, which is not null, so the fallback runs only
        // when no callback is set.
        listener?.onShowDialog(dialog) ?: dialog.show(childFragmentManager, "ChooseSaleTypeDialog")
    }

    /** Opens the table picker on the sale's current area, tables and guests; it answers with EventDining. */
    private fun chooseTable() {
        val sale = cashierInterface?.getSale() ?: return
        if (sale.IsReadOnly) return
        // Without tables from the cashier, empty arrays are sent.
        val tables = cashierInterface?.getTables() ?: arrayListOf()
        val intent = Intent(context, PickerTableActivity::class.java)
        // The area extras are added only when the cashier has an area.
        cashierInterface?.getArea()?.let { intent.putExtra("area_id", it.RealAreaID).putExtra("area_device_no", it.DeviceNo) }
        intent.putExtra("pax", sale.Pax)
        // Table ids and device numbers go as two parallel arrays in the same order, so index i of
        // each names one table.
        intent.putExtra("table_ids", tables.map { it.DiningTableID }.toIntArray())
        intent.putExtra("table_device_nos", tables.map { it.DiningTableDeviceNo }.toIntArray())
        startActivity(intent)
    }

    private fun chooseCustomer() {
        val sale = cashierInterface?.getSale() ?: return
        if (sale.IsReadOnly) return
        val intent = Intent(context, CustomerActivity::class.java)
        intent.putExtra("custId", sale.CustomerID)
        // CLEAR_TOP with SINGLE_TOP reuses an existing CustomerActivity in the task: the
        // activities above it close and it receives the new intent instead of being created again.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    private fun chooseWaitress() {
        val sale = cashierInterface?.getSale() ?: return
        if (sale.IsReadOnly) return
        val intent = Intent(context, WaitressActivity::class.java)
        intent.putExtra("id", sale.WaitressID)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    fun setListener(listener: ReceiptCallback) {
        this.listener = listener
    }

    fun setHistoryFragment(isHistory: Boolean) {
        isHistoryFragment = isHistory
    }

    fun setPrintOrderWithClear(value: Boolean) {
        printOrderWithClear = value
    }

    fun setPrintOrderWithoutClear(value: Boolean) {
        printOrderWithoutClear = value
    }

    fun setCustInOrder(custInOrder: CustInOrder) {
        custInOrderValue = custInOrder
    }

    /** Forgets the customer the order was checked against, so the next save checks again. */
    fun resetCust() {
        custInOrderValue = null
    }

    /** Shows the whole sale: header buttons, lines and total. */
    fun setSale(sale: Sale) {
        // Before the view exists nothing is shown; initProperties shows the sale again once the
        // view is built.
        if (view == null) return
        setTagOpsiMakan(sale.NamaOpsiMakan)
        setButtonLabel(sale.DiningTable)
        setButtonCustomer(sale.CustomerName)
        setButtonWaitress(sale.WaitressName)
        setEtDriver(sale.DriverName)
        // The orderer field is filled with the customer name as well.
        setEtPemesan(sale.CustomerName)
        // From here the adapter shares the sale's own list, so later changes to Details_Item show
        // after a notify.
        adapterReceipt.datas = sale.Details_Item
        adapterReceipt.notifyDataSetChanged()
        setTotal(sale.Total)
        // setSale always hides the paid footer.
        hidePaid()
    }

    fun setItems(items: ArrayList<SaleItemDetail?>) {
        // Nulls are dropped into a new list. The adapter no longer shares the sale's list until
        // refreshAdapter or addItem attaches it again.
        adapterReceipt.datas = ArrayList(items.filterNotNull())
        refreshAdapter()
    }

    /** Adds a line of the sale to the panel (the sale already holds it) and scrolls to it. */
    override fun addItem(saleData: Sale, item: SaleItemDetail, cektambahanke: Boolean, position: Int) {
        // The line is added only if that same object is not already in the sale; the check is by
        // identity. A caller that has already added the line therefore gets no duplicate.
        if (saleData.Details_Item.none { it === item }) saleData.Details_Item.add(item)
        // Without the adapter the sale still receives the line; only the display is skipped.
        if (!::adapterReceipt.isInitialized) return
        val datas = adapterReceipt.datas
        // Attaches the adapter back to the sale's list after setItems gave it a copy.
        if (datas !== saleData.Details_Item) {
            adapterReceipt.datas = saleData.Details_Item
        }
        // indexOf compares by equals. When the line is not found the whole list is redrawn.
        val index = adapterReceipt.datas.indexOf(item)
        if (index >= 0) {
            adapterReceipt.notifyItemChanged(index)
            view?.findViewById<RecyclerView>(R.id.rvReceipt)?.scrollToPosition(index)
        } else {
            adapterReceipt.notifyDataSetChanged()
        }
    }

    /**
     * Adds one unit of a master item to the sale: a line of the same item from this order round
     * (no variant, modifier, note or discount) gets one more, otherwise a new line is made. Returns
     * the row of that line; withCountTotal lets the cashier recount at once.
     */
    fun addItem(masterItem: MasterItem, saleData: Sale, mode: Int, withNotifyChanged: Boolean, withCountTotal: Boolean): Int {
        // Only the sales mode adds. Any other mode returns -1 and leaves the sale untouched.
        if (mode != Contants.MODE_PENJUALAN) return -1
        // The first line of an empty sale stamps the sale's creation date and time.
        if (saleData.Details_Item.isEmpty()) {
            saleData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
            saleData.CreatedTime = util.GetTanggalJamNow().Jam
        }
        // Only a plain line takes the extra unit: same item and device number, current order
        // round, no variant, modifier, note, discount or promo, uncancelled and positive. A line
        // with a note, or one from an earlier round, gets a new line beside it.
        var index = saleData.Details_Item.indexOfFirst {
            it.ItemID == masterItem.RealItemID && it.ItemDeviceNo == masterItem.DeviceNo &&
                it.RepeatOrderNumber == saleData.RepeatOrderNumber && it.VarianID == 0 &&
                it.Details_Modifier.isEmpty() && it.Note.isEmpty() && it.Discount.isEmpty() &&
                it.FreePromoID == 0 && it.QtyCanceled == 0.0 && it.Quantity > 0
        }
        if (index >= 0) {
            val line = saleData.Details_Item[index]
            // For example, quantity 2 at a unit price of 12500 becomes 3, with a subtotal of 37500
            // rounded to 4 decimals.
            line.Quantity += 1
            line.SubTotal = util.MultiplyRoundTo4Decimal(line.Quantity, line.UnitPrice)
        } else {
            val detail = SaleItemDetail(masterItem, context)
            detail.RepeatOrderNumber = saleData.RepeatOrderNumber
            saleData.Details_Item.add(detail)
            // The new line is last, so its row is size minus one.
            index = saleData.Details_Item.size - 1
        }
        if (::adapterReceipt.isInitialized) {
            adapterReceipt.datas = saleData.Details_Item
            if (withNotifyChanged) adapterReceipt.notifyDataSetChanged() else adapterReceipt.notifyItemChanged(index)
        }
        // Promos are evaluated again on every add, before any recount of the total.
        receiptPresenter.RefreshGetPromo(saleData)
        if (withCountTotal) cashierInterface?.pleaseCountTotal(true)
        return index
    }

    fun addItem(saleItemDetail: SaleItemDetail) {
        // Writes into whatever list the adapter holds, which is normally the sale's own
        // Details_Item. It needs initProperties to have run.
        adapterReceipt.datas.add(saleItemDetail)
        adapterReceipt.notifyItemInserted(adapterReceipt.datas.size - 1)
    }

    fun updateItem(saleItemDetail: SaleItemDetail, position: Int) {
        // Positions outside the list are ignored.
        if (position in adapterReceipt.datas.indices) {
            adapterReceipt.datas[position] = saleItemDetail
            adapterReceipt.notifyItemChanged(position)
        }
    }

    fun adapterReceiptNotifyItemChanged(position: Int) {
        adapterReceipt.notifyItemChanged(position)
    }

    fun refreshAdapter() {
        if (!::adapterReceipt.isInitialized) return
        // Re-links the adapter to the sale's list. Without a cashier or a sale it only redraws the
        // current data.
        cashierInterface?.getSale()?.let { adapterReceipt.datas = it.Details_Item }
        adapterReceipt.notifyDataSetChanged()
    }

    fun refreshDictItemsForPromo() {
        receiptPresenter.setDictItems()
    }

    fun setTagOpsiMakan(name: String) {
        // An empty name shows the generic sale-type label.
        view?.findViewById<Button>(R.id.btnOpsiMakan)?.text = name.ifEmpty { getString(R.string.tipe_penjualan) }
        // A name that matches no active option keeps the previous selection.
        opsiMakanSelected = listOpsiMakan.firstOrNull { it.NamaOpsiMakan == name } ?: opsiMakanSelected
        // the cashier takes the chosen option over (its type, id and account) as the phone receipt hands it on
        listOpsiMakan.firstOrNull { it.NamaOpsiMakan == name }?.let { cashierInterface?.setOpsiMakan(it, true) }
    }

    fun setTagOpsiMakanDefault() {
        // With no active options an empty name is passed, so the button shows the generic label
        // and the selection stays as it was.
        setTagOpsiMakan(listOpsiMakan.firstOrNull()?.NamaOpsiMakan ?: "")
    }

    fun setButtonLabel(label: String) {
        view?.findViewById<Button>(R.id.btnTable)?.apply {
            text = label
            // The table button shows only when dining tables are on in the options, whatever its
            // label.
            visibleIf(getGoposOptions().DiningTable)
        }
    }

    fun setButtonCustomer(name: String) {
        view?.findViewById<Button>(R.id.btnCustomer)?.text = name
    }

    fun setButtonWaitress(name: String) {
        view?.findViewById<Button>(R.id.btnWaitress)?.text = name
    }

    fun setEtDriver(name: String) {
        view?.findViewById<EditText>(R.id.etDriver)?.setText(name)
    }

    fun setEtPemesan(name: String) {
        view?.findViewById<EditText>(R.id.etPemesan)?.setText(name)
    }

    fun setTotal(total: Double) {
        val ctx = context ?: return
        view?.findViewById<TextView>(R.id.tvTotalReceipt)?.text = total.toRp(ctx, true)
    }

    /** Shows the sale's final discount as one footer row; an empty name removes it. */
    fun setDiscount(name: String, value: Double) {
        val ctx = context ?: return
        // The value is shown negated, so 5000 appears as -5000 in currency form.
        adapterDiscount.setRows(if (name.isEmpty()) emptyList() else listOf(name to (-value).toRp(ctx, true)))
    }

    override fun setDiscounts(l: ArrayList<FinalDiscount>) {
        // Here a "-" is prefixed to the value as plain text; the value is not formatted as
        // currency.
        adapterDiscount.setRows(l.map { it.DiscountName to "-" + it.DiscountValue })
    }

    override fun setTaxs(l: ArrayList<Tax>) {
        // An empty tax list hides the whole tax section.
        view?.findViewById<LinearLayout>(R.id.llTaxReceipt)?.visibleIf(l.isNotEmpty())
        adapterTax.setRows(l.map { it.TaxName to it.TaxValue })
    }

    override fun setIncludeTaxs(l: ArrayList<Tax>) {
        view?.findViewById<LinearLayout>(R.id.llIncludeTaxReceipt)?.visibleIf(l.isNotEmpty())
        adapterIncludeTax.setRows(l.map { it.TaxName to it.TaxValue })
    }

    fun hideTax() {
        view?.findViewById<LinearLayout>(R.id.llTaxReceipt)?.gone()
    }

    fun hideFooterIncludeTax() {
        view?.findViewById<LinearLayout>(R.id.llIncludeTaxReceipt)?.gone()
    }

    fun hidePaid() {
        view?.findViewById<LinearLayout>(R.id.llPaidReceipt)?.gone()
    }

    /** Tells the cashier when the chosen customer still has deposit left. */
    fun showSnackbarDeposit() {
        // A DepositPelanggan option of 0 turns the notice off.
        if (getGoposOptions().DepositPelanggan == 0) return
        val sale = cashierInterface?.getSale() ?: return
        val cashIns = CashBankIn.getCashBackInByCustomerId(context, sale.CustomerID, sale.CustomerDeviceNo)
        // Deposit left is all cash-in amounts minus the deposit used. For example, 200000 in and
        // 150000 used leaves 50000, and only a positive balance shows the snackbar.
        val deposit = cashIns.sumOf { it.Amount } - cashIns.sumOf { it.DepositUsed.toDouble() }
        if (deposit > 0) {
            // Needs the view and the context to exist; requireView and requireContext throw
            // otherwise.
            Snackbar.make(requireView(), "Pelanggan punya deposit ${deposit.toRp(requireContext(), true)}", Snackbar.LENGTH_SHORT).show()
        }
    }

    fun getViewHeader(): View? = view?.findViewById(R.id.llHeaderReceipt)

    fun getViewFooter(): View? = view?.findViewById(R.id.llFooterReceipt)

    /**
     * Null when the row is not laid out or initProperties has not run.
     */
    fun getItemByPosition(position: Int): View? = layoutManagerStruk?.findViewByPosition(position)

    /**
     * An empty receipt gives -1, and getLastItemView then finds no row.
     */
    fun getLastItemStrukPosition(): Int = adapterReceipt.itemCount - 1

    fun getLastItemView(): View? = getItemByPosition(getLastItemStrukPosition())

    /**
     * RecyclerView's own finders return -1 (NO_POSITION) when no row is visible. 0 is returned
     * only when there is no layout manager.
     */
    fun getFirstVisibleItemStrukPos(): Int = layoutManagerStruk?.findFirstVisibleItemPosition() ?: 0

    fun getLastVisibleItemStrukPos(): Int = layoutManagerStruk?.findLastVisibleItemPosition() ?: 0

    fun scrollToClearSale() {
        // Hands the scroll view and this panel to the shared scrollToClearSale. Nothing happens
        // before the view exists.
        view?.findViewById<NestedScrollView>(R.id.nsvReceipt)?.let { scrollToClearSale(it, this) }
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        view?.findViewById<Button>(R.id.btnWaitress)?.visibleIf(goposOptions.WaitressModule)
        // requireContext throws if the panel is no longer attached.
        listOpsiMakan = MasterOpsiMakan.getListOpsiMakanAktif(requireContext())
        refreshAdapter()
    }

    // region ReceiptInterface
    override fun payData() {
        cashierInterface?.buttonPay()
    }

    override fun saveData() {
        // Uses the same rule as the sale-type dialog: the callback if set, otherwise the cashier
        // prepares the order.
        listener?.onSimpanOrder() ?: cashierInterface?.prepareSimpanOrder()
    }

    /**
     * Clears only what the panel shows: lines, footers, customer, waitress, table and total. The
     * sale itself and the dining-option button are left as they are.
     */
    override fun deleteData() {
        if (!::adapterReceipt.isInitialized) return
        adapterReceipt.datas = ArrayList()
        adapterReceipt.notifyDataSetChanged()
        adapterDiscount.setRows(emptyList())
        adapterTax.setRows(emptyList())
        adapterIncludeTax.setRows(emptyList())
        setButtonCustomer("")
        setButtonWaitress("")
        setButtonLabel("")
        setTotal(0.0)
    }

    override fun pleaseChooseVariantAdaPromo(
        saleData: Sale,
        itemGratis: MasterItem,
        pleaseRemoveItemGratis: ArrayList<SaleItemDetail>,
        maxQty: Double,
        namaPromo: String,
        promoID: Int
    ) {
        // one dialog per promo and free item, and only when there is a variant to choose
        if (promoID <= 0 || itemGratis.Details_Varian.size <= 1) return
        // One dialog per promo id and free item, compared by equals. The list is cleared when the
        // dialog answers or is dismissed, so the same promo can ask again afterwards.
        if (promoDialogsShown.any { it.first == promoID && it.second == itemGratis }) return
        promoDialogsShown.add(promoID to itemGratis)
        ChooseVariantDialogOld.newInstance(itemGratis, object : ChooseVariantDialog.InterfaceDialog {
            // each chosen variant becomes a free promo line
            override fun setData(sd: ArrayList<SaleItemDetail>) {
                promoDialogsShown.clear()
                sd.forEach {
                    // Each chosen variant becomes a free line: a 100% discount, a zero subtotal
                    // and a note naming the promo. The promo id and the discount also keep the
                    // merge in addItem from ever adding units to it.
                    it.FreePromoID = promoID
                    it.Discount = "100%"
                    it.Note = "Promo $namaPromo"
                    it.SubTotal = 0.0
                    it.SubTotalAfterFinalDiscount = 0.0
                    saleData.Details_Item.add(it)
                    // The line was just added above, so addItem finds it by identity and does not
                    // add it a second time.
                    addItem(saleData, it, true, Contants.MODE_PENJUALAN)
                }
                refreshAdapter()
                // The total is recounted once, after all the free lines are in.
                cashierInterface?.pleaseCountTotal(true)
            }

            override fun onDismissDialog() {
                promoDialogsShown.clear()
            }
        }, pleaseRemoveItemGratis, maxQty, namaPromo, promoID).show(childFragmentManager, "ChooseVariantDialog")
    }

    /**
     * Declared after its first use; this is harmless because it is only read inside methods, after
     * construction has finished.
     */
    private val promoDialogsShown = ArrayList<Pair<Int, MasterItem>>()

    /** A renamed or repriced master item shows its new name on the lines already in the sale. */
    override fun onUpdateItem(
        masterItem: MasterItem,
        selectedCategory: MasterCategory?,
        adapterPos: Int,
        listPos: Int,
        isDifferentCategory: Boolean,
        prevCategoryId: Int,
        isCashier: Boolean
    ) {
        if (!::adapterReceipt.isInitialized) return
        // Every line of that item and device number is renamed, in every order round. Only the
        // name is copied.
        adapterReceipt.datas.forEachIndexed { index, sid ->
            if (sid.ItemID == masterItem.RealItemID && sid.ItemDeviceNo == masterItem.DeviceNo) {
                sid.ItemName = masterItem.ItemName
                adapterReceipt.notifyItemChanged(index)
            }
        }
    }

    override fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String) {
        // Positions outside the list are ignored.
        if (position in adapterReceipt.datas.indices) {
            adapterReceipt.datas[position].Note = note
            adapterReceipt.notifyItemChanged(position)
        }
    }

    override fun setListTax(listTax: ArrayList<MasterTax>) {
        this.listTax = listTax
    }

    /**
     * With no dining options the button is hidden; setOpsiMetodes shows it again.
     */
    override fun setOpsiNullMetodes() {
        view?.findViewById<Button>(R.id.btnOpsiMakan)?.gone()
    }

    override fun setOpsiMetodes(labels: ArrayList<String>, masterOpsiMakans: ArrayList<MasterOpsiMakan>, withPerformClick: Boolean) {
        listOpsiMakan = masterOpsiMakans
        view?.findViewById<Button>(R.id.btnOpsiMakan)?.visible()
        val sale = cashierInterface?.getSale()
        // The sale's current option is kept if it is still in the new list. Otherwise the first
        // option is chosen only when withPerformClick is set; if not, the previous selection
        // stays.
        val current = masterOpsiMakans.firstOrNull { it.NamaOpsiMakan == sale?.NamaOpsiMakan }
        if (current != null) {
            opsiMakanSelected = current
        } else if (withPerformClick && masterOpsiMakans.isNotEmpty()) {
            opsiMakanSelected = masterOpsiMakans[0]
        }
        // setTagOpsiMakan updates the label and passes a matching option on to the cashier.
        setTagOpsiMakan(opsiMakanSelected.NamaOpsiMakan)
    }

    override fun getOpsiMakanSelected(): MasterOpsiMakan = opsiMakanSelected

    override fun successSaveOptions() {
        receiptPresenter.loadOpsiMakan()
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }
    // endregion

    override fun backPress(): Boolean = false

    override fun destroy() {
        // The guard makes a second call after the detach do nothing.
        if (receiptPresenter.isViewAttached()) receiptPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter comes with each view (initInjection) and ends with it; onDestroy finds it detached.
        destroy()
    }

    class ViewHolderReceipt(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** The lines of the sale: quantity, name with variant, modifiers and note, and subtotal. */
    class AdapterReceipt : RecyclerView.Adapter<ViewHolderReceipt>() {
        /**
         * Normally the same list object as the sale's Details_Item, so editing it edits the sale.
         */
        var datas: ArrayList<SaleItemDetail> = ArrayList()
        var mInterface: AdapterReceiptInterface? = null
        /**
         * Taken from the parent when a holder is created; binding uses it for currency text and
         * strings.
         */
        lateinit var context: Context

        interface AdapterReceiptInterface {
            fun onSelect(saleItemDetail: SaleItemDetail)
        }

        val count: Int
            get() = datas.size

        fun removeData(saleItemDetail: SaleItemDetail) {
            // Removes from the list only, and so from the sale too when the list is shared. The
            // caller must notify the adapter.
            datas.remove(saleItemDetail)
        }

        override fun getItemCount(): Int = datas.size

        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReceipt {
            context = parent.context
            val holder = ViewHolderReceipt(
                LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_line, parent, false)
            )
            holder.itemView.setOnClickListener(AdapterReceiptClickListener(holder, this))
            holder.itemView.setOnTouchListener(AdapterReceiptTouchListener(holder, this))
            return holder
        }

        override fun onBindViewHolder(holder: ViewHolderReceipt, position: Int) {
            val sid = datas[position]
            // The shown quantity nets out cancellations. Quantity 3 with QtyCanceled 1 shows 2,
            // and a canceller with Quantity -2 and QtyCanceler 2 shows 0.
            val qty = sid.Quantity + sid.QtyCanceler - sid.QtyCanceled
            holder.itemView.findViewById<TextView>(R.id.tvQtyReceipt).text = NumberUtil.getStringOfDouble(qty, "in")
            holder.itemView.findViewById<TextView>(R.id.tvItemNameReceipt).text =
                if (sid.VarianName.isEmpty()) sid.ItemName else "${sid.ItemName} - ${sid.VarianName}"
            holder.itemView.findViewById<TextView>(R.id.tvSubTotalReceipt).text = sid.SubTotal.toRp(context)
            // One detail line per modifier, then the discount, then the note. The detail view is
            // hidden when there are none.
            val details = ArrayList<String>()
            sid.Details_Modifier.forEach { details.add("${it.ModifierName}: ${it.ChoiceName}") }
            if (sid.Discount.isNotEmpty()) details.add(context.getString(R.string.discount) + " " + sid.Discount)
            if (sid.Note.isNotEmpty()) details.add(sid.Note)
            holder.itemView.findViewById<TextView>(R.id.tvDetailReceipt).apply {
                text = details.joinToString("\n")
                visibleIf(details.isNotEmpty())
            }
        }
    }

    class ViewHolderFooter(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** Name and amount rows under the lines (discounts, taxes). */
    class AdapterFooter : RecyclerView.Adapter<ViewHolderFooter>() {
        /**
         * Each row is a name and an amount already formatted by the caller.
         */
        private var rows: List<Pair<String, String>> = emptyList()

        /**
         * Replaces all rows and redraws the whole list.
         */
        fun setRows(rows: List<Pair<String, String>>) {
            this.rows = rows
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderFooter =
            ViewHolderFooter(LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_footer, parent, false))

        override fun onBindViewHolder(holder: ViewHolderFooter, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tvFooterName).text = rows[position].first
            holder.itemView.findViewById<TextView>(R.id.tvFooterValue).text = rows[position].second
        }
    }
}
