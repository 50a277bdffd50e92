/*
 * Runs a cashier dialog where the sale total is edited: it shows the subtotal, lets each saved
 * discount and tax be switched on or off, and takes a final discount as a percent or an amount.
 * Toggling a discount adds or removes a matching SaleDiscountDetail on the sale, and
 * calculateDiscount then recomputes the total shown in etTotal. Whenever the sale has any discount
 * detail, refreshFinalDiscount disables and clears the final discount field, so the two kinds of
 * discount never combine. A second ViewFlipper page builds a new MasterDiscount, and
 * AddDiscountPresenter saves it. The presenter reports back through successSave, which appends
 * that discount to the shared list. Discount, tax and dismiss changes are reported to the host
 * through editTotalInterfaceDialog.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.setMaxLength
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.discount.AddDiscountInterface
import com.brinolia.nuta.feature.discount.AddDiscountPresenter
import com.brinolia.nuta.feature.discount.FootNotesDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.dialog_edit_total.view.*
import kotlinx.android.synthetic.main.dialog_edit_total.view.swDiscount
import kotlinx.android.synthetic.main.item_edit_disount.view.*
import kotlinx.android.synthetic.main.item_tax.view.*
import javax.inject.Inject

/**
 * Acts as the presenter's view, so the presenter must be attached in initInjection before the add
 * page's save button is used, and it is detached in destroy.
 */
class EditTotalDialog : BaseDialogFragment(), AddDiscountInterface {


    /**
     * Base amount for every discount; percent discounts are taken from this value, never from an
     * already reduced total.
     */
    var subTotal = 0.toDouble()
    var totalAfterDiscount = 0.toDouble()
    var finaldiscount: String? = null
    lateinit var adapterDiscount: AdapterDiscount
    lateinit var adapterTax: AdapterTax
    lateinit var linearLayoutManagerDiscount: LinearLayoutManager
    lateinit var linearLayoutManagerTax: LinearLayoutManager
    /**
     * Host callback; each call is made with ?., so a dialog with no listener still works but
     * reports nothing.
     */
    var mInterface: editTotalInterfaceDialog? = null

    @Inject
    lateinit var rxBus: RxBus

    @Inject
    lateinit var addDiscountPresenter: AddDiscountPresenter

    /**
     * Key passed to onTaxCheckedChanged, built in initProperties as DeviceNo.RealOpsiMakanID, or
     * empty when the sale has no opsiMakan.
     */
    private var opsiMakanKey = ""

    /**
     * Shared with the final discount field's watcher; code sets callOnTextChanged to false around
     * programmatic setText calls so the watcher does not overwrite sale.FinalDiscount or recompute
     * while the field is being filled.
     */
    var discountRuleOnTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    /**
     * Cleared while refreshFinalDiscount sets the switch from the stored value, so the switch
     * listener does not reformat or rewrite the field text during that update.
     */
    var callSwFinalDiscountCheckedChanged = true
    var sale = Sale()
    var width = 0
    var height = 0
    var masterDiscount = MasterDiscount()
    var listDiscount = ArrayList<MasterDiscount>()
    var listTax = ArrayList<MasterTax>()

    companion object {
        // Sets fields directly instead of using arguments. The discount list is stored by
        // reference, so discounts added or deleted here change the caller's list too.
        fun newInstance(
            subtotal: Double,
            listDiscount: ArrayList<MasterDiscount>,
            listTax: ArrayList<MasterTax>,
            listener: editTotalInterfaceDialog,
            sale: Sale
        ): EditTotalDialog {
            val dialog = EditTotalDialog()
            dialog.subTotal = subtotal
            dialog.listDiscount = listDiscount
            dialog.listTax = listTax
            dialog.mInterface = listener
            dialog.sale = sale
            return dialog
        }
    }

