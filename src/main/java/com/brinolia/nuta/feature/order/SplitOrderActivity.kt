/*
 * Splits one sale into two. The presenter delivers the sale through setSale, which copies each
 * detail row that still has a quantity into datasFrom. Taps then move one unit at a time between
 * datasFrom and datasTo, and each move re-derives subtotals and the ingredient, modifier and
 * product usage on both sides. Two AdapterSplit instances render those same two activity lists,
 * chosen by isRight, and each row nests an AdapterSplitSub listing its variant and modifier
 * choices. The pay button tags each moved row's note and hands the sale, both lists and the
 * customer text to splitOrderPresenter.bayarSale, while isNeedUnloadSale decides whether onDestroy
 * unloads the sale.
 */
package com.brinolia.nuta.feature.order

import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.brinolia.nuta.utils.util.FormattedStringToDouble
import com.brinolia.nuta.utils.util.MultiplyRoundTo4Decimal
import com.brinolia.nuta.utils.util.formatDecimalToPrice

import kotlinx.android.synthetic.main.activity_split_order.*
import kotlinx.android.synthetic.main.item_receipt_sub.view.*
import kotlinx.android.synthetic.main.item_split.view.*

import javax.inject.Inject

/**
 * Acts as the presenter's view: setSale fills the source list, successSave closes the screen, and
 * setError reports a failed pay request. The split itself lives only in the two in-memory lists
 * until pay is pressed.
 */
class SplitOrderActivity: BaseActivity(), SplitOrderPresenter.Interface{
                /**
                 * Starts true, so leaving by back or by any other route unloads the sale. The pay
                 * handler clears it right before calling the presenter, and setError sets it
                 * again.
                 */
                private var isNeedUnloadSale = true
                    override fun onDestroy() {
                        super.onDestroy()
                        // Skipping the unload after a successful pay is what keeps the sale loaded
                        // while the presenter finishes. After successSave the flag is still false,
                        // so finish does not unload it.
                        if (isNeedUnloadSale)
                        SaleNotDownloaded.unloadSale(baseContext)
                    }
                        /**
                         * Injected in initInjection. It is used by setSale's caller through
                         * get(id, devno) and by the pay button through bayarSale.
                         */
                        @Inject
                        lateinit var splitOrderPresenter: SplitOrderPresenter

                        @Inject
    lateinit var gson: Gson

    /**
     * Injection must come before attachView, because attachView is called on the lateinit
     * presenter that inject fills in.
     */
    override fun initInjection() {
        val component = activityComponent
            component?.inject(this)
            splitOrderPresenter.attachView(this)

    }

    /**
     * setTheme runs before setContentView so the inflated layout picks up the dialog theme in
     * landscape and the normal theme in portrait.
     */
    override fun initLayout() {
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // needSetOrientation is false only on API level 26 (Build.VERSION_CODES.O) and true on
        // every other level.
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        needSetOrientation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        setContentView(R.layout.activity_split_order)
        // In landscape the screen is shown as a dialog, and the width is set on the window's
        // layout attributes to 80% of the display width. For example, a display 1920 pixels wide
        // gives 1536.
        if(isLandscape()){
            var displayMetrics = getMetrics()
            var height = (displayMetrics.heightPixels).toInt()
            var width = (displayMetrics.widthPixels * 0.8).toInt()
            var params = window.attributes
            params.width = width
        }

        // The toolbar is registered as the action bar in both orientations but is visible only in
        // portrait, where the screen is full size.
        setSupportActionBar(toolbar)
        toolbar.visibility = if(isLandscape()) View.GONE else View.VISIBLE

    }




