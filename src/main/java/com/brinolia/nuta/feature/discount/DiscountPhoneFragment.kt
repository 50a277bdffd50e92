/*
 * Runs the phone discount screen, where the cashier can switch on predefined discounts from a list
 * or type one free discount as either a percentage or a money amount. initProperties loads the
 * discount list from cashierInterface, or from MasterDiscount.getDiscountList as a fallback, binds
 * it to AdapterDiscount and wires the text watchers, the type switches and the buttons.
 * setDiscount copies the current sale back into the screen, and the save button writes the
 * selection and the typed value back through cashierInterface and then closes the screen.
 * tvDiscountRuleOnTextChanged mutes both watchers while the code sets text itself.
 * allowToShowEskalasiDialog and mAllowKetikDiskon decide whether focusing a field first opens the
 * EskalasiDialog. Switching on any predefined discount clears and locks both free-entry fields.
 */
package com.brinolia.nuta.feature.discount

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.cashierphone.CashierPhoneInterface
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class DiscountPhoneFragment : BaseFragment(), InterfaceBackHandling {

    /**
     * Attached by newInstance and used for every read and write of the sale; most calls go through
     * ?. so they are skipped while it is null.
     */
    var cashierInterface: CashierPhoneInterface? = null
    private var eskalasiDialog: EskalasiDialog? = null
    lateinit var adapterDiscount: AdapterDiscount
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * The adapter receives this same list reference in setDatas, so toggling a row switch changes
     * the MasterDiscount objects that the save button and discountVisibilityChangerByData read.
     */
    private lateinit var listDiscount: ArrayList<MasterDiscount>
    private var listDiscountSelected: ArrayList<MasterDiscount>? = null
    /**
     * Gate for opening the EskalasiDialog on focus. It is false while setDiscount restores values,
     * true once the focus listeners are installed, and false again after a grant so the user is
     * not asked twice.
     */
    private var allowToShowEskalasiDialog = false
    /**
     * When true the user may type a discount directly, and focusing a field opens no dialog.
     */
    private var mAllowKetikDiskon = false
    /**
     * Plain string tags that are compared against discountType; discountType starts as the percent
     * tag.
     */
    var percentDiscount = "Percent Discount"
    var moneyDiscount = "Money Discount"
    private var discountType = percentDiscount
    /**
     * Shared with both watchers through watch(). Every setText made by the code is wrapped in
     * setCallOnTextChanged(false)/(true), so the clamping logic in afterTextChanged does not run
     * on it.
     */
    private var tvDiscountRuleOnTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    /**
     * Set to false around the performClick calls in setDiscount and restored to true afterwards.
     */
    private var callSwDiskonPersenRpClick = true

    override fun initLayout(): Int {
        return R.layout.fragment_discount_phone
    }

    override fun initInjection(activity: BaseActivity) {}

    /**
     * The adapter must exist before initDiscount attaches it, and the observer is registered first
     * so that row changes made after setup reach discountVisibilityChangerByData.
     */
    override fun initProperties(view: View) {
        adapterDiscount = AdapterDiscount()
        // Only onItemRangeChanged is overridden. notifyItemChanged from a row switch reaches it.
        // The notifyDataSetChanged calls in setDatas and setWidth go to onChanged instead, so they
        // do not relock the fields.
        adapterDiscount.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                discountVisibilityChangerByData()
            }
        })
        initDiscount()

        tvDiscountPercentWatcher()
        tvDiscountWatcher()
        swDiskonPersenListener()
        swDiskonRpListener()
        btnSaveListener()
        btnBackListener()
    }

    /**
     * With at least one predefined discount on, this blanks both fields, shows the
     * ivDisableDiscount3 overlay and disables the fields and both type switches. Otherwise it
     * hands over to setDiscountVisibility, which enables them according to permissions. For
     * example, turning one row on locks the form, and turning it off again restores the
     * permission-based state.
     */
    private fun discountVisibilityChangerByData() {
        if (listDiscount.any { x -> x.IsEnabled }) {
            // Focus is cleared and the keyboard hidden before the fields are disabled. The
            // setText("") calls below are not muted, but the watchers ignore empty text.
            this.clearFocusDiscountForm()
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.setText("")
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.setText("")

            view?.findViewById<ImageView>(R.id.ivDisableDiscount3)?.visible()
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.isEnabled = false
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.isEnabled = false
            view?.findViewById<TextView>(R.id.swDiskonPersen1)?.isEnabled = false
            view?.findViewById<TextView>(R.id.swDiskonRp1)?.isEnabled = false

        } else {
            setDiscountVisibility()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun initDiscount() {

        // Falls back to the stored discount list when there is no interface or it returns null.
        listDiscount = cashierInterface?.getListDiscount() ?: MasterDiscount.getDiscountList(activity)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).layoutManager = linearLayoutManager
        getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).adapter = adapterDiscount

        adapterDiscount.setDatas(listDiscount)
        // Waits until the RecyclerView has been measured, passes its measuredWidth to the adapter,
        // and then removes itself so it runs only once.
        getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose) != null) {
                            adapterDiscount.setWidth(getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).measuredWidth)

                            // ViewTreeObserver methods throw on an observer that is no longer
                            // alive, so removal is only tried on a live one. The SDK check picks
                            // removeOnGlobalLayoutListener on API 16 and above, and the older
                            // method otherwise.
                            if (getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).viewTreeObserver.isAlive) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).viewTreeObserver.removeOnGlobalLayoutListener(this)
                                else
                                    getRootView().findViewById<RecyclerView>(R.id.rvDiscountChoose).viewTreeObserver.removeGlobalOnLayoutListener(this)
                            }
                        }
                    }
                })
    }

    /**
     * Counts enabled entries across the whole list, not only the argument, before forwarding. When
     * at most one is enabled, the money field is enabled again.
     */
    fun removeDiscountSelected(discount: MasterDiscount) {

        var i = 0
        for (x in listDiscount) {
            if (x.IsEnabled) i++
        }

        cashierInterface?.removeDiscountSelected(discount)

        if (i <= 1) {
            getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).isEnabled = true
        }
    }

    /**
     * Called by the save button for each enabled entry. It blanks the money field, shows a "0"
     * hint and disables the field before forwarding the discount.
     */
    fun addDiscountSelected(discount: MasterDiscount) {

        // bila menambahkan discount, paksa akan di isi nol.
        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).setText("")
        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).hint = "0"
        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).isEnabled = false
        cashierInterface?.addDiscountSelected(discount)
    }

    /**
     * Restores the screen from the sale. The dialog gate is closed and the watchers muted first,
     * so that filling the fields neither opens the EskalasiDialog nor triggers clamping.
     */
    @Suppress("UNCHECKED_CAST")
    fun setDiscount() {

        allowToShowEskalasiDialog = false
        tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)

        val list = cashierInterface?.getSale()?.Detail_Discount ?: ArrayList<SaleDiscountDetail>()
        if (list.size > 0) {

            // Matches each sale discount detail to an adapter row by RealDiscountID together with
            // DeviceNo and switches that row on. For example, a detail with DiscountID 7 and
            // DiscountDeviceNo 2 and no matching row is appended as a new enabled MasterDiscount,
            // so it still shows as selected. Details with DiscountID 0 or below are not appended.
            for (x in list) {

                var foundCari = false
                for (y in adapterDiscount.getDatas()) {
                    if (x.DiscountID == y.RealDiscountID && x.DiscountDeviceNo == y.DeviceNo)
                    {
                        y.IsEnabled = true
                        foundCari = true
                        break
                    }
                }
                if (!foundCari && x.DiscountID > 0) {
                    val temp = MasterDiscount()
                    temp.RealDiscountID = x.DiscountID
                    temp.DeviceNo = x.DiscountDeviceNo
                    temp.Discount = x.Discount
                    temp.DiscountName = x.DiscountName
                    temp.IsEnabled = true
                    listDiscount.add(temp)
                } else
                    listDiscount.remove(MasterDiscount())
            }

            // Rebinds the list because entries may have been appended above.
            adapterDiscount.setDatas(listDiscount)

            // jadinya paksa akan di isi nol.
            tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
            getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).setText("")
            getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).setText("")
            tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)

        } else {

            // With no discount details, the sale's FinalDiscount string decides the form. For
            // example, "10%" loses its % sign, is parsed as 10.0, goes into the percent field and
            // clicks the percent switch, while "5000" goes into the money field and clicks the
            // money switch. Null, empty, "0" and a bare "%" clear both fields instead.
            val finalDiscount = cashierInterface?.getSale()?.FinalDiscount
            if (finalDiscount != null && finalDiscount.isNotEmpty() && finalDiscount != "0" && finalDiscount != "%") {
                callSwDiskonPersenRpClick = false
                if (finalDiscount.contains("%")) {
                    val formattedValue = util.formatDecimalToPrice(context, finalDiscount.replace("%", "").toDouble())
                    // The field is only rewritten when its text differs from the formatted value.
                    if (getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).text.toString() != formattedValue) {
                        discountType = percentDiscount
                        tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).setText(formattedValue)
                        tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                    }
                    // Runs the listener from swDiskonPersenListener, which shows the percent
                    // field, clears and hides the money field, restyles the switches and
                    // immediately sends the value to setFinalDiscount.
                    getRootView().findViewById<TextView>(R.id.swDiskonPersen1).performClick()
                } else {
                    val formattedValue = util.formatDecimalToPrice(context, finalDiscount.toDouble())
                    if (getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).text.toString() != formattedValue) {
                        discountType = moneyDiscount
                        tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).setText(formattedValue)
                        tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                    }
                    getRootView().findViewById<TextView>(R.id.swDiskonRp1).performClick()
                }
                callSwDiskonPersenRpClick = true
            } else {
                // jadinya paksa akan di isi nol.
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).setText("")
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).setText("")
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
            }
            tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
        }
        // The order matters. Permission-based enabling comes first, then the focus listeners, and
        // discountVisibilityChangerByData runs last so that an enabled predefined discount always
        // ends with the fields locked.
        setDiscountVisibility()
        setDiscountFormFocusListener()

        discountVisibilityChangerByData()
    }

    /**
     * Focus is cleared while allowToShowEskalasiDialog is still false from setDiscount, so that
     * focus change cannot open the dialog. After that the gate opens.
     */
    private fun setDiscountFormFocusListener() {
        this.clearFocusDiscountForm()
        allowToShowEskalasiDialog = true
        // dapatkan form focus untuk eskalasi dialog
        view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !mAllowKetikDiskon && allowToShowEskalasiDialog && isResumed) {
                dialogEskalasi()
            }
        }
        view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !mAllowKetikDiskon && allowToShowEskalasiDialog && isResumed) {
                dialogEskalasi()
            }
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Clears the sale's Detail_Discount, forwards each enabled entry through addDiscountSelected
     * and each disabled one through removeDiscountSelected, and then sends the typed value for the
     * active discountType. The value goes as a raw string via FormattedStringToRaw, or as "" when
     * the field is empty. The screen is closed afterwards.
     */
    private fun btnSaveListener() {
        getRootView().findViewById<TextView>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                val isChecked = listDiscount.any { x -> x.IsEnabled }

                cashierInterface?.getSale()?.Detail_Discount?.clear()

                if (isChecked) {

                    listDiscount.filter { x -> x.IsEnabled }.forEach {
                        this@DiscountPhoneFragment.addDiscountSelected(it)
                    }
                }

                listDiscount.filter { x -> !x.IsEnabled }.forEach {
                    this@DiscountPhoneFragment.removeDiscountSelected(it)
                }

                // addDiscountSelected has already blanked tvDiscountRp for every enabled entry, so
                // while any predefined discount is on, the money branch sends "".
                if (discountType == percentDiscount) {
                    if (textPercnt.isNotEmpty()) {
                        cashierInterface?.setFinalDiscount(util.FormattedStringToRaw(context, textPercnt), discountType == percentDiscount)
                    } else {
                        cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                    }
                    cashierInterface!!.showDiscountFragment(false)
                } else if (discountType == moneyDiscount) {
                    if (textRp.isNotEmpty()) {
                        cashierInterface?.setFinalDiscount(util.FormattedStringToRaw(context, textRp), discountType == percentDiscount)
                    } else {
                        cashierInterface?.setFinalDiscount("", discountType == moneyDiscount)
                    }
                    cashierInterface!!.showDiscountFragment(false)
                }
                this@DiscountPhoneFragment.clearFocusDiscountForm()
                allowToShowEskalasiDialog = true
            }
        })
    }

    /**
     * Opens the EskalasiDialog through the activity's supportFragmentManager under the tag
     * "TambahDiskon". A plain dismiss clears focus and reopens the gate, so the next focus asks
     * again. Any other dismiss closes the gate so the user is not asked again. onAddDicount passes
     * everything except allowLogin on to tambahDiskon.
     */
    private fun dialogEskalasi() {
        eskalasiDialog = EskalasiDialog(0, object : EskalasiDialogInterface {
            override fun onDismiss(justDismissNotGranted: Boolean) {
                if (justDismissNotGranted) {
                    clearFocusDiscountForm()
                    allowToShowEskalasiDialog = true
                } else {
                    allowToShowEskalasiDialog = false
                }
            }

            override fun onAddDicount(allowLogin: String, accessCode: String, accessName: String, referenceTable: String, givenByUsername: String, reason: String) {
                tambahDiskon(accessCode, accessName, referenceTable, givenByUsername, reason)
            }

        }, "Tambah Diskon")
        val ft = activity!!.supportFragmentManager
        eskalasiDialog?.show("TambahDiskon", ft)
    }

    /**
     * Does nothing when there is no sale. Otherwise it saves an AccessPermission through the
     * dialog's presenter, tagged with the sale's RealTransactionID and DeviceNo. All five
     * arguments must be non-null because of the !! operators.
     */
    fun tambahDiskon(accessCode: String?, accessName: String?, referenceTable: String?, givenByUsername: String?, reason: String?) {
        cashierInterface?.getSale()?.let { sale ->
            eskalasiDialog?.presenter?.saveAccessPermission(requireContext(), AccessPermission(),
                    accessCode!!, accessName!!, referenceTable!!, givenByUsername!!, reason!!, sale.RealTransactionID, sale.DeviceNo)
        }
    }

    /**
     * Closes the screen through backPress and then drops focus and the keyboard.
     */
    private fun btnBackListener() {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                backPress()
                this@DiscountPhoneFragment.clearFocusDiscountForm()
            }
        })
    }

    /**
     * Limits the money discount to the sale's TotalBeforeDiscount. For example, with a total of
     * 50000 and 60000 typed, the field is rewritten, with the watcher muted, to the formatted
     * 50000. Non-empty text requires a sale with a non-null total.
     */
    private fun tvDiscountWatcher() {
        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)
                .watch(requireContext(), object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (tvDiscountRuleOnTextChanged.callOnTextChanged) {
                            val originalPrice = cashierInterface?.getSale()?.TotalBeforeDiscount
                            if (s.toString().isNotEmpty()) {
                                val currentDiscount = util.FormattedStringToDouble(context, s.toString())
                                if (currentDiscount > originalPrice!!) {
                                    tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                                    getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)
                                            .setText(util.formatDecimalToPrice(context, originalPrice))

                                    tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                                }
                                tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                }, false, false, true,
                tvDiscountRuleOnTextChanged)
    }

    /**
     * Limits the percent field to 100. For example, typing 150 makes the field show "100". The
     * rewrite is muted so it does not re-enter this watcher.
     */
    private fun tvDiscountPercentWatcher() {
        getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)
                .watch(requireContext(), object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (tvDiscountRuleOnTextChanged.callOnTextChanged) {
                            if (s.toString().isNotEmpty())
                                if (util.FormattedStringToDouble(context, s.toString()) > 100) {
                                    tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                                    getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)
                                            .setText("100")
                                    tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                                }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                }, false, false, true,
                tvDiscountRuleOnTextChanged)
    }

    /**
     * A null user keeps the previous permission flag, but the visibility is still reapplied.
     */
    fun refreshUserAccess(user: User?) {
        if (user != null) mAllowKetikDiskon = user.AllowKetikDiskon == 1
        setDiscountVisibility()
    }

    /**
     * Returns early unless the fragment is resumed; onResume calls it again. When the
     * AccessPermission option is 0, the fields and switches follow mAllowKetikDiskon and the
     * overlay shows only when typing is not allowed. Any other value enables everything and hides
     * the overlay.
     */
    fun setDiscountVisibility() {
        if (!isResumed) return

        if (GoposOptions().getOptions(requireContext()).AccessPermission == 0) {
            // read, disable karna readonly access
            view?.findViewById<ImageView>(R.id.ivDisableDiscount3)?.visibleIf(!mAllowKetikDiskon)
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.isEnabled = mAllowKetikDiskon
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.isEnabled = mAllowKetikDiskon
            view?.findViewById<TextView>(R.id.swDiskonPersen1)?.isEnabled = mAllowKetikDiskon
            view?.findViewById<TextView>(R.id.swDiskonRp1)?.isEnabled = mAllowKetikDiskon

        } else {
            view?.findViewById<ImageView>(R.id.ivDisableDiscount3)?.gone()
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.isEnabled = true
            view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.isEnabled = true
            view?.findViewById<TextView>(R.id.swDiskonPersen1)?.isEnabled = true
            view?.findViewById<TextView>(R.id.swDiskonRp1)?.isEnabled = true
        }
    }

    /**
     * Only updates the flag. Unlike refreshUserAccess, it does not reapply the views.
     */
    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)
        if (user != null) mAllowKetikDiskon = user.AllowKetikDiskon.toBoolean()
    }

    /**
     * Makes money the active type. It shows the money field, clears and hides the percent field
     * with the watchers muted, highlights the money switch and at once sends the current money
     * text to setFinalDiscount. Because discountType is already money, the percentage flag passed
     * is false.
     */
    private fun swDiskonRpListener() {
        getRootView().findViewById<TextView>(R.id.swDiskonRp1).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                this@DiscountPhoneFragment.clearFocusDiscountForm()
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).visible()
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).setText("")
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).gone()
                discountType = moneyDiscount

                val fragmentContext = context!!
                getRootView().findViewById<TextView>(R.id.swDiskonPersen1).setBackgroundColor(ContextCompat.getColor(fragmentContext, R.color.zxing_transparent))
                getRootView().findViewById<TextView>(R.id.swDiskonPersen1).setTextColor(ContextCompat.getColor(fragmentContext, R.color.nuta_green))
                getRootView().findViewById<TextView>(R.id.swDiskonRp1).setBackgroundResource(R.drawable.button_background)
                getRootView().findViewById<TextView>(R.id.swDiskonRp1).setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))

                if (textRp.isNotEmpty()) {
                    cashierInterface?.setFinalDiscount(util.FormattedStringToRaw(context, textRp), discountType == percentDiscount)
                } else {
                    cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                }
            }
        })
    }

    /**
     * Mirror of swDiskonRpListener for the percent type. The percent field stays visible, the
     * money field is cleared and hidden, and the percent text is sent with the percentage flag
     * true.
     */
    private fun swDiskonPersenListener() {
        getRootView().findViewById<TextView>(R.id.swDiskonPersen1).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                this@DiscountPhoneFragment.clearFocusDiscountForm()
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).visible()
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(false)
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).setText("")
                tvDiscountRuleOnTextChanged.setCallOnTextChanged(true)
                getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).gone()
                discountType = percentDiscount

                val fragmentContext = context!!
                getRootView().findViewById<TextView>(R.id.swDiskonPersen1).setBackgroundResource(R.drawable.button_background)
                getRootView().findViewById<TextView>(R.id.swDiskonPersen1).setTextColor(ContextCompat.getColor(fragmentContext, R.color.white))
                getRootView().findViewById<TextView>(R.id.swDiskonRp1).setBackgroundColor(ContextCompat.getColor(fragmentContext, R.color.zxing_transparent))
                getRootView().findViewById<TextView>(R.id.swDiskonRp1).setTextColor(ContextCompat.getColor(fragmentContext, R.color.nuta_green))

                if (textPercnt.isNotEmpty()) {
                    cashierInterface?.setFinalDiscount(util.FormattedStringToRaw(context, textPercnt), discountType == percentDiscount)
                } else {
                    cashierInterface?.setFinalDiscount("", discountType == percentDiscount)
                }
            }
        })
    }

    /**
     * Read live from the view each time, so it reflects what is currently typed.
     */
    val textPercnt: String
        get() = getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1).text.toString()

    val textRp: String
        get() = getRootView().findViewById<AutoCompleteTextView>(R.id.tvDiscountRp).text.toString()

    /**
     * Reapplies the field states that setDiscountVisibility skipped while the fragment was not
     * resumed.
     */
    override fun onResume() {
        super.onResume()
        this.setDiscountVisibility()
    }

    /**
     * Closes the screen through the interface, drops focus and reopens the dialog gate so the next
     * visit asks again.
     */
    override fun backPress(): Boolean {
        cashierInterface?.showDiscountFragment(false)
        clearFocusDiscountForm()
        allowToShowEskalasiDialog = true
        return false
    }

    /**
     * Both fields lose focus and, while the fragment is attached to an activity, the soft keyboard
     * is hidden.
     */
    private fun clearFocusDiscountForm() {
        view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountPercent1)?.clearFocus()
        view?.findViewById<AutoCompleteTextView>(R.id.tvDiscountRp)?.clearFocus()

        activity?.let { hideKeyboard(it) }
    }

    override fun destroy() {}


    ////////////////////////////
    //DISCOUNT RECYCLERVIEW ADAPTER
    ////////////////////////////
    inner class AdapterDiscount() : RecyclerView.Adapter<ViewHolderDiscount>() {
        private var triggerShow: Boolean = false
        private var models = ArrayList<MasterDiscount>()
        /**
         * Stays false while onBindViewHolder sets isChecked. A recycled holder still carries the
         * listener for its previous position, and without this guard that listener would copy the
         * new state onto the old model.
         */
        private var isCan = true

        /**
         * Keeps the given list itself, not a copy, so later changes to the caller's list show up
         * after the next notify.
         */
        fun setDatas(l: ArrayList<MasterDiscount>) {
            triggerShow = true
            models = l
            notifyDataSetChanged()
        }

        /**
         * Rebinds every row once the RecyclerView has been measured.
         */
        fun setWidth(w: Int) {
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<MasterDiscount> {
            return models
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderDiscount {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discount, parent, false)
            return ViewHolderDiscount(view)
        }

        /**
         * Shows the name and formatted discount of each row. Toggling a switch sets IsEnabled and
         * calls notifyItemChanged for the row's position as captured at bind time. That call
         * rebinds the row and, through the fragment's observer, runs
         * discountVisibilityChangerByData.
         */
        override fun onBindViewHolder(holder: ViewHolderDiscount, position: Int) {
            val model = models[position]
            holder.itemView.findViewById<TextView>(R.id.tvNameDiscount).text = model.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvProcentaseDiscount).text = model.getFormattedDiscount(context)
            isCan = false
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscountChoose).isChecked = model.IsEnabled
            isCan = true
            holder.itemView.findViewById<SwitchCompat>(R.id.swDiscountChoose)
                    .setOnCheckedChangeListener { _, isChecked ->
                        if (isCan) {
                            model.IsEnabled = isChecked
                            notifyItemChanged(position)
                        }
                    }
        }

        override fun getItemCount(): Int {
            return models.size
        }
    }

    inner class ViewHolderDiscount(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        /**
         * Creates the fragment and attaches the interface before it is added, so the interface is
         * available from initProperties onwards.
         */
        fun newInstance(cashierPhoneInterface: CashierPhoneInterface): DiscountPhoneFragment {
            val f = DiscountPhoneFragment()
            f.cashierInterface = cashierPhoneInterface
            return f
        }
    }
}