    /**
     * Injection must come before attachView, because addDiscountPresenter is a lateinit field
     * filled by the injector.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        addDiscountPresenter.attachView(this)
    }

    override fun initLayout(): Int = R.layout.dialog_edit_total

    /**
     * The transparent window background lets the layout draw its own shape, and the title bar is
     * removed before the content is set.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getActivityComponent()?.inject(this)
        dialog!!.window!!.attributes.windowAnimations =
            R.style.NotificationDialogAnimationSlideIn  // add the slide animation
        val wmlp = dialog!!.window!!.attributes
        // Keeps the soft keyboard open while the dialog shows, since every input here is typed.
        wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        dialog!!.window!!.attributes = wmlp
        // On tablets the dialog is docked to the right edge as a side panel; on phones it keeps
        // the default gravity.
        if (isTablet())
            dialog!!.window!!.setGravity(Gravity.END or Gravity.CENTER_VERTICAL)
        return inflater.inflate(R.layout.dialog_edit_total, container)
    }

    /**
     * Removing the dim leaves the screen behind the dialog fully visible.
     */
    override fun onStart() {
        super.onStart()

        dialog?.window?.let { window ->
            window.attributes?.let { params ->
                params.dimAmount = 0F
                window.attributes = params
            }
        }

        // The size is computed only once and cached in width and height, so later onStart calls
        // and onResume reuse it.
        if (width == 0 || height == 0) {
            val point = Point()
            val display = this.requireActivity().windowManager.defaultDisplay
            display.getSize(point)
            if (isTablet()) {
                // Tablet panel is half the screen wide and 95% of its height, e.g. a 1280x800
                // display gives 640x760; phones get the full display size.
                width = point.x * 50 / 100
                height = point.y * 95 / 100
            } else {
                width = point.x
                height = point.y
            }
        }
        dialog!!.window!!.setLayout(width, height)
    }

