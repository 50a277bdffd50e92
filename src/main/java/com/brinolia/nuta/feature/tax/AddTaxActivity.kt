/*
 * Runs a screen for creating or editing one tax: its name, a percentage or fixed amount, whether
 * prices include it, and which categories, items and opsi makan entries it applies to. The
 * presenter fills the screen through the AddTaxInterface callbacks setTax, setListModel and
 * setListOpsiMakan. The activity writes user input back into the shared masterTax before passing
 * it to the presenter. Category and item choices live in selectedCategories and
 * selectedMasterItems, which the nested lists (AdapterParent per category, AdapterChild per item)
 * read on bind and change in their check listeners. The isCanEdit and isCanCheck flags keep
 * listeners from acting while the code itself sets text or checkbox state.
 */
package com.brinolia.nuta.feature.tax

import android.app.Activity
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.NotificationTax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.activity_add_tax.*
import kotlinx.android.synthetic.main.item_tax_child.view.*
import kotlinx.android.synthetic.main.item_tax_parent.view.*

import javax.inject.Inject

/**
 * Acts as the TextWatcher for etName itself; only onTextChanged does work, recomputing whether
 * Save is enabled.
 */
class AddTaxActivity : BaseActivity(), TextWatcher, AddTaxInterface {
    /**
     * Assigned in setTax: 1 when the loaded tax has PriceIncludeTax set, otherwise 0.
     */
    private var selectedTax: Int = 0
    /**
     * The tax being built or edited. Input handlers write into it, setTax replaces it with the
     * loaded object, and the Save and Delete buttons hand it to the presenter; a fresh MasterTax
     * serves ADD mode.
     */
    var masterTax: MasterTax = MasterTax()

    companion object {
        // KEY_MODE carries a serialized MODE; KEY_MASTER_TAX_ID carries the id of the tax to load
        // in EDIT mode.
        val KEY_MODE = "mode"
        val KEY_MASTER_TAX_ID = "master_tax_id"
    }

    enum class MODE {
        EDIT, ADD
    }

    /**
     * Holds both the full opsi makan list and the selected subset; created in initProperties, so
     * calls on it are null-safe.
     */
    private var adapterOpsiMakanInTaxAdapter: OpsiMakanInTaxAdapter? = null
    lateinit var adapterParent: AdapterParent
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Stays ADD unless the launching intent supplies KEY_MODE.
     */
    var mode: MODE = MODE.ADD
    /**
     * Shared with both adapters: parent rows read and change selectedCategories, child rows read
     * and change selectedMasterItems.
     */
    var selectedCategories = ArrayList<MasterCategory>()
    var selectedMasterItems = ArrayList<MasterItem>()
    /**
     * Collects every entry passed to setListOpsiMakan; that method appends and never clears.
     */
    var masterOpsiMakan = ArrayList<MasterOpsiMakan>()
    /**
     * Set false by setTax while it fills the fields, so text-change callbacks do not copy
     * half-filled input into masterTax.
     */
    var isCanEdit = true

    @Inject
    lateinit var addTaxPresenter: AddTaxPresenter

    override fun initInjection() {
        // Injection must happen before attachView and before initProperties, which calls the
        // lateinit presenter.
        getActivityComponent()?.inject(this)
        addTaxPresenter.attachView(this)
    }

    override fun initLayout() {
        // The theme is chosen before setContentView so the layout inflates with it; landscape uses
        // a rounded dialog-style theme.
        if (isLandscape()) {
            setTheme(R.style.AppTheme_ActivityDialog_rounded)
        } else {
            setTheme(R.style.AppTheme)
        }

        // Orientation handling is turned off only on API level 26.
        needSetOrientation = Build.VERSION.SDK_INT != 26
        setContentView(R.layout.activity_add_tax)

        if (isLandscape()) {
            val metric: DisplayMetrics = getMetrics()

            // The window takes half the screen width and 70% of its height; on a 1920x1080
            // landscape display that is 960x756 pixels.
            val widthPx: Int = (metric.widthPixels * 0.5).toInt()
            val heightPx: Int = (metric.heightPixels * 0.7).toInt()

            window.attributes.width = widthPx
            window.attributes.height = heightPx

            // Only top and bottom padding is added; left and right stay 0.
            var padding = resources.getDimension(R.dimen.margin_huge)

            container.setPadding(0, padding.toInt(), 0, padding.toInt())

            window.setLayout(widthPx, heightPx)
        }

        setSupportActionBar(toolbar)
        // In landscape the screen shows as a dialog, so the toolbar is hidden.
        toolbar.visibility = if (isLandscape()) View.GONE else View.VISIBLE
    }

