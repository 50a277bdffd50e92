/*
 * Shows the order subtotal, the stored discounts and taxes in two lists, and a final discount
 * field that holds either a percentage or an amount, and keeps the total shown beside them up to
 * date. The presenter fills both lists through loadData, setDiscounts and setTaxs, and toggling a
 * row writes the change back through updateData. Every recalculation ends in save, which publishes
 * the final discount text, its percent flag and the chosen discount details on the RxBus. The
 * subtotal comes from the DiscountPresenter.Interface, so without that interface no total is
 * computed.
 */
package com.brinolia.nuta.feature.discount

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.extension.FormattedStringToDouble
import com.brinolia.nuta.extension.FormattedStringToRaw
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.model.EventModel.EventFinalDiscount
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.item_edit_disount.view.*
import kotlinx.android.synthetic.main.item_tax.view.*
import kotlinx.android.synthetic.main.partial_edit_total.*

import javax.inject.Inject

class DiscountMainFragment: BaseFragment(), DiscountMainPresenter.Interface {

    lateinit var adapterDiscount:AdapterDiscount
    @Inject lateinit var discountMainPresenter: DiscountMainPresenter
    lateinit var linearLayoutManagerDiscount:LinearLayoutManager
    @Inject lateinit var rxBus:RxBus
    lateinit var adapterTax:AdapterTax
    lateinit var linearLayoutManagerTax:LinearLayoutManager

    /**
     * Raw final discount text stored by setFinalDiscount and applied to the views only by
     * refreshFinalDiscount; a value containing % or an empty value selects percent mode.
     */
    var finaldiscount: String? = null
    /**
     * Source of subTotal and showAdd; while null, calculateDiscount skips the total and the add
     * button does nothing.
     */
    private var discountInterface:DiscountPresenter.Interface ?= null

    companion object {
        /**
         * The interface is held in a field rather than passed as arguments. If the system
         * recreates the fragment, it is taken again from the parent fragment or activity.
         */
        fun newInstance(discountInterface:DiscountPresenter.Interface) : DiscountMainFragment {
            val dm = DiscountMainFragment()
            dm.discountInterface = discountInterface
            return dm
        }
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        discountMainPresenter.attachView(this)
    }

    override fun initLayout(): Int = R.layout.partial_edit_total