    /**
     * Applies the cached size again on every resume.
     */
    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, height)
    }

    /**
     * Wires both lists, the final discount field, both switches and the page buttons. The order
     * matters: adapterDiscount must exist before the first calculateDiscount, which reads its
     * items.
     */
    override fun initProperties(view: View) {
        linearLayoutManagerDiscount = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        linearLayoutManagerTax = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterDiscount = AdapterDiscount()
        adapterTax = AdapterTax()


        adapterDiscount.setDatas(listDiscount)
        // This early pass runs before the final discount field is filled, so it counts only
        // enabled list discounts; the pass at the end of this method sets the shown total.
        calculateDiscount()
        val omd = sale.opsiMakan

        opsiMakanKey = if (omd == null) {
            ""
        } else {
            "${omd.DeviceNo}.${omd.RealOpsiMakanID}"
        }
        // The tax adapter keeps the same list instance as listTax, so switching a tax changes
        // IsEnabled on the caller's MasterTax objects.
        adapterTax.setDatas(listTax)


        requireView().recyclerViewDiscount.layoutManager = linearLayoutManagerDiscount
        requireView().recyclerViewTax.layoutManager = linearLayoutManagerTax
        requireView().recyclerViewTax.adapter = adapterTax
        requireView().recyclerViewDiscount.adapter = adapterDiscount
        // Percent mode is the starting state, so four characters are allowed (enough for 100);
        // amount mode raises this to 12.
        setMaxLength(requireView().etFinalDiscount, 4)
        requireView().viewFlipper.displayedChild = 0
        // Shows or hides the back and footnote buttons for the page being displayed
        requireView().viewFlipper.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            when (requireView().viewFlipper.displayedChild) {
                0 -> {
                    requireView().btnBack.visibility = View.GONE
                }
                1 -> {
                    requireView().btnFootnote.visibility = View.GONE
                    requireView().btnBack.visibility = View.VISIBLE
                }
            }
        }
        requireView().btnAddDiscount.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showAdd()
            }
        })
        requireView().btnBack.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                showMain()
            }
        })
        // The same button saves on the main page and submits the new discount on the add page,
        // depending on which flipper child is showing.
        requireView().btnBayar.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                when (requireView().viewFlipper.displayedChild) {
                    0 -> {

                        // save has an empty body; sale, discount and tax changes have already been
                        // written to the shared objects and reported through the callbacks as they
                        // happened.
                        save()
                        dismiss()
                    }
                    // The add page builds a fresh MasterDiscount each time, because successSave
                    // later inserts this exact object into the list.
                    1 -> {
                        masterDiscount = MasterDiscount()
                        masterDiscount.DiscountName = requireView().etNameDiscount.text.toString()
                        // A checked switch marks the value as a percent by appending %, which
                        // calculateDiscount and the adapters read as percent mode.
                        if (requireView().swDiscount.isChecked) {
                            masterDiscount.Discount =
                                util.FormattedStringToRaw(context, requireView().etDisount.text.toString()) + "%"
                        } else {
                            masterDiscount.Discount =
                                util.FormattedStringToRaw(context, requireView().etDisount.text.toString())
                        }
                        addDiscountPresenter.saveData(masterDiscount)

                        // The form is reset to empty fields in percent mode right after
                        // submitting, while the save result arrives later through successSave or
                        // setError.
                        requireView().etDisount.setText("")
                        requireView().etNameDiscount.setText("")
                        requireView().swDiscount.isChecked = true
                    }
                }
            }
        })
        // Opens FootNotesDialog through the activity's fragment manager; this throws if the dialog
        // is no longer attached to an activity.
        requireView().btnFootnote.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val dialog = FootNotesDialog()
                dialog.show(
                    activity?.supportFragmentManager!!,
                    "FootNotesDialog"
                )
            }
        })
        context?.let { ctx ->
            val discountFinalWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Skipped while code is filling the field, so only user edits change
                        // sale.FinalDiscount.
                        if (discountRuleOnTextChanged.callOnTextChanged) {
                            if (requireView().etFinalDiscount.text.toString().isNotEmpty()) {

                                val discontValue =
                                    util.FormattedStringToDouble(ctx, s.toString())
                                val isChecked =
                                    requireView().swFinalDiscount.isChecked
                                // Percent mode caps the value at 100: typing 150 resets the field
                                // to 100 with the guard off, so this body does not run again. The
                                // stored value then becomes the raw field text followed by %.
                                if (isChecked) {
                                    if (discontValue > 100) {
                                        discountRuleOnTextChanged.callOnTextChanged = false
                                        requireView().etFinalDiscount.setText("100")
                                        discountRuleOnTextChanged.callOnTextChanged = true
                                    }

                                    sale.FinalDiscount =
                                        util.FormattedStringToRaw(
                                            context,
                                            requireView().etFinalDiscount.text.toString()
                                        )
                                    sale.FinalDiscount += "%"

                                } else {
                                    sale.FinalDiscount = util.FormattedStringToRaw(
                                        context,
                                        requireView().etFinalDiscount.text.toString()
                                    )
                                }

                            } else {
                                // An empty field clears the final discount on the sale instead of
                                // leaving the last value.
                                sale.FinalDiscount = ""
                            }

                            // Recomputes the shown total first, then lets the host react to the
                            // new sale.FinalDiscount.
                            calculateDiscount()
                            mInterface?.onDiscountCheckedChanged()
                        }
                    }
                }


            // The shared rule object is passed in so the field helper can see the same
            // callOnTextChanged guard that this watcher uses.
            requireView().etFinalDiscount.watch(
                ctx,
                discountFinalWatcher,
                setNumberCurrency = false,
                setAllCaps = false,
                digitsOnly = true,
                discountRuleOnTextChanged

            )

            val finalDiscoutFieldWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
            // The add page's value field uses the same digit handling but an empty watcher; its
            // text is only read when the discount is submitted.
            requireView().etDisount.watch(
                ctx,
                finalDiscoutFieldWatcher,
                setNumberCurrency = false,
                setAllCaps = false,
                digitsOnly = true
            )
        }

        // Runs only on user toggles. Refreshing from the sale sets the switch with the flag off.
        requireView().swFinalDiscount.setOnCheckedChangeListener { _, isChecked ->
            if (callSwFinalDiscountCheckedChanged) {


                if (isChecked) {
                    // Percent styling here must match the styling in refreshFinalDiscount, which
                    // sets the same fields when the dialog loads.
                    setMaxLength(requireView().etFinalDiscount, 4)

                    requireView().etFinalDiscount.hint = "0"
                    requireView().etFinalDiscount.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL
                    requireView().tvPersenFinalDiscount.visibility = View.VISIBLE
                    requireView().tvRpFinalDiscount.visibility = View.GONE


                } else {

                    setMaxLength(requireView().etFinalDiscount, 12)

                    requireView().etFinalDiscount.hint = "0"
                    requireView().etFinalDiscount.gravity = Gravity.LEFT + Gravity.CENTER_VERTICAL
                    requireView().tvPersenFinalDiscount.visibility = View.GONE
                    requireView().tvRpFinalDiscount.visibility = View.VISIBLE

                }
                // Rewriting the existing text runs the watcher again, so sale.FinalDiscount is
                // stored with or without % for the new mode.
                if (!TextUtils.isEmpty(requireView().etFinalDiscount.text)) {
                    if (isChecked) {
                        // Setting the same text makes the watcher apply the percent cap, e.g. an
                        // amount of 5000 becomes 100, stored as 100%.
                        requireView().etFinalDiscount.setText(requireView().etFinalDiscount.text)
                    } else {
                        // Amount mode replaces the text with its raw form, and the watcher then
                        // stores it without the % suffix.
                        requireView().etFinalDiscount.setText(
                            util.FormattedStringToRaw(
                                context,
                                requireView().etFinalDiscount.text.toString()
                            )
                        )
                    }
                }
            }
        }
        // Only restyles the add page's value field; the percent-or-amount choice is read from this
        // switch when the discount is submitted.
        requireView().swDiscount.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                requireView().etDisount.hint = "0"
                setMaxLength(requireView().etDisount, 4)
                requireView().etDisount.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL
                requireView().tvPersen.visibility = View.VISIBLE
                requireView().tvRp.visibility = View.GONE

            } else {
                requireView().etDisount.hint = "0"
                setMaxLength(requireView().etDisount, 12)
                requireView().etDisount.gravity = Gravity.LEFT + Gravity.CENTER_VERTICAL
                requireView().tvPersen.visibility = View.GONE
                requireView().tvRp.visibility = View.VISIBLE

            }
        }
        requireView().LLSubTotal.visibility = View.GONE
        requireView().LLDiskon.visibility = View.GONE
        requireView().recyclerViewDiscount.visibility = View.GONE
        // The row width can only be known after layout, so this listener passes it to the adapter
        // once and then removes itself; each row's container is sized to the list width.
        requireView().recyclerViewDiscount.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    adapterDiscount.setWidth(requireView().recyclerViewDiscount.measuredWidth)

                    if (requireView().recyclerViewDiscount.viewTreeObserver.isAlive) {
                        // Older platform versions only have the deprecated removal method, so the
                        // call is chosen by API level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            requireView().recyclerViewDiscount.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                        } else {
                            requireView().recyclerViewDiscount.viewTreeObserver.removeGlobalOnLayoutListener(
                                this
                            )
                        }
                    }
                }
            })
        // Fills the final discount field from the sale before the last calculateDiscount, so the
        // total shown at open includes that discount.
        refreshFinalDiscount()
        calculateDiscount()
        requireView().etSubTotal.setText(util.formatDecimalToPrice(context, subTotal))
    }

    /**
     * Syncs the final discount field and its switch with sale.FinalDiscount, or locks the field
     * when list discounts are applied. The watcher guard is off for the whole method, so filling
     * the field does not rewrite the sale.
     */
    fun refreshFinalDiscount() {
        discountRuleOnTextChanged.callOnTextChanged = false
        // final discount
        if (sale.Detail_Discount.size == 0) {
            requireView().etFinalDiscount.isEnabled = true

            sale.FinalDiscount?.let { fd ->
                requireView().swFinalDiscount?.let { sw ->
                    callSwFinalDiscountCheckedChanged = false
                    // A value containing %, or an empty value, selects percent mode, e.g. 10%
                    // shows 10 with the percent label, while 5000 shows 5000 in amount mode.
                    sw.isChecked = (fd.contains("%") || fd.isEmpty())
                    callSwFinalDiscountCheckedChanged = true

                    val finalDiscount =
                        if (sw.isChecked) {

                            requireView().etFinalDiscount.gravity =
                                Gravity.RIGHT + Gravity.CENTER_VERTICAL
                            requireView().tvPersenFinalDiscount.visibility = View.VISIBLE
                            requireView().tvRpFinalDiscount.visibility = View.GONE

                            setMaxLength(requireView().etFinalDiscount, 4)
                            fd.replace("%", "")
                        } else {
                            setMaxLength(requireView().etFinalDiscount, 12)

                            requireView().etFinalDiscount.gravity =
                                Gravity.LEFT + Gravity.CENTER_VERTICAL
                            requireView().tvPersenFinalDiscount.visibility = View.GONE
                            requireView().tvRpFinalDiscount.visibility = View.VISIBLE

                            fd
                        }

                    requireView().etFinalDiscount.setText(finalDiscount)
                }
            }
        } else {
            // Any applied list discount locks the field and clears it in percent mode, so
            // calculateDiscount finds it empty.
            requireView().etFinalDiscount.isEnabled = false
            requireView().etFinalDiscount.setText("")

            requireView().etFinalDiscount.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL
            requireView().tvPersenFinalDiscount.visibility = View.VISIBLE
            requireView().tvRpFinalDiscount.visibility = View.GONE
        }
        discountRuleOnTextChanged.callOnTextChanged = true
    }

    /**
     * Slides the add page in from the right; the flipper's layout listener then swaps the header
     * buttons.
     */
    fun showAdd() {
        requireView().viewFlipper.setInAnimation(context, R.anim.slide_in_from_right)
        requireView().viewFlipper.setOutAnimation(context, R.anim.slide_out_to_left)
        requireView().viewFlipper.displayedChild = 1
    }

    fun showMain() {
        requireView().viewFlipper.setInAnimation(context, R.anim.slide_in_from_left)
        requireView().viewFlipper.setOutAnimation(context, R.anim.slide_out_to_right)
        requireView().viewFlipper.displayedChild = 0
    }

    /**
     * Starts from subTotal and subtracts every enabled list discount. Only when none is enabled
     * does it use the final discount field instead. Example: subtotal 200000 with 10% and 5000
     * enabled gives 200000 - 20000 - 5000 = 175000.
     */
    fun calculateDiscount() {
        // This local holds the result; it is only written to etTotal, not kept in a field.
        var totalAfterDiscount = subTotal
        var isDiscountActive = false
        for (md in adapterDiscount.getDatas()) {
            if (md.IsEnabled) {
                var d = md.Discount

                // Percent entries are turned into an amount of subTotal after removing spaces and
                // %; other entries are parsed as plain numbers, so a non-numeric value throws
                // here.
                if (md.Discount.contains("%")) {
                    d = ((md.Discount.replace(" ", "")
                        .replace("%", "").toDouble() / 100) * subTotal).toString()
                }

                totalAfterDiscount -= d.toDouble()
                isDiscountActive = true
            }
        }
        if (!isDiscountActive) {
            val finalDiscount = requireView().etFinalDiscount.text.toString()
            // With no list discount active, percent mode subtracts subTotal * value / 100, e.g. 10
            // on 200000 removes 20000. Amount mode subtracts the raw number.
            if (requireView().swFinalDiscount.isChecked) {
                val fd =
                    finalDiscount.replace(" ", "").replace("%", "")
                if (fd.isNotEmpty()) {
                    val discount = util.FormattedStringToRaw(context, fd).toDouble()
                    totalAfterDiscount -= (subTotal * discount) / 100
                }
            } else {
                if (finalDiscount.isNotEmpty()) {
                    totalAfterDiscount -=
                        util.FormattedStringToRaw(context, finalDiscount).toDouble()
                }
            }
        }
        // Nothing is shown when the fragment has no context; both branches format the total the
        // same way.
        context?.let {
            if (isTablet()) {
                requireView().etTotal.setText(toRp(totalAfterDiscount, it, true))
            } else {
                requireView().etTotal.setText(toRp(totalAfterDiscount, it, true))
            }
        }
    }


    /**
     * Called by the presenter after saveData succeeds. It returns to the main page and inserts at
     * the old size, because the adapter holds this same list instance.
     */
    override fun successSave() {
        val size = listDiscount.size
        showMain()
        listDiscount.add(masterDiscount)
        adapterDiscount.notifyItemInserted(size)
    }


    /**
     * Presenter messages and errors are both shown as the same alert.
     */
    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }


    /**
     * Detaches the presenter that initInjection attached.
     */
    override fun destroy() {
        addDiscountPresenter.detachView()
    }

    /**
     * Host callbacks: afterDismiss when the dialog closes, onDiscountCheckedChanged after any
     * discount change, onTaxCheckedChanged with the opsiMakan key after a tax switch.
     */
    interface editTotalInterfaceDialog {
        fun afterDismiss()
        fun onDiscountCheckedChanged()
        fun onTaxCheckedChanged(opsimakanKey: String)
    }

    /**
     * Notifies the host first, then removes any fragment tagged EditTotalDialog from the
     * activity's fragment manager.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mInterface?.afterDismiss()
        activity?.let { act ->
            val ft = act.supportFragmentManager.beginTransaction()
            val prev = act.supportFragmentManager.findFragmentByTag("EditTotalDialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.commit()
        }
    }

    /**
     * Lists the taxes, each with a switch that writes IsEnabled straight onto its MasterTax.
     */
    inner class AdapterTax : RecyclerView.Adapter<ViewHolderTax>() {
        var models: ArrayList<MasterTax> = arrayListOf()
        /**
         * Guard that is off while a bind sets the switch, so the listener left from the row's
         * previous binding cannot change the wrong model.
         */
        private var isCan = true
        fun setDatas(l: ArrayList<MasterTax>) {
            models = l
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(g: ViewGroup, p: Int): ViewHolderTax {
            val root = LayoutInflater.from(g.context).inflate(R.layout.item_tax, g, false)
            return ViewHolderTax(root)
        }

        override fun getItemCount(): Int = models.size

        /**
         * Include or Exclude shows whether the tax is inside the price; the switch shows
         * IsEnabled.
         */
        override fun onBindViewHolder(holder: ViewHolderTax, p: Int) {
            val m = models[p]
            holder.itemView.tvNameTax.text = m.getTaxNameView()
            holder.itemView.tvProcentaseTax.text = m.getTaxValueView(context)
            if (m.PriceIncludeTax) {
                holder.itemView.txtItemPricingOfTax.text = "Include"
            } else {
                holder.itemView.txtItemPricingOfTax.text = "Exclude"
            }
            isCan = false
            holder.itemView.swTax.isChecked = m.IsEnabled
            isCan = true
            var isActive = holder.itemView.swTax.isChecked
            // Each bind replaces the listener, so a recycled row acts only on the model it shows
            // now.
            holder.itemView.swTax.setOnCheckedChangeListener { _, isChecked ->
                if (isCan) {
                    m.IsEnabled = isChecked
                    mInterface?.onTaxCheckedChanged(opsiMakanKey)
                }
            }
        }
    }

    inner class ViewHolderTax(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Lists the saved discounts; each row has an enable switch and a delete button that scroll
     * horizontally inside a container as wide as the list.
     */
    inner class AdapterDiscount : RecyclerView.Adapter<ViewHolderDiscount>() {

        private var models: ArrayList<MasterDiscount> = arrayListOf()
        private var isCan = true
        /**
         * Placeholder width until the list's first layout reports its measured width through
         * setWidth.
         */
        private var mWidth = 100
        /**
         * Set by each setDatas, and cleared after the first row binds, so the scroll hint plays
         * once per new list.
         */
        private var triggerShow = false

        fun setWidth(w: Int) {
            mWidth = w
            notifyDataSetChanged()
        }

        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            models = l
            notifyDataSetChanged()
        }

        /**
         * Returns the live list, not a copy; calculateDiscount reads IsEnabled from these same
         * objects.
         */
        fun getDatas(): ArrayList<MasterDiscount> {
            return models
        }

        override fun onCreateViewHolder(vg: ViewGroup, p: Int): ViewHolderDiscount {
            val root = LayoutInflater.from(vg.context).inflate(R.layout.item_edit_disount, vg, false)
            return ViewHolderDiscount(root)
        }

        override fun getItemCount(): Int = models.size

        override fun onBindViewHolder(holder: ViewHolderDiscount, p: Int) {
            val m = models[p]
            holder.itemView.tvName.text = m.DiscountName
            holder.itemView.tvProcentase.text = m.getFormattedDiscount(context)
            holder.itemView.container.layoutParams.width = mWidth

            // The guard is off while setting the switch, so the previous binding's listener does
            // not add or remove sale discount details.
            isCan = false
            holder.itemView.swDiscount.isChecked = m.IsEnabled
            isCan = true
            holder.itemView.swDiscount.setOnCheckedChangeListener { _, isChecked ->
                if (isCan) {
                    m.IsEnabled = isChecked
                    // Turning a discount off removes the first detail whose DiscountID and device
                    // number match this discount.
                    if (!isChecked) {
                        var c = 0
                        for (dd in sale.Detail_Discount) {
                            if (dd.DiscountID == m.RealDiscountID && dd.DiscountDeviceNo == m.DeviceNo) {
                                sale.Detail_Discount.removeAt(c)

                                // The loop stops right after removeAt, because advancing the
                                // list's iterator after a removal makes ArrayList throw
                                // ConcurrentModificationException.
                                break
                            }
                            c++
                        }
                    } else {
                        // Turning it on adds a detail copying the discount's id, device number,
                        // name and value, and keeps the master object with it.
                        val sdd = SaleDiscountDetail()
                        sdd.DiscountID = m.RealDiscountID
                        sdd.DiscountDeviceNo = m.DeviceNo

                        sdd.DiscountMaster = m

                        sdd.DiscountName = m.DiscountName
                        sdd.Discount = m.Discount
                        sale.Detail_Discount.add(sdd)
                    }
                    // Recalculate first, then refresh, so the final discount field locks or
                    // unlocks to match the new detail list before the host is notified.
                    calculateDiscount()
                    refreshFinalDiscount()
                    mInterface?.onDiscountCheckedChanged()
                }
            }
            // Deleting also removes any matching sale detail, then drops the row from the shared
            // list before deleteItem, recalculation and notifying the adapter.
            holder.itemView.btnDelete.setOnClickListener {

                var c = 0
                for (dd in sale.Detail_Discount) {
                    if (dd.DiscountID == m.RealDiscountID && dd.DiscountDeviceNo == m.DeviceNo) {
                        sale.Detail_Discount.removeAt(c)
                        break
                    }
                    c++
                }
                // Removes by the holder's current position; listDiscount is the same list the
                // adapter holds, so notifyItemRemoved must use that same index.
                val pos = holder.adapterPosition
                listDiscount.removeAt(pos)


                m.deleteItem(holder.itemView.context)
                calculateDiscount()
                notifyItemRemoved(pos)

                mInterface?.onDiscountCheckedChanged()
            }

            // On the first row after new data, the row scrolls 10 pixels and back to hint that it
            // slides sideways to show delete.
            if (p == 0 && triggerShow) {
                val h = Handler()
                h.postDelayed(
                    { holder.itemView.horizontalScrollView.smoothScrollTo(10, 0) }, 250
                )
                h.postDelayed(
                    { holder.itemView.horizontalScrollView.smoothScrollTo(0, 0) }, 550
                )
                triggerShow = false
            }
        }
    }

    inner class ViewHolderDiscount(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.btnDelete.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        itemView.btnDelete.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            )
        }
    }

    fun save() {

    }

    override fun setDiscount(masterDiscount: MasterDiscount) {

    }

    override fun successDelete() {

    }

    override fun successUpdate() {


    }

}

/** The field's watcher in the form this dialog calls it: digitsOnly takes neither minus nor decimals. */
private fun EditText.watch(
    context: Context,
    watcher: TextWatcher?,
    setNumberCurrency: Boolean,
    setAllCaps: Boolean,
    digitsOnly: Boolean,
    ruleOnTextChanged: RuleOnTextChanged = RuleOnTextChanged()
) = watch(context, watcher, setNumberCurrency, !digitsOnly, !digitsOnly, ruleOnTextChanged)

/**
 * Wraps the extension so callers can pass the field as a plain argument.
 */
private fun setMaxLength(editText: EditText, length: Int) = editText.setMaxLength(length)