    /**
     * Sets up the two lists and the buttons, and asks the presenter for the sale named in the
     * intent. The presenter is expected to answer through setSale.
     */
    override fun initProperties() {

        // In landscape the two lists sit side by side, separated by vHSplit. In portrait they are
        // stacked, separated by vVSplit.
        if(isLandscape()){
            splitContainer.orientation = LinearLayout.HORIZONTAL
            vHSplit.visibility = View.VISIBLE
            vVSplit.visibility = View.GONE
        }
        else{
            splitContainer.orientation = LinearLayout.VERTICAL
            vHSplit.visibility = View.GONE
            vVSplit.visibility = View.VISIBLE
        }


        // Each RecyclerView needs its own LayoutManager instance, so two are created even though
        // their settings are identical.
        linearLayoutManagerFrom = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        linearLayoutManagerTo = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // isRight has to be set explicitly because it defaults to true. With the default, both
        // adapters would read datasTo and the source list would never be shown.
        adapterSplitFrom = AdapterSplit()
        adapterSplitFrom.isRight = false
        adapterSplitTo = AdapterSplit()
        adapterSplitTo.isRight = true
       recyclerViewFrom.layoutManager = linearLayoutManagerFrom
        recyclerViewFrom.adapter = adapterSplitFrom
        recyclerViewTo.layoutManager = linearLayoutManagerTo
        recyclerViewTo.adapter = adapterSplitTo
        // Both extras are required. Without them get is never called, selectedSale stays null, and
        // the pay button does nothing. The 0 defaults are never used because hasExtra has already
        // been checked.
        if(intent.hasExtra("id") && intent.hasExtra("devno")){

            var id = intent.getIntExtra("id", 0)
            var devno = intent.getIntExtra("devno", 0)
           splitOrderPresenter.get(id, devno)
        }

        // Closing here leaves isNeedUnloadSale true, so onDestroy unloads the sale.
        btnBack.setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                finish()
            }
        })

        // Users whose AllowBayar is 0 never see the pay button, so they cannot reach bayarSale
        // from this screen.
        if(LoginHelper.getInstance().user.AllowBayar == 0){
            btnPay.gone()
        }
       btnPay.setOnClickListener(object : NutaOnClickListener(){
           override fun onSingleClick(v: View?) {
               // Matches an order number of the form SO/<6 digits>/<digits>/<digits>. This is how
               // an earlier split's source number is found inside a note.
               val regex = Regex("SO/\\d{6}/\\d+/\\d+")
               // Pressing pay before the presenter has delivered a sale does nothing, with no
               // message.
               if(selectedSale != null){
                   // Both sides must keep at least one row: moving everything, or nothing, shows
                   // the confirmation message instead of calling the presenter.
                   if(datasFrom.size > 0 && datasTo.size > 0){
                       var note = ""
                       // Every row in datasTo gets its note rewritten, whether its quantity was
                       // merged into an existing row or added as a new row.
                       datasTo.forEach {
                           var match = regex.find(it.Note)?.value
                           // If the note already carries the "Split Dari Order" marker (any case)
                           // and holds a different order number, that number is swapped for the
                           // current one. For example, "Split Dari Order\nSO/123456/1/2" becomes
                           // "...SO/654321/3/4". Otherwise, including when the number found
                           // already equals the current one, the marker and the number are
                           // appended on new lines.
                           if(it.Note.contains("Split Dari Order", true)){
                               note = if(match != null && match != selectedSale!!.SaleOrderNumber) it.Note.replace(match, selectedSale!!.SaleOrderNumber) else it.Note +"\n" + "Split Dari Order" + "\n" + selectedSale!!.SaleOrderNumber
                           }
                           else {
                               // A note without the marker gets the marker and the order number
                               // appended after a newline. An empty note gets them with no leading
                               // newline.
                               note = if(it.Note.isNotEmpty())
                                it.Note +"\n" + "Split Dari Order" + "\n" + selectedSale!!.SaleOrderNumber
                               else
                                   "Split Dari Order" + "\n" + selectedSale!!.SaleOrderNumber
                           }
                           it.Note = note
                       }

                           // This is cleared only once both sides pass the checks, just before
                           // the save, so the sale stays loaded for it.
                           isNeedUnloadSale = false
                           // The customer text is passed exactly as typed. The presenter answers
                           // through successSave or setError.
                           splitOrderPresenter.bayarSale(selectedSale!!, datasFrom, datasTo, etCustomer.text.toString())
                   }
                   else{
                       // Shown when either side would be empty. isNeedUnloadSale is left
                       // unchanged, so the sale is still unloaded if the user backs out.
                       util.Confirm(this@SplitOrderActivity, "Order yang di-split tidak boleh kosong")
                   }}
           }
       })

    }

    lateinit var linearLayoutManagerFrom: LinearLayoutManager
           lateinit var linearLayoutManagerTo: LinearLayoutManager
           lateinit var adapterSplitFrom: AdapterSplit
           lateinit var adapterSplitTo: AdapterSplit
           /**
            * datasFrom and datasTo are the only storage for the two sides. Both adapters read them
            * live through AdapterSplit.datas, so replacing these objects instead of mutating them
            * would still be picked up, but adapter notification is always the caller's job.
            */
           var datasFrom = ArrayList<SaleItemDetail>()
           var datasTo = ArrayList<SaleItemDetail>()
    /**
     * Set by setSale and only read by the pay handler. A null value means the load failed or has
     * not arrived.
     */
    private var selectedSale: Sale? = null
    private var saleDest: Sale? = null

    /**
     * Builds the header caption and rebuilds datasFrom from the sale's detail rows. datasTo is not
     * cleared here, so this is meant to run once, when the sale is first loaded.
     */
    override fun setSale(s: Sale?) {
        selectedSale = s
        if(s != null) {
            var caption = ""
            // Caption rules: dine-in (1) with a table name shows the table, plus the customer if
            // one is present. Type 3 shows the driver. Everything else shows the customer. For
            // example, table "5" with customer "Budi" gives "Split dari  Meja 5, Pelanggan Budi",
            // with a double space, because " Meja" carries its own leading space.
            if(s.DineInOrTakeAway == 1 && s.DiningTable.isNotEmpty()) {
                caption = "Split dari " + " Meja " + s.DiningTable
                if (s.CustomerName.isNotEmpty()) caption += ", " + "Pelanggan " + s.CustomerName
            }
            else {
                if (s.DineInOrTakeAway == 3) {
                    caption = "Split dari " + " Driver " + s.DriverName
                } else {
                    caption = "Split dari " + " Pelanggan " + s.CustomerName
                }
            }
            textInfo.text = caption
            // Clearing first means a second delivery replaces the source list instead of doubling
            // it.
            datasFrom.clear()

            for(i in s.Details_Item.indices) {
                val it = s.Details_Item[i]
                // The net quantity adds units cancelled by a canceller row back to the quantity
                // left after cancellations. For example, Quantity 5, QtyCanceled 2 and QtyCanceler
                // 0 give 3. Rows that net to exactly 0 are left out of the split.
                val totalInBox = it.Quantity - it.QtyCanceled + it.QtyCanceler
                 if(totalInBox!= 0.0){
                // Each row is copied into a new SaleItemDetail, with new ingredient, modifier,
                // product and tax objects. The moves then change these copies, not the detail
                // objects held by the sale.
                var sitem = SaleItemDetail(true)
                sitem.TransactionID = it.TransactionID
                sitem.TransactionDeviceNo = it.TransactionDeviceNo
                sitem.DetailID = it.DetailID
                sitem.DetailNumber = it.DetailNumber
                sitem.RealDetailID = it.RealDetailID
                sitem.DeviceNo = it.DeviceNo
                    sitem.Item = it.Item
                // The copy's Quantity is the net quantity, not the original Quantity. Its subtotal
                // and the later per-unit usage shares are based on it.
                sitem.Quantity = it.Quantity - it.QtyCanceled + it.QtyCanceler
                sitem.ItemID = it.ItemID
                sitem.ItemDeviceNo = it.ItemDeviceNo
                sitem.ItemName = it.ItemName
                sitem.Note = it.Note
                sitem.UnitPrice = it.UnitPrice
                    sitem.Discount = it.Discount
                // The subtotal is quantity times unit price, rounded to 4 decimals, less the
                // discount. A "%" discount takes that percent off, and any other value is
                // subtracted as a fixed amount. For example, 3 × 10000 with "10%" gives 27000, and
                // with "5000" gives 25000. If parsing throws, the undiscounted subtotal stays.
                sitem.SubTotal = MultiplyRoundTo4Decimal(sitem.Quantity, sitem.UnitPrice).toDouble()
                if(sitem.Discount.isNotEmpty())
                    try{
                        val discount = sitem.Discount
                        if(discount.contains("%")){
                            val dPercent = FormattedStringToDouble(this,discount.replace("%",""))
                            sitem.SubTotal = sitem.SubTotal- (sitem.SubTotal * dPercent / 100)
                        }
                        else{
                            val dTmp = FormattedStringToDouble(this,discount)
                            sitem.SubTotal = sitem.SubTotal - dTmp
                        }
                    }
                    catch(ex: Exception){}
                    sitem.RepeatOrderNumber = it.RepeatOrderNumber
                    sitem.SynMode = it.SynMode
                    sitem.Variant = it.Variant
                    sitem.VarianID = it.VarianID
                    sitem.VarianDeviceNo = it.VarianDeviceNo
                    sitem.VarianName = it.VarianName
                    sitem.VarianPrice = it.VarianPrice
                    // Fresh lists are set so the copy does not share a list with the source detail
                    // that is read inside the loops below.
                    sitem.Details_Ingredients = ArrayList()
                    sitem.Details_Modifier = ArrayList()
                    sitem.Details_Product = ArrayList()
                it.Details_Ingredients.forEach {
                    var ding = SaleItemDetailIngredients()
                    ding.DetailIngredientsID = it.DetailIngredientsID
                    ding.RealDetailIngredientsID = it.RealDetailIngredientsID
                    ding.DeviceNo = it.DeviceNo
                    ding.TransactionID = it.TransactionID
                    ding.TransactionDeviceNo = it.TransactionDeviceNo
                    ding.DetailID = it.DetailID
                    ding.DetailDeviceNo = it.DetailDeviceNo
                    ding.DetailNumber = it.DetailNumber
                    ding.IngredientsID = it.IngredientsID
                    ding.IngredientsDeviceNo = it.IngredientsDeviceNo
                    ding.IngredientsName = it.IngredientsName
                    ding.Ingredients = it.Ingredients
                    // Each copied ingredient's name, IDs and QtyUsed are sent to Crashlytics as a
                    // non-fatal exception.
                    ding.QtyUsed = it.QtyUsed
                        FirebaseCrashlytics.getInstance()
                            .recordException(
                                java.lang.Exception("${ding.IngredientsName} ${ding.IngredientsID}.${ding.IngredientsDeviceNo}: ${ding.QtyUsed}"))
                        ding.IngredientsPrice = it.IngredientsPrice
                    ding.RowVersion = it.RowVersion
                    ding.CreatedVersionCode = it.CreatedVersionCode
                    ding.EditedVersionCode = it.EditedVersionCode
                        ding.QtyUsedCancel = it.QtyUsedCancel
                        sitem.Details_Ingredients.add(ding)
                }
                it.Details_Modifier.forEach {
                    var dmodif = SaleItemDetailModifier()
                    dmodif.modifier = it.modifier
                    dmodif.modifierDetail = it.modifierDetail
                    dmodif.ModifierDetailID = it.ModifierDetailID
                    dmodif.ModifierDetailDeviceNo = it.ModifierDetailDeviceNo
                    dmodif.ModifierName = it.ModifierName
                    dmodif.ModifierID = it.ModifierID
                    dmodif.ModifierDeviceNo = it.ModifierDeviceNo
                    dmodif.ChoiceName = it.ChoiceName
                    dmodif.ChoicePrice = it.ChoicePrice
                    dmodif.TransactionID = it.TransactionID
                    dmodif.TransactionDeviceNo = it.TransactionDeviceNo
                    dmodif.DetailID = it.DetailID
                    dmodif.DetailDeviceNo = it.DetailDeviceNo
                    dmodif.DetailNumber = it.DetailNumber
                    dmodif.SaleDetailModifierID = it.SaleDetailModifierID
                    dmodif.RealSaleDetailModifierID = it.RealSaleDetailModifierID
                    dmodif.DeviceNo = it.DeviceNo
                    dmodif.CreatedVersionCode = it.CreatedVersionCode
                    dmodif.EditedVersionCode = it.EditedVersionCode
                    dmodif.IngredientsID = it.IngredientsID
                    dmodif.IngredientsDeviceNo = it.IngredientsDeviceNo
                    dmodif.IngredientsPrice = it.IngredientsPrice
                    dmodif.QtyChoice = it.QtyChoice
                    dmodif.QtyUsed = it.QtyUsed
                    dmodif.QtyUsedCancel = it.QtyUsedCancel
                    dmodif.QtyUsedCanceler = it.QtyUsedCanceler
                    dmodif.RowVersion = it.RowVersion
                    sitem.Details_Modifier.add(dmodif)
                }
                    sitem.Details_Product = ArrayList()
                // Product usage is copied as is. qtyUsedCancel is set twice, with the same value.
                it.Details_Product.forEach {
                    var dprod = SaleItemDetailProduct()
                    dprod.productID = it.productID
                    dprod.categoryID = it.categoryID
                    dprod.categoryDeviceNo = it.categoryDeviceNo
                    dprod.productDeviceNo = it.productDeviceNo
                    dprod.productName = it.productName
                    dprod.product = it.product
                    dprod.variantID = it.variantID
                    dprod.variantDeviceNo = it.variantDeviceNo
                    dprod.variantName = it.variantName
                    dprod.qtyUsedCancel = it.qtyUsedCancel
                    dprod.qtyUsed = it.qtyUsed
                    dprod.productPrice = it.productPrice
                    dprod.rowVersion = it.rowVersion
                    dprod.createdVersionCode = it.createdVersionCode
                    dprod.editedVersionCode = it.editedVersionCode
                    dprod.qtyUsedCancel = it.qtyUsedCancel

                    sitem.Details_Product.add(dprod)
                }
                // Taxes are appended to whatever Details_Tax list SaleItemDetail(true) provides.
                // Unlike the other three lists, it is not replaced first.
                it.Details_Tax.forEach {
                    var t = SaleItemDetailTax()
                    t.TaxID = it.TaxID
                    t.TaxDeviceNo = it.TaxDeviceNo
                    t.TaxName = it.TaxName
                    t.Tax = it.Tax
                    t.PriceIncludeTax = it.PriceIncludeTax
                    t.TaxPercent = it.TaxPercent
                    t.TaxValue = it.TaxValue
                    t.SubTotalAfterDiscount = it.SubTotalAfterDiscount
                    t.TransactionID = it.TransactionID
                    t.TransactionDeviceNo = it.TransactionDeviceNo
                    t.DetailID = it.DetailID
                    t.DetailDeviceNo = it.DetailDeviceNo
                    t.DetailNumber = it.DetailNumber
                    t.DetailTaxID = it.DetailTaxID
                    t.RealDetailTaxID = it.RealDetailTaxID
                    t.DeviceNo = it.DeviceNo
                    t.CreatedVersionCode = it.CreatedVersionCode
                    t.EditedVersionCode = it.EditedVersionCode
                    t.RowVersion = it.RowVersion

                    sitem.Details_Tax.add(t)
                }
                    datasFrom.add(sitem)
            }
            }
            // Only the source list changes in setSale, so only the source adapter is refreshed.
            adapterSplitFrom.notifyDataSetChanged()

        }
    }

    /**
     * isNeedUnloadSale is still false from the pay handler, so this finish does not unload the
     * sale.
     */
    override fun successSave(){
        finish()
    }

    /**
     * Detaches this view from the presenter. It is the counterpart of attachView in initInjection.
     */
    override fun destroy() {
        splitOrderPresenter.detachView()
    }

    override fun setError(message: String) {
        // Re-arms the unload after a failed pay request, so leaving the screen now unloads the
        // sale as it would before pay was pressed.
        isNeedUnloadSale = true
        util.Confirm(this, message)
    }

    /**
     * Messages from the presenter are ignored on this screen.
     */
    override fun setMessage(message: String) {
    }

    /**
     * One class serves both sides. isRight picks the backing list and decides whether a tap moves
     * a unit out of the source or returns it to the source.
     */
    inner class AdapterSplit: RecyclerView.Adapter<ViewHolderSplit>() {
        /**
         * The list always shows at least this many rows, padding with blank ones. For example, 3
         * items give 11 rows with 8 blank, and 14 items give 14 rows.
         */
        private var defaultRowCount: Int = 11
        override fun onCreateViewHolder(vg: ViewGroup, p: Int): ViewHolderSplit {
            return ViewHolderSplit(
                LayoutInflater.from(vg.context).inflate(
                    R.layout.item_split,
                    vg,
                    false
                )
            )
        }
        var isRight = true
        /**
         * The list is re-read from the activity on every access, so it always reflects the current
         * datasFrom or datasTo.
         */
        val datas: ArrayList<SaleItemDetail>
        get(){return if(isRight) this@SplitOrderActivity.datasTo else this@SplitOrderActivity.datasFrom}

        override fun getItemCount(): Int {
            return if(datas.size < defaultRowCount) defaultRowCount else datas.size
        }

        /**
         * add, remove and updateItem change the shared list without notifying. Callers refresh
         * both adapters afterwards.
         */
        fun add(sd: SaleItemDetail){
            datas.add(sd)
        }
        fun remove(sd: SaleItemDetail){
            datas.remove(sd)
        }
        /**
         * For a blank padding row, this returns a new, unattached SaleItemDetail(true) instead of
         * throwing. The move methods then check that object's Item.isdummy.
         */
        fun getItem(index: Int): SaleItemDetail{
            return if(index < datas.size) datas[index] else SaleItemDetail(true)
        }
        fun updateItem(index: Int, sd: SaleItemDetail){
           datas.set(index, sd)
        }
        /**
         * Rows below datas.size show an item. Rows past the end are the blank padding from
         * getItemCount.
         */
        override fun onBindViewHolder(holder: ViewHolderSplit, position: Int) {
            if (position < datas.size) {
                holder.itemView.recyclerViewSub.visibility = View.VISIBLE
                var it = datas[position]
                holder.itemView.tvItemName.text = it.ItemName
                // The quantity is formatted with the price formatter, so fractional quantities
                // left by earlier moves still display.
                holder.itemView.tvNo.text = formatDecimalToPrice(holder.itemView.tvNo.context, it.Quantity)
                holder.itemView.tvPrice.text = it.SubTotal.toRp(holder.itemView.context, true)
                // This local list shadows the adapter's datas. It collects the sub-labels: the
                // variant name first, if any, then each modifier's ChoiceName in order.
                var datas = ArrayList<String>()
                if (!TextUtils.isEmpty(it.VarianName)) datas.add(it.VarianName)
                Log.e("splitorder", "modifiersize : " + it.Details_Modifier.size )
                for (modifier in it.Details_Modifier) {
                    datas.add(modifier.ChoiceName)
                }
                holder.adapterSplitSub.labels = datas
                holder.adapterSplitSub.notifyDataSetChanged()
                // The position is read from adapterPosition when the tap happens, not from the
                // bind-time position, so it stays correct after rows shift. It is -1 for a
                // detached row, which both move methods reject.
                holder.itemView.setOnClickListener(object : NutaOnClickListener(false) {
                    override fun onSingleClick(v: View?) {

                            if (isRight) {
                                onReturnItemToSource(v!!, holder.adapterPosition)
                            } else {
                                onMoveItemFromSource(v!!, holder.adapterPosition)
                            }
                    }
                })

                // Destination rows show a left arrow (back to the source) and source rows a right
                // arrow (into the destination).
                if(isRight){
                    holder.itemView.ivLeft.visibility = View.VISIBLE
                    holder.itemView.ivRight.visibility = View.GONE
                }
                else{
                    holder.itemView.ivLeft.visibility = View.GONE
                    holder.itemView.ivRight.visibility = View.VISIBLE
                }
            }
            else{
                // Blank rows clear every text and hide both arrows. Because holders are recycled,
                // each field set in the item branch has to be reset here too.
                holder.itemView.tvGroup.visibility = View.GONE
                holder.itemView.recyclerViewSub.visibility = View.GONE
                holder.itemView.tvItemName.text  = ""
                holder.itemView.tvNo.text  = ""
                holder.itemView.tvPrice.text  = ""

                holder.itemView.ivLeft.visibility = View.GONE
                holder.itemView.ivRight.visibility = View.GONE
            }

        }


    }

    /**
     * Moves exactly one unit of the tapped source row into the destination. It builds a one-unit
     * row, merges it into a matching destination row or appends it, rebuilds that row's usage
     * lists from the source's per-unit share, then takes one unit off the source.
     */
    fun onMoveItemFromSource(view: View, position: Int){
        // Rejects RecyclerView.NO_POSITION (-1), which adapterPosition returns for a row no longer
        // bound.
        if(position < 0) return
        var sdOriginal = adapterSplitFrom.getItem(position)

        // Padding rows whose Item is a dummy are ignored. For real rows, everything up to the
        // final notify runs.
        if(!sdOriginal.Item.isdummy){
            var sd = SaleItemDetail(true).apply {
                Item = sdOriginal.Item
                Quantity = 1.0
                ItemID = sdOriginal.ItemID
                ItemDeviceNo = sdOriginal.ItemDeviceNo
                ItemName = sdOriginal.ItemName
                Note = sdOriginal.Note
                UnitPrice = sdOriginal.UnitPrice
                MarkupPercent = sdOriginal.MarkupPercent
                MarkupRounding = sdOriginal.MarkupRounding
                Discount = sdOriginal.Discount
                // Only moves into the destination record the source row's RealDetailID as
                // DetailIdCanceled. onReturnItemToSource does not set it.
                this.DetailIdCanceled = sdOriginal.RealDetailID
                RepeatOrderNumber = sdOriginal.RepeatOrderNumber
                // The one-unit subtotal applies the whole discount string to a single unit. For
                // example, price 10000 with "2000" gives 8000, and with "10%" gives 9000.
                // Discounts "0" and "0%" are skipped.
                SubTotal = MultiplyRoundTo4Decimal(Quantity, UnitPrice).toDouble()
                if(Discount.isNotEmpty() && Discount != "0" && Discount != "0%")
                    try{
                        val discount =  Discount
                        if(discount.contains("%")){
                            val dPercent =  FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                            SubTotal -=  (SubTotal * dPercent / 100)
                        }
                        else{
                            val dTmp =  FormattedStringToDouble(this@SplitOrderActivity, discount)
                                SubTotal -= dTmp
                        }
                    }
                    catch(ex: Exception){}}
            var isFound = false
            // The loop covers only real rows (datas.size), not the padded row count.
            for(i in 0 until adapterSplitTo.datas.size){
                var sdDest = adapterSplitTo.getItem(i)
                // A destination row whose Item has an empty ItemName is overwritten in place by
                // the new unit instead of being appended.
                if(sdDest.Item.ItemName == "") {
                    isFound = true
                    adapterSplitTo.updateItem(i, sd)
                    adapterSplitTo.notifyDataSetChanged()
                    break
                }
                else{
                    // Merging needs the same item (RealItemID and DeviceNo against the new unit's
                    // ItemID and ItemDeviceNo) and the same unit price. RepeatOrderNumber is not
                    // compared in this direction.
                    if(sdDest.Item.RealItemID == sd.ItemID && sdDest.Item.DeviceNo == sd.ItemDeviceNo){
                        if(sdDest.UnitPrice == sd.UnitPrice){
                            isFound = true
                                // The merged row's subtotal is recomputed from its new total
                                // quantity, so a fixed discount is taken once per row, not once
                                // per unit. For example, two units at 10000 with "2000" give
                                // 18000.
                                sdDest.Quantity++
                            sdDest.SubTotal = MultiplyRoundTo4Decimal(sdDest.Quantity, sdDest.UnitPrice).toDouble()
                            val discount = sdDest.Discount
                            if( discount.isNotEmpty())
                                try{
                                    if(discount.contains("%")){
                                        val dPercent = FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                                        sdDest.SubTotal -= (sdDest.SubTotal * dPercent / 100)
                                    }
                                    else{
                                        val dTmp = FormattedStringToDouble(this@SplitOrderActivity, discount)
                                        sdDest.SubTotal -= dTmp
                                    }
                            }
                                catch(ex: Exception){}
                            adapterSplitTo.updateItem(i, sdDest)
                            adapterSplitTo.notifyDataSetChanged()
                            // From here on, sd is the merged destination row. The usage lists
                            // below are rebuilt for its whole quantity, not just for the unit that
                            // moved.
                            sd = sdDest
                            break
                        }
                    }
                }

            }
            // No match means the unit becomes a new row at the end of the destination.
            if(!isFound) adapterSplitTo.add(sd)
            // Replacing the list drops whatever ingredient amounts the merged row had and
            // recomputes them from the source's current per-unit share.
            sd.Details_Ingredients =  ArrayList()
            for (it in sdOriginal.Details_Ingredients) {
                val ding = SaleItemDetailIngredients()
                ding.IngredientsID = it.IngredientsID
                ding.IngredientsDeviceNo = it.IngredientsDeviceNo
                ding.IngredientsName = it.IngredientsName
                ding.Ingredients = it.Ingredients
                ding.QtyUsed = 0.0
                // The per-unit share is (QtyUsed − QtyUsedCancel) / (Quantity − QtyCanceled). The
                // destination gets share × its quantity, and the source keeps share × (Quantity −
                // 1), with its cancel amount zeroed. For example, source Quantity 3 and QtyUsed 6
                // give a share of 2, so the destination holds 2 per unit and the source keeps 4.
                // If the divisor is 0 or less, the destination stays at 0 and the source is
                // unchanged.
                if (sdOriginal.Quantity - sdOriginal.QtyCanceled> 0.0) {
                    ding.QtyUsed =MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled),sd.Quantity).toDouble()
                    it.QtyUsed =MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled),sdOriginal.Quantity-1).toDouble()
                    it.QtyUsedCancel = 0.0
                }
                // Both the new row's ingredient amount and the source's reduced amount are sent to
                // Crashlytics as non-fatal exceptions.
                FirebaseCrashlytics.getInstance()
                    .recordException(
                        java.lang.Exception("${ding.IngredientsName} ${ding.IngredientsID}.${ding.IngredientsDeviceNo}: ${ding.QtyUsed}"))
                FirebaseCrashlytics.getInstance()
                    .recordException(
                        java.lang.Exception("${it.IngredientsName} ${it.IngredientsID}.${it.IngredientsDeviceNo}: ${it.QtyUsed}"))

                ding.IngredientsPrice = it.IngredientsPrice
                ding.RowVersion = it.RowVersion
                ding.CreatedVersionCode = it.CreatedVersionCode
                ding.EditedVersionCode = it.EditedVersionCode
                sd.Details_Ingredients.add(ding)
            }
            // Product usage follows the same share rule as ingredients. Here dprod.qtyUsed is set
            // only inside the branch, so when the divisor is 0 or less it keeps the default from
            // SaleItemDetailProduct.
            sd.Details_Product = ArrayList()
            for (it in sdOriginal.Details_Product) {
                var dprod = SaleItemDetailProduct()
                dprod.productID = it.productID
                dprod.productDeviceNo = it.productDeviceNo
                dprod.productName = it.productName
                dprod.product = it.product
                if (sdOriginal.Quantity - sdOriginal.QtyCanceled> 0.0) {
                    dprod.qtyUsed =MultiplyRoundTo4Decimal((it.qtyUsed - it.qtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled),sd.Quantity).toDouble()
                    it.qtyUsed =MultiplyRoundTo4Decimal((it.qtyUsed - it.qtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled),sdOriginal.Quantity-1).toDouble()
                    it.qtyUsedCancel = 0.0
                }
               dprod.productPrice = it.productPrice
                dprod.rowVersion = it.rowVersion
                dprod.variantID = it.variantID
                dprod.variantDeviceNo = it.variantDeviceNo
                dprod.variantName = it.variantName

                dprod.createdVersionCode = it.createdVersionCode
                dprod.editedVersionCode = it.editedVersionCode
                sd.Details_Product.add(dprod)
            }
            // Variant fields are copied again after the merge, so a merged row always ends up with
            // the source row's variant.
            sd.VarianID = sdOriginal.VarianID
            sd.VarianDeviceNo = sdOriginal.VarianDeviceNo
                    sd.VarianName = sdOriginal.VarianName
                    sd.VarianPrice = sdOriginal.VarianPrice
                    sd.Variant = sdOriginal.Variant
                    // Modifier usage uses the same per-unit share rule as ingredients. QtyUsed
                    // defaults to 0 when the source has no open quantity.
                    sd.Details_Modifier = ArrayList()
                    for (it in sdOriginal.Details_Modifier) {
                        val dmodif = SaleItemDetailModifier()
                        dmodif.ModifierID = it.ModifierID
                        dmodif.ModifierDeviceNo = it.ModifierDeviceNo
                        dmodif.ModifierName = it.ModifierName
                        dmodif.modifier = it.modifier
                        dmodif.ChoiceName = it.ChoiceName
                        dmodif.ChoicePrice = it.ChoicePrice
                        dmodif.modifierDetail = it.modifierDetail

                        dmodif.ModifierDetailID = it.ModifierDetailID
                        dmodif.ModifierDetailDeviceNo = it.ModifierDetailDeviceNo
                        dmodif.RowVersion = it.RowVersion
                        dmodif.CreatedVersionCode = it.CreatedVersionCode
                        dmodif.EditedVersionCode = it.EditedVersionCode
                        dmodif.IngredientsID = it.IngredientsID
                        dmodif.IngredientsDeviceNo = it.IngredientsDeviceNo
                        dmodif.IngredientsPrice = it.IngredientsPrice
                        dmodif.QtyChoice = it.QtyChoice
                        dmodif.QtyUsed =0.0
                        if (sdOriginal.Quantity - sdOriginal.QtyCanceled> 0.0) {
                            dmodif.QtyUsed =MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled), sd.Quantity).toDouble()
                            it.QtyUsed =MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity-sdOriginal.QtyCanceled), sdOriginal.Quantity-1).toDouble()
                            it.QtyUsedCancel = 0.0
                        }

                        sd.Details_Modifier.add(dmodif)
                    }

                    // The decrement must come after the three usage loops, because they divide by
                    // the source's quantity before the move.
                    sdOriginal.Quantity -= 1.0
                    // A source row that reaches exactly 0 is removed. ArrayList.remove removes the
                    // first element equal to sdOriginal.
                    if(sdOriginal.Quantity == 0.0){
                        adapterSplitFrom.remove(sdOriginal)
                    }
                    else{
                        // A remaining source row has its subtotal recomputed for the smaller
                        // quantity with the same discount rule. For example, 2 × 10000 with "10%"
                        // gives 18000.
                        sdOriginal.SubTotal = MultiplyRoundTo4Decimal(sdOriginal.Quantity, sdOriginal.UnitPrice).toDouble()
                        val discount = sdOriginal.Discount
                        if( discount.isNotEmpty())
                            try{
                                if(discount.contains("%")){

                                    val dPercent = FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                                    sdOriginal.SubTotal -= (sdOriginal.SubTotal * dPercent / 100)
                                }
                                else{

                                    val dTmp = FormattedStringToDouble(this@SplitOrderActivity, discount)
                                        sdOriginal.SubTotal -= dTmp
                                }
                        }
                            catch(ex: Exception){}
                    }
            // Both sides are refreshed together, because the source row and the destination rows
            // have both changed.
            adapterSplitFrom.notifyDataSetChanged()
            adapterSplitTo.notifyDataSetChanged()

        }
    }

    /**
     * Mirror of onMoveItemFromSource: it moves one unit from the destination back to the source,
     * with the same subtotal, merge and per-unit share rules.
     */
    fun onReturnItemToSource(view: View, position: Int){
        // Rejects the -1 position a tap on a detached row reports.
        if(position < 0) return
        var sdOriginal = adapterSplitTo.getItem(position)

        if(!sdOriginal.Item.isdummy){
            var sd = SaleItemDetail(true).apply {
                Item = sdOriginal.Item
                Quantity =  1.0
                ItemID = sdOriginal.ItemID
                ItemDeviceNo = sdOriginal.ItemDeviceNo
                ItemName = sdOriginal.ItemName
                Note = sdOriginal.Note
                UnitPrice = sdOriginal.UnitPrice
                MarkupPercent = sdOriginal.MarkupPercent
                MarkupRounding = sdOriginal.MarkupRounding
                Discount = sdOriginal.Discount
                RepeatOrderNumber = sdOriginal.RepeatOrderNumber
                SubTotal = MultiplyRoundTo4Decimal(Quantity, UnitPrice).toDouble()
                // The discount is read from sdOriginal instead of the new row's own Discount, but
                // the two are the same value because it was just copied across.
                if(Discount.isNotEmpty() && Discount != "0" && Discount != "0%")
                    try{
                        val discount = sdOriginal.Discount
                        if(discount.contains("%")){
                            val dPercent = FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                            SubTotal -= (SubTotal * dPercent / 100)
                        }
                        else{
                            val dTmp = FormattedStringToDouble(this@SplitOrderActivity, discount)
                            SubTotal -= dTmp
                        }
                    }
                    catch(ex: Exception){}}
            // The search runs over the real rows of the source list. An empty-named Item slot is
            // overwritten, just as in the forward move.
            var isFound = false
            for(i in 0 until this@SplitOrderActivity.adapterSplitFrom.datas.size){
                var sdDest = this@SplitOrderActivity.adapterSplitFrom.getItem(i)
                if(sdDest.Item.ItemName == "") {
                    isFound = true
                    this@SplitOrderActivity.adapterSplitFrom.updateItem(i, sd)
                    this@SplitOrderActivity.adapterSplitFrom.notifyDataSetChanged()
                    break
                }
                else{
                    if(sdDest.Item.RealItemID == sd.ItemID && sdDest.Item.DeviceNo == sd.ItemDeviceNo){
                        // Returning a unit merges only into a source row that also has the same
                        // RepeatOrderNumber. Units from different repeat orders therefore stay on
                        // separate rows, even for the same item and price.
                        if(sdDest.UnitPrice == sd.UnitPrice && sdDest.RepeatOrderNumber == sd.RepeatOrderNumber){
                            isFound = true
                            sdDest.Quantity++
                            sdDest.SubTotal = MultiplyRoundTo4Decimal(sdDest.Quantity, sdDest.UnitPrice).toDouble()
                            val discount = sdDest.Discount
                            if( discount.isNotEmpty())
                                try{
                                    if(discount.contains("%")){
                                        val dPercent = FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                                        sdDest.SubTotal -= (sdDest.SubTotal * dPercent / 100)
                                    }
                                    else{
                                        val dTmp = FormattedStringToDouble(this@SplitOrderActivity, discount)
                                        sdDest.SubTotal -= dTmp
                                    }
                            }
                                catch(ex: Exception){}
                            this@SplitOrderActivity.adapterSplitFrom.updateItem(i, sdDest)
                            this@SplitOrderActivity.adapterSplitFrom.notifyDataSetChanged()
                            sd = sdDest
                            break
                        }
                    }
                }

            }
            // Without a match, the returned unit is appended as a new source row.
            if(!isFound) adapterSplitFrom.add(sd)
            sd.Details_Ingredients =  ArrayList()
            sdOriginal.Details_Ingredients.forEach {
                val ding = SaleItemDetailIngredients()
                ding.IngredientsID = it.IngredientsID
                ding.IngredientsDeviceNo = it.IngredientsDeviceNo
                ding.IngredientsName = it.IngredientsName
                ding.Ingredients = it.Ingredients
                ding.QtyUsed = 0.0
                // Same share rule as the forward move. For example, destination Quantity 2 with
                // QtyUsed 4 gives a share of 2, so the returned row gets 2 × its quantity and the
                // destination keeps 2.
                if (sdOriginal.Quantity-sdOriginal.QtyCanceled > 0.0) {
                    ding.QtyUsed = MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sd.Quantity).toDouble()
                    it.QtyUsed = MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sdOriginal.Quantity - 1).toDouble()
                    it.QtyUsedCancel = 0.0
                }
                // Both computed ingredient amounts are sent to Crashlytics as non-fatal
                // exceptions, as in the forward move.
                FirebaseCrashlytics.getInstance()
                    .recordException(
                        java.lang.Exception("${ding.IngredientsName} ${ding.IngredientsID}.${ding.IngredientsDeviceNo}: ${ding.QtyUsed}"))
                FirebaseCrashlytics.getInstance()
                    .recordException(
                        java.lang.Exception("${it.IngredientsName} ${it.IngredientsID}.${it.IngredientsDeviceNo}: ${it.QtyUsed}"))

                ding.IngredientsPrice = it.IngredientsPrice
                ding.RowVersion = it.RowVersion
                ding.CreatedVersionCode = it.CreatedVersionCode
                ding.EditedVersionCode = it.EditedVersionCode
                sd.Details_Ingredients.add(ding)
            }
            // Variant fields are copied only after the ingredients. Rows merged into an existing
            // source row take the returning row's variant.
            sd.VarianID = sdOriginal.VarianID
            sd.VarianDeviceNo = sdOriginal.VarianDeviceNo
            sd.VarianName = sdOriginal.VarianName
            sd.VarianPrice = sdOriginal.VarianPrice
            sd.Variant = sdOriginal.Variant
            sd.Details_Modifier = ArrayList()
            sdOriginal.Details_Modifier.forEach {
                val dmodif = SaleItemDetailModifier()
                dmodif.ModifierID = it.ModifierID
                dmodif.ModifierDeviceNo = it.ModifierDeviceNo
                dmodif.ModifierName = it.ModifierName
                dmodif.modifier = it.modifier
                dmodif.ChoiceName = it.ChoiceName
                dmodif.ChoicePrice = it.ChoicePrice
                dmodif.modifierDetail = it.modifierDetail

                dmodif.ModifierDetailID = it.ModifierDetailID
                dmodif.ModifierDetailDeviceNo = it.ModifierDetailDeviceNo
                dmodif.RowVersion = it.RowVersion
                dmodif.CreatedVersionCode = it.CreatedVersionCode
                dmodif.EditedVersionCode = it.EditedVersionCode
                dmodif.IngredientsID = it.IngredientsID
                dmodif.IngredientsDeviceNo = it.IngredientsDeviceNo
                dmodif.IngredientsPrice = it.IngredientsPrice
                dmodif.QtyChoice = it.QtyChoice
                dmodif.QtyUsed = 0.0
                if (sdOriginal.Quantity - sdOriginal.QtyCanceled> 0.0) {
                    dmodif.QtyUsed = MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sd.Quantity).toDouble()
                    it.QtyUsed = MultiplyRoundTo4Decimal((it.QtyUsed - it.QtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sdOriginal.Quantity - 1).toDouble()
                    it.QtyUsedCancel = 0.0
                }

                sd.Details_Modifier.add(dmodif)
            }
            // Unlike the forward move, each product's qtyUsed starts from the destination's
            // current value before the share rule is applied.
            sd.Details_Product = ArrayList()
            sdOriginal.Details_Product.forEach {
                var dprod = SaleItemDetailProduct()
                dprod.productID = it.productID
                dprod.productDeviceNo = it.productDeviceNo
                dprod.productName = it.productName
                dprod.product = it.product
                dprod.qtyUsed = it.qtyUsed
                if (sdOriginal.Quantity - sdOriginal.QtyCanceled> 0.0) {
                    dprod.qtyUsed = MultiplyRoundTo4Decimal((it.qtyUsed - it.qtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sd.Quantity).toDouble()
                    it.qtyUsed = MultiplyRoundTo4Decimal((it.qtyUsed - it.qtyUsedCancel) / (sdOriginal.Quantity - sdOriginal.QtyCanceled), sdOriginal.Quantity - 1).toDouble()
                    it.qtyUsedCancel = 0.0
                }
                // When the share branch ran, the source's qtyUsedCancel has just been zeroed, so
                // the copy gets 0. Otherwise it keeps the destination's cancel amount.
                dprod.qtyUsedCancel = it.qtyUsedCancel
                dprod.variantID = it.variantID
                dprod.variantDeviceNo = it.variantDeviceNo
                dprod.variantName = it.variantName
                dprod.productPrice = it.productPrice
                dprod.rowVersion = it.rowVersion

                dprod.createdVersionCode = it.createdVersionCode
                dprod.editedVersionCode = it.editedVersionCode
                sd.Details_Product.add(dprod)
            }

            // The decrement comes after the usage loops, which need the quantity before the move.
            sdOriginal.Quantity -= 1
            if(sdOriginal.Quantity== 0.0){
                adapterSplitTo.remove(sdOriginal)
            }
            else{
                // A remaining destination row is repriced for its smaller quantity with the same
                // discount rule.
                sdOriginal.SubTotal = MultiplyRoundTo4Decimal(sdOriginal.Quantity, sdOriginal.UnitPrice).toDouble()
                val discount = sdOriginal.Discount
                if( discount.isNotEmpty())
                    try{
                        if(discount.contains("%")){
                            val dPercent = FormattedStringToDouble(this@SplitOrderActivity, discount.replace("%",""))
                            sdOriginal.SubTotal -= (sdOriginal.SubTotal * dPercent / 100)
                        }
                        else{
                            val dTmp = FormattedStringToDouble(this@SplitOrderActivity, discount)
                            sdOriginal.SubTotal -= dTmp
                        }
                }
                    catch(ex: Exception){}
            }
            // Both lists are refreshed, because the destination shrank and the source grew or was
            // updated.
            adapterSplitFrom.notifyDataSetChanged()
            adapterSplitTo.notifyDataSetChanged()

        }
    }

    /**
     * Each row owns its nested label adapter, created once with the holder and reused on every
     * bind, where only its labels are replaced.
     */
    inner class ViewHolderSplit(v: View) : RecyclerView.ViewHolder(v){
        var adapterSplitSub: AdapterSplitSub = AdapterSplitSub()
        init{
            v.findViewById<RecyclerView>(R.id.recyclerViewSub).layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.VERTICAL, false)
            v.findViewById<RecyclerView>(R.id.recyclerViewSub).adapter = adapterSplitSub
        }
    }
    /**
     * No fields. The label view is looked up through the synthetic accessor when binding.
     */
    inner class ViewHolderSplitSub(v: View) : RecyclerView.ViewHolder(v){ }
    /**
     * Shows one item_receipt_sub row per label. onBindViewHolder in AdapterSplit fills the labels
     * with the variant name and the modifier choices.
     */
    inner class AdapterSplitSub(): RecyclerView.Adapter<ViewHolderSplitSub>(){
        /**
         * An empty list gives zero rows, so items with no variant and no modifiers show no
         * sub-lines.
         */
        var labels: ArrayList<String> = arrayListOf()
        override fun onCreateViewHolder(vg: ViewGroup, p: Int): ViewHolderSplitSub {
            return ViewHolderSplitSub(
                LayoutInflater.from(vg.context).inflate(
                    R.layout.item_receipt_sub,
                    vg,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return labels.size
        }

        /**
         * Binding only sets the text, so the holder needs no state of its own.
         */
        override fun onBindViewHolder(vh: ViewHolderSplitSub, position: Int) {
            var tv: String = labels[position]
            vh.itemView.tvLabel.text = tv
        }
    }

}