    override fun initProperties() {
        // Page 0 of the flipper is the first page shown; btnSavePrice returns to it and
        // btnPriceSell moves to page 1.
        viewFlipper?.displayedChild = 0
        linearLayoutManager =
            LinearLayoutManager(this@AddTaxActivity, LinearLayoutManager.VERTICAL, false)
        // adapterParent exists before loadData so setListModel has an adapter to fill.
        adapterParent = AdapterParent()
        // Results arrive later through setListModel and setListOpsiMakan.
        addTaxPresenter.loadData()
        // Any change the opsi makan adapter reports enables Save directly, without the name and
        // value check in refreshBtnSaveEnabled.
        adapterOpsiMakanInTaxAdapter =
            OpsiMakanInTaxAdapter(arrayListOf(), arrayListOf(), object :
                AddTaxFragment.refreshSaveButton {
                override fun refreshButton() {
                    btnSave.isEnabled = true
                }
            })
        // The tax is loaded only in EDIT mode with an id above 0; a missing or zero id leaves the
        // form empty.
        if (intent.hasExtra(KEY_MODE)) {
            mode = intent.getSerializableExtra(KEY_MODE) as MODE
            if (mode == MODE.EDIT && intent.hasExtra(KEY_MASTER_TAX_ID)) {
                var taxId = intent.getIntExtra(KEY_MASTER_TAX_ID, 0)
                if (taxId > 0) {
                    addTaxPresenter.loadTax(taxId)
                }
            }
        }

        btnSavePrice.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (viewFlipper.displayedChild == 1) {
                    viewFlipper.setInAnimation(this@AddTaxActivity, R.anim.slide_in_from_right)
                    viewFlipper.displayedChild = 0
                }

                // Called on every page switch: it attaches the radio listener again and checks the
                // radio button that matches masterTax.PriceIncludeTax.
                setPriceIncludeTax(this@AddTaxActivity)
            }
        })

        btnPriceSell.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                if (viewFlipper.displayedChild == 0) {
                    viewFlipper.setInAnimation(this@AddTaxActivity, R.anim.slide_in_from_right)
                    viewFlipper.displayedChild = 1
                }

                setPriceIncludeTax(this@AddTaxActivity)
            }
        })


        // etName changes reach onTextChanged below.
        etName.addTextChangedListener(this)
        // The percentage field takes whole numbers and allows a minus sign; every change
        // recomputes the Save state.
        etProcentase.watch(this@AddTaxActivity, object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                refreshBtnSaveEnabled()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }, allowDecimal = false, withRp = false, allowMinus = true)

        // The fixed-amount field also accepts decimals.
        etTaxRupiah?.watch(this@AddTaxActivity, object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                refreshBtnSaveEnabled()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }, allowDecimal = true, withRp = false, allowMinus = true)

        recyclerView.layoutManager = linearLayoutManager
        containerList.visibility = View.GONE
        recyclerView.adapter = adapterParent
        // Clicking the switch opens NotificationTax and then puts the switch back to
        // masterTax.ApplyToAllItems, so only setTax changes its shown state.
        swTax.isChecked = true
        swTax.setOnClickListener {
            NotificationTax().show(supportFragmentManager, "")
            swTax.isChecked = masterTax.ApplyToAllItems
        }

        // Hidden at first to match swAllTypes starting checked.
        ContainerlistTipePenjualan.gone()
        rvOpsiMakan.apply {
            layoutManager = LinearLayoutManager(this@AddTaxActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@AddTaxActivity.adapterOpsiMakanInTaxAdapter
        }
        swAllTypes.isChecked = true
        // Stores the switch as 1 or 0 in ApplyToAllTypes and shows the sales-type list only when
        // the tax does not cover all types.
        swAllTypes.setOnCheckedChangeListener { _, value ->
            masterTax.ApplyToAllTypes = if (value) 1 else 0
            ContainerlistTipePenjualan.visibleIf(!value)
        }

        btnSave.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // Both modes first flag every chosen category, item and opsi makan with
                // SelectedInTax, then attach those lists to masterTax.
                when (mode) {
                    MODE.ADD -> {
                        selectedCategories.forEach {
                            it.SelectedInTax = true
                        }

                        selectedMasterItems.forEach {
                            it.SelectedInTax = true
                        }



                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.forEach { it.selectedInTax = true }
                        masterTax.Detail_ApplicableCategory = selectedCategories
                        masterTax.Detail_ApplicableItem = selectedMasterItems
                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.let {
                            masterTax.Detail_ApplicableOpsiMakan = it
                        }
                        // A fixed-amount tax gets IS_RUPIAH_KEY added to its name;
                        // getTaxNameSuffix returns "" once the key is present, so saving again
                        // does not add it twice.
                        if (!taxTypeIsPercent) {
                            masterTax.TaxName = "${masterTax.TaxName}${getTaxNameSuffix()}"
                        }

                        Toast.makeText(this@AddTaxActivity, "t ${adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()}",Toast.LENGTH_SHORT).show()

                    }
                    MODE.EDIT -> {
                        selectedCategories.forEach {
                            it.SelectedInTax = true
                        }

                        selectedMasterItems.forEach {
                            it.SelectedInTax = true
                        }

                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.forEach { it.selectedInTax = true }
                        masterTax.Detail_ApplicableCategory = selectedCategories
                        masterTax.Detail_ApplicableItem = selectedMasterItems
                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.let {
                            masterTax.Detail_ApplicableOpsiMakan = it
                        }
                        if (!taxTypeIsPercent) {
                            masterTax.TaxName = "${masterTax.TaxName}${getTaxNameSuffix()}"
                        }

                        // The presenter answers through successUpdate or setError.
                        addTaxPresenter.updateData(masterTax)
                    }
                }
            }
        })


        // Delete is enabled only when IsMyNutapos and IsBilling are both 0 or less. This is
        // checked once, against masterTax as it is when initProperties runs.
        btnDelete.isEnabled = masterTax.IsMyNutapos <= 0 && masterTax.IsBilling <= 0

        btnDelete.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // The presenter answers through successDelete or setError.
                addTaxPresenter.deleteData(masterTax)
            }
        })

        // The percentage/amount toggle exists only on tablets, so these views are nullable.
        if (isTablet()) {
            tvButtonPercent?.setOnClickListener {
                setTaxValueTypeisPercent(true)
            }
            tvButtonRp?.setOnClickListener {
                setTaxValueTypeisPercent(false)
            }
        }
    }

    /**
     * Only setTaxValueTypeisPercent changes this, and only on tablets. It decides which field
     * refreshBtnSaveEnabled reads and whether Save adds the amount suffix.
     */
    private var taxTypeIsPercent = true
    /**
     * For example, a name without IS_RUPIAH_KEY yields the key as suffix, while a name that
     * already contains it yields "".
     */
    private fun getTaxNameSuffix(): String {
        return if (masterTax.TaxName.contains(MasterTax.IS_RUPIAH_KEY)) "" else MasterTax.IS_RUPIAH_KEY
    }

    /**
     * The listener is set before the radio button is checked, so the check fires it and writes the
     * same value back. Any checked id other than rbNonPrice means prices include tax.
     */
    private fun setPriceIncludeTax(addTaxActivity: AddTaxActivity) {
        addTaxActivity.radioGroup.setOnCheckedChangeListener { radioGroup, i ->
            addTaxActivity.masterTax.PriceIncludeTax = i != R.id.rbNonPrice
        }
        if (!addTaxActivity.masterTax.PriceIncludeTax)
            addTaxActivity.rbNonPrice.isChecked = true
        else
            addTaxActivity.rbPrice.isChecked = true
    }

    /**
     * Rebinds parent rows while keeping each child adapter's items and selectedAll. The flag is
     * cleared in a runnable posted to recyclerView, so the reset happens on a later pass rather
     * than before the rebind starts.
     */
    fun refreshAdapterParentOnly() {
        adapterParent.ignoreChild = true
        adapterParent.notifyDataSetChanged()
        recyclerView.post(object : Runnable {
            override fun run() {
                adapterParent.ignoreChild = false
            }

        })
    }

    /**
     * On phones this does nothing. Percent mode shows the percentage input, the sell-price section
     * and the all-items switch; amount mode shows only the amount input.
     */
    private fun setTaxValueTypeisPercent(isPercent: Boolean) {
        if (!isTablet()) {
            return
        }

        taxTypeIsPercent = isPercent

        llPercentInput?.visibleIf(isPercent)
        llRpTax?.visibleIf(!isPercent)
        llSellPriceContainer?.visibleIf(isPercent)
        llAllItemSwitchCOntainer?.visibleIf(isPercent)
        if (isPercent) {
            tvButtonPercent?.apply { selectedBtnTaxTypeBg(this, true) }
            tvButtonRp?.apply { selectedBtnTaxTypeBg(this, false) }
        } else {

            tvButtonRp?.apply { selectedBtnTaxTypeBg(this, true) }
            tvButtonPercent?.apply { selectedBtnTaxTypeBg(this, false) }
        }
    }

    /**
     * Selected buttons get gray text on a green background; unselected ones get black text on
     * gray.
     */
    private fun selectedBtnTaxTypeBg(textView: TextView, isSelected: Boolean) {
        val active_bg = ContextCompat.getColor(this, R.color.nuta_black)
        val disabled_bg = ContextCompat.getColor(this, R.color.gray)
        val active_color = ContextCompat.getColor(this, R.color.nuta_green)

        if (isSelected) {
            textView.setTextColor(disabled_bg)
            textView.setBackgroundColor(active_color)
        } else {
            textView.setTextColor(active_bg)
            textView.setBackgroundColor(disabled_bg)
        }

    }

    /**
     * isCanEdit is off while fields are filled, so the resulting text callbacks do not write into
     * masterTax. Save is enabled only when the name shown is not empty and the value is above 0.
     */
    override fun setTax(tax: MasterTax) {
        isCanEdit = false
        masterTax = tax
        btnSave.isEnabled = !TextUtils.isEmpty(masterTax.getTaxNameView()) && masterTax.TaxPercent > 0
        etName.setText(tax.getTaxNameView())
        // The stored value goes into the amount field or the percentage field, depending on
        // isTaxRupiah.
        if (tax.isTaxRupiah())
            etTaxRupiah.setText(util.formatDecimalToPrice(this, tax.TaxPercent))
        else
            etProcentase.setText(util.formatDecimalToPrice(this, tax.TaxPercent))

        selectedTax = if (tax.PriceIncludeTax) 1 else 0

        // callOnClick runs the tablet click listeners set in initProperties, which switch
        // taxTypeIsPercent and the visible inputs to match the loaded tax.
        if (mode == MODE.EDIT) {
            if (masterTax.isTaxRupiah()) {
                tvButtonRp?.apply {
                    callOnClick()
                }
            } else {
                tvButtonPercent?.apply {
                    callOnClick()
                }
            }
        }

        swTax.isChecked = tax.ApplyToAllItems
        swAllTypes.isChecked = tax.ApplyToAllTypes == 1

        btnDelete.visibility = View.VISIBLE

        // Only entries flagged SelectedInTax are kept, each time in a new list.
        tax.Detail_ApplicableCategory?.let {
            selectedCategories = ArrayList()
            it.forEach {
                if (it.SelectedInTax) {
                    selectedCategories.add(it)
                }
            }
        }

        tax.Detail_ApplicableItem?.let {
            selectedMasterItems = ArrayList()
            it.forEach {
                if (it.SelectedInTax) {
                    selectedMasterItems.add(it)
                }
            }
        }

        // The adapter's selection is cleared and then filled with the flagged entries, so no
        // selection from ADD-mode setup remains.
        tax.Detail_ApplicableOpsiMakan?.let {
            adapterOpsiMakanInTaxAdapter?.setSelectedOpsiMakan(arrayListOf())
            it.forEach {  makan ->
                if (makan.selectedInTax) {
                    adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.add(makan)
                }
            }
        }


        adapterOpsiMakanInTaxAdapter?.notifyDataSetChanged()
        adapterParent.notifyDataSetChanged()
        isCanEdit = true
    }

    /**
     * Replaces all parent rows; each Model becomes one category row with its items.
     */
    override fun setListModel(models: ArrayList<Model>) {
        adapterParent.models = models
        adapterParent.notifyDataSetChanged()
    }

    override fun setListOpsiMakan(list: ArrayList<MasterOpsiMakan>) {
        list.forEach {  masterOpsiMakan.add(it) }
        // In ADD mode every option starts out selected, in a list of its own, so unchecking one
        // leaves its row shown. In EDIT mode the selection comes from setTax instead.
        if (mode == MODE.ADD) {
            adapterOpsiMakanInTaxAdapter?.setSelectedOpsiMakan(ArrayList(list))
        }
        // The opsi makan section is hidden when the list is empty.
        containerPajakk.visibleIf(list.isNotEmpty())
        adapterOpsiMakanInTaxAdapter?.setOpsiMakans(list)
        adapterOpsiMakanInTaxAdapter?.notifyDataSetChanged()
    }

    /**
     * Save, update and delete all return RESULT_OK and close the screen, so the caller cannot tell
     * them apart by result code.
     */
    override fun successSave() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successUpdate() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun successDelete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * One category and the items shown under it as one parent row.
     */
    data class Model(var category: MasterCategory, var lists: List<MasterItem>)

    override fun setError(message: String) {
        util.Confirm(this, message)
    }

    override fun setMessage(message: String) {
        // not used
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    /**
     * Runs on every etName edit; it returns early while setTax is filling the fields.
     */
    override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
        refreshBtnSaveEnabled()
    }

    override fun afterTextChanged(p0: Editable?) {

    }

    override fun destroy() {}

    /**
     * Tapping anywhere on the row clicks its checkbox, so the checkbox listener does the work.
     */
    inner class ViewHolderChild(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.containerChild.setOnClickListener {
                itemView.rbChild.performClick()
            }
        }
    }

    /**
     * Lists the items of one category. While selectedAll is true, every row shows checked whatever
     * selectedMasterItems holds.
     */
    inner class AdapterChild : RecyclerView.Adapter<ViewHolderChild>() {
        var masterItems = listOf<MasterItem>()
        var selectedAll = false
        var isCanCheck = true

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            p1: Int
        ): ViewHolderChild = ViewHolderChild(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_tax_child, viewGroup, false))

        override fun getItemCount(): Int {
            return masterItems.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolderChild, p1: Int) {
            val model = masterItems[p1]

            viewHolder.itemView.tvLabelChild.setText(model.ItemName)

            // A recycled holder still carries the previous row's listener, so isCanCheck blocks it
            // while isChecked is set for the new row.
            isCanCheck = false
            viewHolder.itemView.rbChild.isChecked =
                selectedAll || selectedMasterItems.any { i: MasterItem ->
                    i.RealItemID == model.RealItemID
                }
            isCanCheck = true

            viewHolder.itemView.rbChild.setOnCheckedChangeListener { p0, value ->
                if (isCanCheck) {
                    if (value) {
                        selectedMasterItems.add(model)
                    } else {
                        // Removes every entry with this RealItemID, including duplicates.
                        selectedMasterItems.removeAll { it.RealItemID == model.RealItemID }

                        // If the item's category was selected as a whole, that choice is turned
                        // into explicit item picks. For example, with A, B and C under a selected
                        // category, unchecking B removes the category and adds A and C.
                        val category = selectedCategories.lastOrNull { i ->
                            i.RealCategoryID == model.CategoryID && i.DeviceNo == model.CategoryDeviceNo
                        }

                        if (category != null) {
                            selectedCategories.remove(category)
                            masterItems.forEach { item ->
                                if (item.RealItemID != model.RealItemID &&
                                    selectedMasterItems.none { it.RealItemID == item.RealItemID }
                                ) {
                                    selectedMasterItems.add(item)
                                }
                            }
                            // Rows now follow selectedMasterItems instead of showing all checked.
                            selectedAll = false

                            // Unchecks the parent row without reloading this child list, which
                            // would reset selectedAll from the parent.
                            refreshAdapterParentOnly()
                        }
                    }
                }
            }
        }
    }

    /**
     * Each parent holder owns its child adapter and layout manager, and they are reused when the
     * holder is recycled.
     */
    inner class ViewHolderParent(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var linearLayoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        var adapterChild: AdapterChild = AdapterChild()

        init {
            itemView.recyclerViewChild.layoutManager = linearLayoutManager
            itemView.recyclerViewChild.adapter = adapterChild
            itemView.containerParent.setOnClickListener {
                itemView.rbParent.performClick()
            }
        }
    }

    /**
     * Copies the name and value from the fields into masterTax. A percentage above 100, such as
     * "150", is replaced with "100" and the method returns before storing anything; TaxPercent
     * keeps its old value until the field reports the new text. Empty text stores 0.0.
     */
    private fun refreshBtnSaveEnabled() {
        if (isCanEdit) {

            masterTax.TaxName = etName.text.toString()
            val percentValue: Double
            if (taxTypeIsPercent) {
                val text = etProcentase.text.toString()
                percentValue = util.FormattedStringToDouble(this, text)
                if (percentValue > 100.0) {
                    etProcentase.setText("100")
                    return
                }
                masterTax.TaxPercent = if (text.isEmpty()) 0.0 else percentValue
            } else {
                // In amount mode the text is parsed with the same formatted-number helper; an
                // empty field gives 0.0.
                masterTax.TaxPercent = if (etTaxRupiah?.text.toString().isNotEmpty())
                    util.FormattedStringToDouble(this, etTaxRupiah?.text.toString())
                else 0.0
            }


            // Enable Save Button
            btnSave.isEnabled =
                !TextUtils.isEmpty(masterTax.getTaxNameView()) &&
                        masterTax.TaxPercent > 0

        }
    }

    /**
     * One row per category. ignoreChild lets refreshAdapterParentOnly rebind these rows without
     * resetting their child lists.
     */
    inner class AdapterParent : RecyclerView.Adapter<ViewHolderParent>() {
        var models = ArrayList<Model>()
        var isCanCheck = true
        var ignoreChild = false

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            p1: Int
        ): ViewHolderParent = ViewHolderParent(
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_tax_parent, viewGroup, false))

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolderParent, p1: Int) {
            val model: Model = models[p1]

            viewHolder.itemView.tvLabelParent.text = model.category.CategoryName

            // As in AdapterChild, this blocks the recycled listener while the checked state is
            // set.
            isCanCheck = false
            viewHolder.itemView.rbParent.isChecked =
                selectedCategories.contains(model.category)
            isCanCheck = true

            // A full rebind gives the child its category's items and marks all of them checked
            // when the category is selected.
            if (!ignoreChild) {
                viewHolder.adapterChild.masterItems = model.lists
                viewHolder.adapterChild.selectedAll = viewHolder.itemView.rbParent.isChecked
                viewHolder.adapterChild.notifyDataSetChanged()
            }

            // Checking a category marks all its child rows checked and adds the category. Items
            // already picked one by one stay in selectedMasterItems either way.
            viewHolder.itemView.rbParent.setOnCheckedChangeListener { p0, value ->
                if (isCanCheck) {
                    viewHolder.adapterChild.selectedAll = value
                    viewHolder.adapterChild.notifyDataSetChanged()
                    if (value) {
                        selectedCategories.add(model.category)
                    } else {
                        selectedCategories.remove(model.category)
                    }
                }
            }
        }
    }

    override fun applyRestriction(user: User?) {
    }
}