    override fun initProperties(view: View) {
        // When both the parent fragment and the activity implement the interface, the parent
        // fragment is used.
        if (discountInterface == null) {
            discountInterface = (parentFragment as? DiscountPresenter.Interface)
                    ?: (activity as? DiscountPresenter.Interface)
        }
        linearLayoutManagerDiscount = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false)
        linearLayoutManagerTax = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false)
        adapterDiscount = AdapterDiscount()
        adapterTax = AdapterTax()
        recyclerViewDiscount.layoutManager = linearLayoutManagerDiscount
        recyclerViewTax.layoutManager = linearLayoutManagerTax
        recyclerViewTax.adapter = adapterTax
        recyclerViewDiscount.adapter = adapterDiscount
        context?.apply {
            // No callback is passed here, so unlike the final discount field, edits to the
            // subtotal field do not call calculateDiscount from this fragment.
            etSubTotal.watch(this, null)
        }
        btnAddDiscount.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                discountInterface?.showAdd()
            }
        })
        context?.apply {
            // Every change to the final discount text recalculates the total and, through
            // calculateDiscount, publishes it via save; withRp and discountRuleOnTextChanged are
            // handed to watch for its own handling.
            etFinalDiscount.watch(this, object:TextWatcher{
                override fun afterTextChanged(s:Editable?) {
                    calculateDiscount()
                }

                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
                }

                override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {
                }


            },withRp = false,ruleOnTextChanged = discountRuleOnTextChanged)
        }

        // Switching mode changes only the alignment and the unit label: percent is right-aligned,
        // amount is left-aligned. Both branches reset the hint to 0.
        swFinalDiscount.setOnCheckedChangeListener { button, isSwitch ->
            if(isSwitch){
                etFinalDiscount.hint = "0"
                etFinalDiscount.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                tvPersenFinalDiscount.visibility = View.VISIBLE
                tvRpFinalDiscount.visibility = View.GONE
            }else{
                etFinalDiscount.hint = "0"
                etFinalDiscount.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                tvPersenFinalDiscount.visibility = View.GONE
                tvRpFinalDiscount.visibility = View.VISIBLE
            }
            // Existing text is written back so the text-change handling runs again under the new
            // mode; going to amount mode first reduces it to a raw number with
            // FormattedStringToRaw.
            if(!TextUtils.isEmpty(etFinalDiscount.text)){
                if (isSwitch) {
                    etFinalDiscount.setText(etFinalDiscount.text)
                }else{
                    etFinalDiscount.setText(util.FormattedStringToRaw(context,etFinalDiscount.text.toString()))
                }
            }
        }

        // Loading must follow the adapter setup above, because setDiscounts fills adapterDiscount
        // and calls calculateDiscount.
        discountMainPresenter.loadData()

        // Menyesuaikan lebar item dengan lebar recyclerView setelah diukur
        recyclerViewDiscount.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once after the first layout and gives the measured list width to the adapter as
            // each row's container width. The listener then removes itself, so later layouts do
            // not rebind every row through notifyDataSetChanged. Until this runs, rows use the
            // adapter's default width of 100.
            override fun onGlobalLayout() {
                adapterDiscount.setWidth(recyclerViewDiscount.measuredWidth)
                if (recyclerViewDiscount.viewTreeObserver.isAlive) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerViewDiscount.viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                    } else {
                        @Suppress("DEPRECATION")
                        recyclerViewDiscount.viewTreeObserver
                                .removeGlobalOnLayoutListener(this)
                    }
                }
            }
        })

        // Applies to the switch and the text field any final discount given through
        // setFinalDiscount before this point.
        refreshFinalDiscount()
        discountInterface?.subTotal?.apply {
            val subtotals: Double = this.toDouble()
            // The subtotal is shown as a whole number: for example, 12500.75 becomes 12500 through
            // toInt.
            etSubTotal.setText(subtotals.toInt().toString())
        }

    }
    /**
     * Publishes an EventFinalDiscount with the raw final discount text, the percent switch state
     * and the current Detail_Discount list. An empty field is published as an empty string with
     * the percent flag false, whatever the switch shows.
     */
    fun save(){
        if(etFinalDiscount.text.length !=0)
            rxBus.publish(EventFinalDiscount(
                util.FormattedStringToRaw(context,etFinalDiscount.text.toString()),
                swFinalDiscount.isChecked,
                Detail_Discount))
        else
            rxBus.publish(EventFinalDiscount(
                "",false,Detail_Discount))
    }

    fun refresh(){
        // Reloads both lists; setDiscounts then re-enables the rows that match Detail_Discount and
        // recalculates.
        discountMainPresenter.loadData()
    }

    override fun destroy() {
        discountMainPresenter.detachView()
    }

    /**
     * Rule object handed to watch for the final discount field in initProperties.
     */
    var discountRuleOnTextChanged = RuleOnTextChanged()

    /**
     * In amount mode, this watcher reformats the final discount as currency and keeps the cursor
     * at the same distance from the end of the text.
     */
    var textWatcher = object : TextWatcher{
        // setText inside onTextChanged fires this watcher again, and the flag makes that nested
        // call skip the reformatting.
        var callOnTextChanged = true
        override fun afterTextChanged(p0:Editable?) {
        }

        override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
        }

        override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {
            if(!swFinalDiscount.isChecked &&
                callOnTextChanged) {
                callOnTextChanged = false
                var rawv:String
                // The cursor position is counted from the end and taken before reformatting,
                // because added separators shift positions counted from the start. For example,
                // with 4 characters and the cursor at 2, cp is 2; if reformatting gives 5
                // characters, the cursor goes to 5 - 2 = 3.
                val cp = etFinalDiscount?.text.toString().length - etFinalDiscount.selectionStart
                context?.apply {
                    rawv = s.toString().FormattedStringToRaw(this)
                    etFinalDiscount.setText(
                            rawv.FormattedStringToDouble(this).toRp(context = this))
                }
                if (cp >= 0) etFinalDiscount?.setSelection(etFinalDiscount?.text.toString().length - cp)
                callOnTextChanged = true
            }
            calculateDiscount()
        }

    }

    /**
     * Recomputes the total from the subtotal, shows it, then calls save. If any listed discount is
     * enabled, the final discount field is ignored. A listed discount with % is taken from the
     * original subtotal, not the running total; any other listed discount is a fixed amount. For
     * example, a subtotal of 100000 with enabled discounts of 10 % and 5000 gives 100000 - 10000 -
     * 5000 = 85000. With no enabled discounts and a final discount of 5 in percent mode, it gives
     * 95000.
     */
    @SuppressLint("SetTextI18n")
    fun calculateDiscount(){
        discountInterface?.subTotal?.apply {
            val subtotals: Double = this.toDouble()
            var tot = subtotals
            var calculatingDiscount = false
            for(data in adapterDiscount.getDatas()){
                if(data.IsEnabled){
                    calculatingDiscount = true
                    var persenDiscount:String = data.Discount
                    // diskon persen dihitung dari subtotal
                    if(data.Discount.contains("%")){
                        // Spaces and the % sign are removed before parsing, so 10 % and 10% both
                        // give 0.1 times the subtotal; the result goes back to a string only to
                        // share the subtraction below with fixed amounts.
                        persenDiscount = ((data.Discount.replace(" ","").replace("%","").toDouble()/100) *
                                subtotals).toString()
                    }
                    tot-= persenDiscount.toDouble()
                }
            }

            if (!calculatingDiscount) {
                val discount = etFinalDiscount.text.toString()
                if (swFinalDiscount.isChecked) {
                    tot-= subtotals * (util.FormattedStringToDouble(context, discount.replace(" ","").replace("%","")) / 100)
                }else{
                    tot = tot - util.FormattedStringToDouble(context, discount)
                }
            }

            context?.apply {
                // The total view is cast to TextView on tablets and to EditText otherwise, so the
                // cast follows isTablet.
                if (isTablet()) {
                    (etTotal as TextView).text = tot.toRp(context = this)
                }else {
                    (etTotal as EditText).setText(tot.toRp(context = this))
                }
            }

        }

        // save runs even when subTotal is null, so each recalculation also publishes the final
        // discount and its details.
        save()
    }

    fun setFinalDiscount(d: String?) {
        finaldiscount = d
    }

    /**
     * Applies finaldiscount to the switch and the field and does nothing when it is null. A value
     * with % or an empty value selects percent mode, with the % stripped for display, so 10% shows
     * as 10; any other value shows unchanged in amount mode.
     */
    fun refreshFinalDiscount() {
        finaldiscount?.apply {
            val numDiscount: String = this
            swFinalDiscount?.apply {
                isChecked = (numDiscount.contains("%") ||
                        numDiscount.isEmpty())
                if (isChecked) {
                    etFinalDiscount.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                    tvPersenFinalDiscount.visibility = View.VISIBLE
                    tvRpFinalDiscount.visibility = View.GONE
                    etFinalDiscount.setText(numDiscount.replace("%", ""))
                } else {
                    etFinalDiscount.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                    tvPersenFinalDiscount.visibility = View.GONE
                    tvRpFinalDiscount.visibility = View.VISIBLE
                    etFinalDiscount.setText(numDiscount)
                }

            }
        }
    }

    /**
     * Discount details sent with every save. Switching a row on adds a detail, and switching it
     * off or deleting it removes the first detail with the same DiscountID. setDiscounts reads
     * this list to decide which rows start enabled.
     */
    private var Detail_Discount = ArrayList<SaleDiscountDetail>()

    /** Menyimpan discount yang dipilih */
    fun setSaleDiscountDetails(list: List<SaleDiscountDetail>){
        // The list is copied, so later changes here do not touch the caller's list.
        Detail_Discount = ArrayList(list)
    }


    inner class ViewHolderDiscount(itemView : View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The scroll listener is added on the delete button's first layout, once its measured
         * width is known, and the layout listener then removes itself, so this happens once per
         * holder.
         */
        init {
            //Untuk scroll button delete ketika baru masuk, karena pas di load belom ke load ukuran dengan bener
            itemView.btnDelete.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    itemView.horizontalScrollView.viewTreeObserver.addOnScrollChangedListener {
                        val scrollx = itemView.horizontalScrollView.scrollX
                        // Scrolling snaps to one side. With a 200 px delete button, a position
                        // from 21 to 149 jumps fully right to show the button, and a position from
                        // 151 to 179 jumps back left.
                        if(scrollx > 20 && scrollx < itemView.btnDelete.measuredWidth - 50){
                            itemView.horizontalScrollView.fullScroll(View.FOCUS_RIGHT)
                        }else if(scrollx < itemView.btnDelete.measuredWidth - 20 && scrollx > itemView.btnDelete.measuredWidth - 50){
                            itemView.horizontalScrollView.fullScroll(View.FOCUS_LEFT)
                        }
                    }
                    if (itemView.btnDelete.viewTreeObserver.isAlive) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            itemView.btnDelete.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        } else {
                            @Suppress("DEPRECATION")
                            itemView.btnDelete.viewTreeObserver.removeGlobalOnLayoutListener(
                                    this
                            )
                        }
                    }
                }
            })
        }
    }

    inner class ViewHolderTax(itemView : View) : RecyclerView.ViewHolder(itemView)

    inner class AdapterDiscount : RecyclerView.Adapter<ViewHolderDiscount>() {

        /**
         * Width given to each row's container; setWidth replaces it with the measured list width.
         */
        private var mWidth: Int = 100
        fun setWidth(w: Int) {
            mWidth = w
            notifyDataSetChanged()
        }

        /**
         * Set by setDatas so that the first bound row plays a short scroll hint once per new list.
         */
        private var triggerShow = false
        private var models = ArrayList<MasterDiscount>()


        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            // The list is kept by reference, so IsEnabled changes made in onBindViewHolder show up
            // in the caller's list and in getDatas.
            models = l
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<MasterDiscount>{ return models }


        override fun onCreateViewHolder(vg: ViewGroup, viewType: Int): ViewHolderDiscount {
            return ViewHolderDiscount(LayoutInflater.from(vg.context).inflate(R.layout.item_edit_disount, vg, false))
        }

        override fun getItemCount(): Int = models.size

        private var isCan = true

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ViewHolderDiscount, position: Int) {

            val data =  models[position]

            holder.itemView.tvName.text = data.DiscountName
            holder.itemView.tvProcentase.text = data.Discount
            holder.itemView.container.layoutParams.width = mWidth
            // isCan is cleared while the switch is set from the data, so a listener left on this
            // holder from an earlier binding does not treat the change as a user toggle.
            isCan = false
            holder.itemView.swDiscount.isChecked = data.IsEnabled
            isCan = true
            // A user toggle stores IsEnabled, adds or removes the matching detail, saves the row
            // through the presenter and recalculates the total.
            holder.itemView.swDiscount.setOnCheckedChangeListener { button, isCheck ->
                if(isCan) {
                    data.IsEnabled = isCheck
                    if (isCheck){
                        val newData = SaleDiscountDetail()
                        newData.DiscountID = data.RealDiscountID
                        newData.DiscountDeviceNo = data.DeviceNo
                        newData.DiscountMaster = data
                        newData.DiscountName = data.DiscountName
                        newData.Discount = data.Discount
                        Detail_Discount.add(newData)
                    }else {

                        // Only the first detail with this DiscountID is removed; the labelled
                        // return ends the loop right after removeAt.
                        run breaking@{
                            Detail_Discount.forEachIndexed { remove, it ->
                                if(it.DiscountID == data.RealDiscountID) {
                                    Detail_Discount.removeAt(remove)
                                    return@breaking
                                }
                            }
                        }
                    }

                    discountMainPresenter.updateData(data)
                    calculateDiscount()
                }
            }

            // Delete acts only when Detail_Discount holds a detail with this discount's ID. It
            // then removes that detail, calls deleteItem with the row's context and recalculates.
            holder.itemView.btnDelete.setOnClickListener{
                run breaking@{
                    Detail_Discount.forEachIndexed { remove, it ->
                        if(it.DiscountID == data.RealDiscountID) {
                            Detail_Discount.removeAt(remove)
                            data.run { deleteItem(holder.itemView.context) }
                            calculateDiscount()
                            return@breaking
                        }
                    }
                }
            }

            // The first row scrolls 10 px right after 250 ms and back after 550 ms, which hints at
            // the delete button; clearing triggerShow limits this to one run per setDatas.
            if(position == 0 && triggerShow) {
                Handler().apply {
                    postDelayed({
                        holder.itemView.horizontalScrollView.smoothScrollTo(10, 0)
                    }, 250)
                    postDelayed({
                        holder.itemView.horizontalScrollView.smoothScrollTo(0, 0)
                    }, 550)
                    triggerShow = false
                }
            }
        }
    }

    inner class AdapterTax : RecyclerView.Adapter<ViewHolderTax>() {

        var models = ArrayList<MasterTax>()
        fun setDatas(l: ArrayList<MasterTax>) {
            models = l
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(g: ViewGroup, viewType: Int):ViewHolderTax
                = ViewHolderTax(LayoutInflater.from(g.context).inflate(R.layout.item_tax, g, false))

        override fun getItemCount(): Int = models.size

        private var isCan = true

        override fun onBindViewHolder(holder:ViewHolderTax, position:Int) {
            val model =  models[position]
            holder.itemView.tvNameTax.text = model.TaxName
            // A tax shows its percent followed by a space and %, and its pricing as Include or
            // Exclude. Toggling a tax only saves it through the presenter and does not recalculate
            // the total.
            holder.itemView.tvProcentaseTax.text = "${model.TaxPercent} %"
            if (model.PriceIncludeTax) {
                holder.itemView.txtItemPricingOfTax.text = "Include"
            }else {
                holder.itemView.txtItemPricingOfTax.text = "Exclude"
            }
            // Same isCan guard as in the discount adapter, so setting the switch from data is not
            // taken as a toggle.
            isCan = false
            holder.itemView.swTax.isChecked = model.IsEnabled
            isCan = true
            holder.itemView.swTax.setOnCheckedChangeListener { button, isCheck ->
                if(isCan) {
                    model.IsEnabled = isCheck
                    discountMainPresenter.updateData(model)
                }
            }
        }
    }

    fun onTaxChanged() {}

    override fun setTaxs(l: ArrayList<MasterTax>) {
        adapterTax.setDatas(l)
    }

    override fun setDiscounts(ls: ArrayList<MasterDiscount>) {
        // A loaded discount is marked enabled when Detail_Discount holds a detail with its ID; the
        // assignment inside the check always sets true, and discounts without a match keep the
        // IsEnabled they were loaded with.
        ls.forEach { disc ->
            Detail_Discount.forEach{
                if(disc.RealDiscountID == it.DiscountID){
                    disc.IsEnabled = disc.RealDiscountID == it.DiscountID
                }
            }
        }
        // Recalculating here means every load or reload updates the total and publishes it through
        // save.
        adapterDiscount.setDatas(ls)
        calculateDiscount()
    }

    override fun setError(message: String) {
        // Presenter errors are shown through util.Confirm, while setMessage drops messages.
        util.Confirm(context, message)
    }

    override fun setMessage(message: String) {
    }

}
