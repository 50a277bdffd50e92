/*
 * Runs the screen that creates or edits a tax, with a ViewFlipper holding the main form (child 0),
 * the price-includes-tax choice (child 1) and the OpsiMakan checklist (child 2). The injected
 * AddTaxPresenter fills the screen through the AddTaxInterface callbacks: setListModel for
 * categories with their items, setListOpsiMakan for OpsiMakan entries, and setTax when EDIT mode
 * loads an existing tax. Text watchers, radio buttons and the nested category and item checkboxes
 * all write into the shared masterTax, selectedCategories and selectedMasterItems, and re-evaluate
 * whether Save is enabled. Save and Delete hand masterTax to the presenter, go back, and make the
 * parent SettingTaxFragment reload its list.
 */
package com.brinolia.nuta.feature.tax

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dialog.NotificationTax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.feature.setting.SettingTaxFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * Besides being the presenter's view, the fragment is the TextWatcher for etName and a back
 * handler that steps the flipper back to its main page before leaving.
 */
class AddTaxFragment : BaseFragment(), TextWatcher, AddTaxInterface,
    InterfaceBackHandling {

    /**
     * Callback handed to OpsiMakanInTaxAdapter; the implementation in initProperties enables Save
     * and sets masterTax.ApplyToAllTypes to 0 whenever it fires.
     */
    interface refreshSaveButton {
        fun refreshButton()
    }

    /**
     * Injected and attached in initInjection; every use in initProperties needs that to have
     * happened first.
     */
    @Inject
    lateinit var addTaxPresenter: AddTaxPresenter
    /**
     * Set by setTax from PriceIncludeTax: 1 when prices include tax, 0 otherwise.
     */
    private var selectedTax = 0

    /**
     * Says whether the amount field holds a percentage or a rupiah amount. Only the tablet
     * Percent/Rp tabs change it, so on other devices it stays true and the percent field is the
     * one read.
     */
    private var taxTypeIsPercent = true

    /**
     * Working copy that every input on the screen edits and that is passed whole to the presenter;
     * setTax replaces it with the loaded tax.
     */
    var masterTax = MasterTax()

    /**
     * Name and amount of the loaded tax, kept so EDIT mode can disable Save while neither has
     * changed. The percent is stored through Double.toString, e.g. "10.0".
     */
    private var prevTaxPercent = ""
    private var prevTaxName = ""

    /**
     * Read from the arguments in initProperties; chooses saveData or updateData, the title text,
     * and whether a new OpsiMakan list starts fully selected.
     */
    var mode = MODE.ADD


    /**
     * Category rows; shares selectedCategories and selectedMasterItems with the fragment and its
     * child adapters.
     */
    lateinit var adapterParent: AdapterParent

    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Collects every OpsiMakan entry delivered by setListOpsiMakan.
     */
    private val masterOpsiMakan = ArrayList<MasterOpsiMakan>()

    /**
     * Categories selected as a whole. A category here checks its parent row and every item row
     * under it, and is sent as Detail_ApplicableCategory.
     */
    var selectedCategories = ArrayList<MasterCategory>()
    /**
     * Items selected one by one, matched by RealItemID; sent as Detail_ApplicableItem.
     */
    var selectedMasterItems = ArrayList<MasterItem>()
    /**
     * Created in initProperties; owns the OpsiMakan selection, which Save reads back through
     * getSelectedOpsiMakan.
     */
    private var adapterOpsiMakanInTaxAdapter: OpsiMakanInTaxAdapter? = null

    override fun initLayout(): Int {
        return R.layout.fragment_add_tax
    }

    /**
     * Switched off by setTax while it fills the fields, so watcher callbacks fired by setText do
     * not copy half-filled text into masterTax.
     */
    var isCanEdit = true

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        addTaxPresenter.attachView(this)
    }

    /**
     * Wires the whole screen once the view exists. The presenter's loadData and loadTax are
     * started here, before the click and text listeners below are attached.
     */
    override fun initProperties(view: View) {
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.slide_in_to_lefts
            )
        )
        // Starts on the main form.
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapterParent = AdapterParent()
        // Results arrive in setListModel and setListOpsiMakan.
        addTaxPresenter.loadData()
        adapterOpsiMakanInTaxAdapter = OpsiMakanInTaxAdapter(
            arrayListOf(),
            arrayListOf(),
            object : refreshSaveButton {
                override fun refreshButton() {
                    requireView().findViewById<Button>(R.id.btnSave).isEnabled = true
                    masterTax.ApplyToAllTypes = 0
                }
            })
        // Without a KEY_MODE argument the fragment stays in ADD mode. EDIT only loads a tax when
        // KEY_MASTER_TAX_ID holds an id above 0.
        if (arguments?.containsKey(KEY_MODE) == true) {
            // A missing or non-MODE value makes this cast throw.
            mode = arguments?.getSerializable(KEY_MODE) as MODE
            if (mode == MODE.EDIT) {
                if (arguments?.containsKey(KEY_MASTER_TAX_ID) == true) {
                    requireView().findViewById<TextView>(R.id.tvTitleTax).text = "Edit Pajak"
                    val id = requireArguments().getInt(KEY_MASTER_TAX_ID, 0)
                    if (id > 0)
                        addTaxPresenter.loadTax(id)
                }
            }
        }

        // On a sub-page, returns to the main form and restores its title; on the main form, leaves
        // through the activity.
        requireView().findViewById<ImageButton>(R.id.btnBackAddTax).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tvTitleTax).text =
                if (mode == MODE.EDIT) "Edit Pajak" else "Tambah Pajak"
            if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild != 0) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            } else
                activity?.onBackPressed()
        }

        // Opens page 1. setPriceIncludeTax runs on each click, so the radio buttons show
        // masterTax.PriceIncludeTax and the group listener is in place.
        requireView().findViewById<LinearLayout>(R.id.llSellPriceContainer)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(
                            requireContext(),
                            R.anim.slide_in_from_right
                        )
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild =
                            1

                        requireView().findViewById<TextView>(R.id.tvTitleTax).text = "Harga Jual"
                    }
                    setPriceIncludeTax()
                }
            })

        // Opens page 2 with the OpsiMakan checklist; setListOpsiMakan hides this container when
        // the list is empty.
        requireView().findViewById<LinearLayout>(R.id.containerPajak)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(
                            requireContext(),
                            R.anim.slide_in_from_right
                        )
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild =
                            2
                        requireView().findViewById<TextView>(R.id.tvTitleTax).text =
                            "Tipe Penjualan Kena Pajak"
                    }
                }
            })

        // The fragment's own onTextChanged re-runs the Save check after each name edit.
        requireView().findViewById<EditText>(R.id.etName).addTextChangedListener(this)
        // Both amount fields re-run refreshBtnSaveEnabled after every edit.
        requireView().findViewById<EditText>(R.id.etProcentase)
            .watch(requireContext(), object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    refreshBtnSaveEnabled()
                }
            }, false, false, true)
        if (requireView().findViewById<EditText>(R.id.etTaxRupiah) != null)
            requireView().findViewById<EditText>(R.id.etTaxRupiah)
                .watch(requireContext(), object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        i: Int,
                        i1: Int,
                        i2: Int
                    ) {
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        i: Int,
                        i1: Int,
                        i2: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        refreshBtnSaveEnabled()
                    }
                }, true, false, true)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = linearLayoutManager
        // The category list container starts hidden.
        requireView().findViewById<LinearLayout>(R.id.containerList).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterParent
        // The switch starts checked, but the user cannot change it here: each click shows
        // NotificationTax and puts the switch back to masterTax.ApplyToAllItems.
        requireView().findViewById<SwitchCompat>(R.id.swTax).isChecked = true
        requireView().findViewById<SwitchCompat>(R.id.swTax).setOnClickListener {
            NotificationTax().show(childFragmentManager, "")
            requireView().findViewById<SwitchCompat>(R.id.swTax).isChecked =
                masterTax.ApplyToAllItems
        }

        val llListTipePenjualan =
            requireView().findViewById<LinearLayout>(R.id.ContainerlistTipePenjualan)
        // The sales type list starts hidden.
        llListTipePenjualan.gone()

        val rvOpsiMakan = requireView().findViewById<RecyclerView>(R.id.rvOpsiMakan)
        rvOpsiMakan.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )
        rvOpsiMakan.adapter = adapterOpsiMakanInTaxAdapter

        handleTooltipTax()
        // Throws ClassCastException unless this fragment is hosted inside SettingTaxFragment; the
        // reference reloads that fragment's tax list after Save or Delete.
        val settingTaxFragment = (parentFragment as SettingTaxFragment)
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // Both branches mark every selected category, item and OpsiMakan entry with
                // SelectedInTax before attaching the lists to masterTax, because setTax later
                // keeps only entries with that flag.
                when (mode) {
                    MODE.ADD -> {
                        selectedCategories.forEach {
                            it.SelectedInTax = true
                        }
                        selectedMasterItems.forEach {
                            it.SelectedInTax = true
                        }

                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.forEach {
                            it.selectedInTax = true
                        }

                        masterTax.Detail_ApplicableCategory = selectedCategories
                        masterTax.Detail_ApplicableItem = selectedMasterItems
                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.let {
                            masterTax.Detail_ApplicableOpsiMakan = it
                        }
                        // A rupiah tax keeps its type in the name itself. getTaxNameSuffix appends
                        // IS_RUPIAH_KEY only once, so a name that already contains it stays as is.
                        if (!taxTypeIsPercent) {
                            masterTax.TaxName += getTaxNameSuffix()
                        }
                        // A new tax is saved with ApplyToAllTypes 0. In EDIT mode the value only
                        // changes through the OpsiMakan adapter callback.
                        masterTax.ApplyToAllTypes = 0
                        addTaxPresenter.saveData(masterTax)
                    }
                    MODE.EDIT -> {
                        selectedCategories.forEach {
                            it.SelectedInTax = true
                        }
                        selectedMasterItems.forEach {
                            it.SelectedInTax = true
                        }

                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.forEach {
                            it.selectedInTax = true
                        }

                        masterTax.Detail_ApplicableCategory = selectedCategories
                        masterTax.Detail_ApplicableItem = selectedMasterItems
                        adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.let {
                            masterTax.Detail_ApplicableOpsiMakan = it
                        }

                        if (!taxTypeIsPercent) {
                            masterTax.TaxName += getTaxNameSuffix()
                        }
                        addTaxPresenter.updateData(masterTax)
                    }
                    else -> {}
                }
                // Navigation and the parent reload follow straight after the presenter call;
                // successSave and successUpdate do nothing.
                this@AddTaxFragment.activity?.onBackPressed()
                settingTaxFragment.loadData()
            }
        })
        // Decided from masterTax at this point. setTax only makes the button visible and does not
        // re-evaluate this flag.
        if (masterTax.IsMyNutapos > 0 || masterTax.IsBilling > 0) {
            requireView().findViewById<Button>(R.id.btnDelete).isEnabled = false
        } else {
            requireView().findViewById<Button>(R.id.btnDelete).isEnabled = true
        }
        requireView().findViewById<Button>(R.id.btnDelete)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    addTaxPresenter.deleteData(masterTax)
                    activity?.onBackPressed()
                    settingTaxFragment.loadData()
                }
            })

        // The Percent/Rp tabs get listeners only on tablets, and setTaxValueTypeisPercent checks
        // isTablet again.
        if (isTablet()) {
            requireView().findViewById<TextView>(R.id.tvButtonPercent)?.setOnClickListener {
                setTaxValueTypeisPercent(true)
            }

            requireView().findViewById<TextView>(R.id.tvButtonRp)?.setOnClickListener {
                setTaxValueTypeisPercent(false)
            }
        }
    }

    /**
     * Builds a tooltip popup that explains why the all-items setting cannot be changed on this
     * screen.
     */
    private fun handleTooltipTax() {
        val inflater =
            requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val tooltipView = inflater.inflate(R.layout.custom_tooltip, null)

        val tooltipImage = tooltipView.findViewById<ImageView>(R.id.tooltip_image)
        val tooltipText = tooltipView.findViewById<TextView>(R.id.tooltip_text)
        tooltipText.text = "Pengaturan ini hanya bisa dilakukan melalui nutacloud"

        val popupWindow = PopupWindow(
            tooltipView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Outside-touchable and focusable, so a tap elsewhere or Back dismisses it. The
        // transparent background leaves the tooltip layout's own look.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Tapping the all-items row shows the tooltip below llTooltip and changes no data.
        requireView().findViewById<LinearLayout>(R.id.llAllItemSwitchCOntainer)
            ?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    popupWindow.showAsDropDown(
                        requireView().findViewById<LinearLayout>(R.id.llTooltip), 0, 0
                    )
                }
            })
    }

    /**
     * Returns IS_RUPIAH_KEY only when the name lacks it, so saving repeatedly does not stack the
     * key.
     */
    private fun getTaxNameSuffix(): String {
        return if (masterTax.TaxName.contains(MasterTax.IS_RUPIAH_KEY)) {
            ""
        } else {
            MasterTax.IS_RUPIAH_KEY
        }
    }

    /**
     * Checks the radio button that matches masterTax.PriceIncludeTax, then listens for changes.
     * Any checked id other than rbNonPrice means the price includes tax. Save is enabled directly,
     * without the name and amount check.
     */
    private fun setPriceIncludeTax() {
        if (!masterTax.PriceIncludeTax) {
            requireView().findViewById<RadioButton>(R.id.rbNonPrice).isChecked = true
        } else {
            requireView().findViewById<RadioButton>(R.id.rbPrice).isChecked = true
        }
        requireView().findViewById<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener { radioGroup, i ->
                masterTax.PriceIncludeTax = i != R.id.rbNonPrice
                requireView().findViewById<Button>(R.id.btnSave).isEnabled = true
            }
    }

    /**
     * Rebinds only the parent rows. ignoreChild stops onBindViewHolder from resetting each child
     * adapter's items and selectedAll, and is cleared later through post on the RecyclerView.
     */
    fun refreshAdapterParentOnly() {
        adapterParent.ignoreChild = true
        adapterParent.notifyDataSetChanged()
        (requireView().findViewById<RecyclerView>(R.id.recyclerView)).post {
            adapterParent.ignoreChild = false
        }
    }

    /**
     * Percent mode shows the percent field and the price-include and all-items rows; rupiah mode
     * shows only the rupiah field. The tab backgrounds follow the choice. Does nothing on phones.
     */
    private fun setTaxValueTypeisPercent(isPercent: Boolean) {
        if (isTablet()) {
            taxTypeIsPercent = isPercent

            requireView().findViewById<LinearLayout>(R.id.llPercentInput)?.visibleIf(isPercent)
            requireView().findViewById<LinearLayout>(R.id.llRpTax)?.visibleIf(!isPercent)
            requireView().findViewById<LinearLayout>(R.id.llSellPriceContainer)?.visibleIf(isPercent)
            requireView().findViewById<LinearLayout>(R.id.llAllItemSwitchCOntainer)?.visibleIf(isPercent)

            if (isPercent) {
                requireView().findViewById<TextView>(R.id.tvButtonPercent)
                    ?.let { selectedBtnTaxTypeBg(it, true) }
                requireView().findViewById<TextView>(R.id.tvButtonRp)
                    ?.let { selectedBtnTaxTypeBg(it, false) }

            } else {
                requireView().findViewById<TextView>(R.id.tvButtonRp)
                    ?.let { selectedBtnTaxTypeBg(it, true) }
                requireView().findViewById<TextView>(R.id.tvButtonPercent)
                    ?.let { selectedBtnTaxTypeBg(it, false) }
            }
        }
    }

    /**
     * The selected tab gets the rounded white background; the other becomes transparent.
     */
    private fun selectedBtnTaxTypeBg(textView: TextView?, isSelected: Boolean) {
        if (isSelected) {
            textView?.setBackgroundResource(R.drawable.background_white_rounded_tab)
        } else {
            textView?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.transparent
                )
            )
        }
    }

    /**
     * Detaches the view from the presenter.
     */
    override fun destroy() {
        addTaxPresenter.detachView()
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    /**
     * Re-runs the Save check for the etName watcher.
     */
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        refreshBtnSaveEnabled()
    }

    /**
     * Copies name and amount from the fields into masterTax. Save is enabled only for a non-empty
     * name and an amount above 0; in EDIT mode the name or the amount must also differ from the
     * loaded tax. Example: loaded "10.0", user types 12, so TaxPercent is 12.0, "12.0" differs,
     * and Save is enabled if the name is not empty. An empty field counts as 0.00 and keeps Save
     * off.
     */
    private fun refreshBtnSaveEnabled() {
        if (isCanEdit) {
            masterTax.TaxName = requireView().findViewById<EditText>(R.id.etName).text.toString()
            if (taxTypeIsPercent) {
                // Percentages above 100 are clamped back to 100
                if (util.FormattedStringToDouble(
                        requireContext(),
                        requireView().findViewById<EditText>(R.id.etProcentase).text.toString()
                    ) > 100
                ) {
                    requireView().findViewById<EditText>(R.id.etProcentase).setText("100")
                    // Returns before TaxPercent or the Save button are updated for the over-100
                    // text.
                    return
                }
                masterTax.TaxPercent = if (requireView().findViewById<EditText>(R.id.etProcentase).text.toString().isNotEmpty()) {
                    util.FormattedStringToDouble(
                        requireContext(),
                        requireView().findViewById<EditText>(R.id.etProcentase).text.toString()
                    )
                } else {
                    0.00
                }
            } else {
                // In rupiah mode TaxPercent holds the amount itself, e.g. 5000.0, with no upper
                // limit.
                masterTax.TaxPercent = if(requireView().findViewById<EditText>(R.id.etTaxRupiah)?.text.toString().isNotEmpty()) {
                    util.FormattedStringToDouble(
                        requireContext(),
                        requireView().findViewById<EditText>(R.id.etTaxRupiah)?.text.toString()
                    )
                } else {
                    0.00
                }
            }
            // Unchanged means both the name and the string form of the amount equal the values
            // captured by setTax.
            if (mode == MODE.EDIT) {
                requireView().findViewById<Button>(R.id.btnSave).isEnabled =
                    !(TextUtils.isEmpty(masterTax.getTaxNameView()) || !(masterTax.TaxPercent > 0.00)
                            || prevTaxName == masterTax.TaxName && prevTaxPercent == masterTax.TaxPercent.toString()
                            )
            } else {
                requireView().findViewById<Button>(R.id.btnSave).isEnabled =
                    !(TextUtils.isEmpty(masterTax.getTaxNameView()) || !(masterTax.TaxPercent > 0.00))
            }
        }
    }

    override fun afterTextChanged(p0: Editable?) {

    }

    /**
     * The presenter callbacks are left empty; the Save and Delete handlers navigate back on their
     * own.
     */
    override fun setMessage(message: String) {
    }

    override fun successSave() {
    }

    override fun successUpdate() {
    }

    override fun successDelete() {
    }

    /**
     * Replaces the category rows and rebinds them. Each child list is reset from the new models
     * because ignoreChild is false here.
     */
    override fun setListModel(models: ArrayList<AddTaxActivity.Model>) {
        adapterParent.models = models
        adapterParent.notifyDataSetChanged()
    }

    override fun setListOpsiMakan(list: ArrayList<MasterOpsiMakan>) {
        list.forEach { opsiMakan ->
            masterOpsiMakan.add(opsiMakan)
        }

        // A new tax starts with every eating option selected, in a list of its own, so unchecking
        // one leaves its row shown.
        if (mode == MODE.ADD) {
            adapterOpsiMakanInTaxAdapter?.setSelectedOpsiMakan(ArrayList(list))
        }

        // The OpsiMakan entry row is shown only when there is at least one option.
        requireView().findViewById<LinearLayout>(R.id.containerPajak).visibleIf(list.isNotEmpty())
        adapterOpsiMakanInTaxAdapter?.setOpsiMakans(list)
        adapterOpsiMakanInTaxAdapter?.notifyDataSetChanged()
    }

    /**
     * Fills the form from a loaded tax. isCanEdit stays off for the whole fill, so watchers fired
     * by setText leave masterTax alone, and is switched back on at the end.
     */
    override fun setTax(tax: MasterTax) {
        isCanEdit = false
        // Captured before masterTax is replaced, for the unchanged-value check in
        // refreshBtnSaveEnabled.
        prevTaxPercent = tax.TaxPercent.toString()
        prevTaxName = tax.TaxName
        masterTax = tax
        requireView().findViewById<EditText>(R.id.etName).setText(
            masterTax.getTaxNameView()
        )

        // The amount goes into the rupiah or the percent field depending on the tax type,
        // formatted by util.formatDecimalToPrice.
        if (tax.isTaxRupiah()) {
            requireView().findViewById<EditText>(R.id.etTaxRupiah)
                .setText(util.formatDecimalToPrice(requireContext(), tax.TaxPercent))
        } else {
            requireView().findViewById<EditText>(R.id.etProcentase)
                .setText(util.formatDecimalToPrice(requireContext(), tax.TaxPercent))
        }

        selectedTax = if (tax.PriceIncludeTax) 1 else 0
        // Fakes a tab click so the input mode matches the tax type. On phones the tabs have no
        // listener, so nothing changes.
        if (mode == MODE.EDIT) {
            if (masterTax.isTaxRupiah())
                requireView().findViewById<TextView>(R.id.tvButtonRp)?.callOnClick()
            else
                requireView().findViewById<TextView>(R.id.tvButtonPercent)?.callOnClick()
        }
        requireView().findViewById<SwitchCompat>(R.id.swTax).isChecked =
            masterTax.ApplyToAllItems
        // Delete is shown only once a tax is loaded.
        requireView().findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
        // Only entries flagged SelectedInTax become selections; a null list leaves the current
        // selection as it was.
        if (masterTax.Detail_ApplicableCategory != null) {
            selectedCategories = arrayListOf()
            masterTax.Detail_ApplicableCategory.forEach {
                if (it.SelectedInTax) {
                    selectedCategories.add(it)
                }
            }
        }

        if (masterTax.Detail_ApplicableItem != null) {
            selectedMasterItems = arrayListOf()
            masterTax.Detail_ApplicableItem.forEach {
                if (it.SelectedInTax) {
                    selectedMasterItems.add(it)
                }
            }
        }

        // Starts the adapter on an empty selection, then adds the flagged entries through the list
        // returned by getSelectedOpsiMakan.
        if (masterTax.Detail_ApplicableOpsiMakan != null) {
            adapterOpsiMakanInTaxAdapter?.setSelectedOpsiMakan(arrayListOf())
            masterTax.Detail_ApplicableOpsiMakan.forEach {
                if (it.selectedInTax) {
                    adapterOpsiMakanInTaxAdapter?.getSelectedOpsiMakan()?.add(it)
                }
            }
        }
        adapterOpsiMakanInTaxAdapter?.notifyDataSetChanged()

        // Rebinds the categories so their checkboxes reflect the rebuilt selections.
        adapterParent.notifyDataSetChanged()
        isCanEdit = true
    }

    override fun setError(message: String) {
        util.Confirm(requireContext(), message)
    }

    /**
     * On the main page returns true and changes nothing. On a sub-page it returns to the main
     * page, restores the title and returns false.
     */
    override fun backPress(): Boolean {

        return if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
            true
        } else {
            requireView().findViewById<TextView>(R.id.tvTitleTax).text =
                if (mode == MODE.EDIT) "Edit Pajak" else "Tambah Pajak"
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            false
        }
    }

    /**
     * Argument keys read in initProperties.
     */
    companion object {
        val KEY_MODE = "mode"
        val KEY_MASTER_TAX_ID = "master_tax_id"
    }

    /**
     * One row per category, each with a nested AdapterChild for its items.
     */
    inner class AdapterParent : RecyclerView.Adapter<ViewHolderParent>() {
        /**
         * Set by refreshAdapterParentOnly so a rebind leaves the child adapters untouched.
         */
        var ignoreChild = false
        /**
         * Replaced as a whole by setListModel.
         */
        var models = ArrayList<AddTaxActivity.Model>()

        // Guards the check listener while the checkbox state is set during binding
        var isCanCheck = true
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderParent {
            return ViewHolderParent(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.item_tax_parent, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return models.size
        }

        /**
         * The parent checkbox is checked when the category is in selectedCategories. Unless
         * ignoreChild is set, the child list and its selectedAll are reset from the model and that
         * checkbox.
         */
        override fun onBindViewHolder(holder: ViewHolderParent, position: Int) {
            val model = models[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabelParent).text =
                model.category.CategoryName
            // A recycled holder still carries the listener from its earlier binding; with
            // isCanCheck off, that listener cannot edit selectedCategories for the old model.
            isCanCheck = false
            holder.itemView.findViewById<CheckBox>(R.id.rbParent)
                .isChecked = selectedCategories.contains(model.category)
            isCanCheck = true

            if (!ignoreChild) {
                holder.adapterChild.masterItems = model.lists
                holder.adapterChild.selectedAll =
                    holder.itemView.findViewById<CheckBox>(R.id.rbParent).isChecked
                holder.adapterChild.notifyDataSetChanged()
            }
            // Checking or unchecking the category selects or deselects every item row through
            // selectedAll and adds the category to, or removes it from, selectedCategories.
            holder.itemView.findViewById<CheckBox>(R.id.rbParent)
                .setOnCheckedChangeListener { compoundButton, b ->
                    if (isCanCheck) {
                        holder.adapterChild.selectedAll = b
                        holder.adapterChild.notifyDataSetChanged()
                        if (b) {
                            selectedCategories.add(model.category)
                        } else {
                            selectedCategories.remove(model.category)
                        }
                    }
                }
        }
    }

    /**
     * Each parent row owns its own child adapter and layout manager, created once per holder.
     */
    inner class ViewHolderParent(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayoutManager =
            LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        var adapterChild: AdapterChild = AdapterChild()

        init {
            itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).layoutManager =
                linearLayoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).adapter =
                adapterChild
            // Tapping anywhere on the row toggles the category checkbox.
            itemView.findViewById<LinearLayout>(R.id.containerParent)
                .setOnClickListener {
                    itemView.findViewById<CheckBox>(R.id.rbParent).performClick()
                }
        }
    }

    /**
     * Item rows inside one category row.
     */
    inner class AdapterChild : RecyclerView.Adapter<ViewHolderChild>() {
        /**
         * Set from the parent checkbox. While true, every row shows as checked, whatever
         * selectedMasterItems holds.
         */
        var selectedAll = false

        var masterItems: List<MasterItem> = ArrayList()

        // Guards the check listener while the checkbox state is set during binding
        var isCanCheck = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChild {
            return ViewHolderChild(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.item_tax_child, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return masterItems.size
        }

        /**
         * A row is checked when its category is selected as a whole or its RealItemID is in
         * selectedMasterItems. The same isCanCheck guard keeps a recycled holder's old listener
         * quiet while the state is set.
         */
        override fun onBindViewHolder(holder: ViewHolderChild, position: Int) {
            val model = masterItems[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabelChild).text = model.ItemName
            isCanCheck = false
            holder.itemView.findViewById<CheckBox>(R.id.rbChild)
                .isChecked =
                selectedAll || selectedMasterItems.any { it.RealItemID == model.RealItemID }

            isCanCheck = true
            holder.itemView.findViewById<CheckBox>(R.id.rbChild)
                .setOnCheckedChangeListener { compoundButton, b ->
                    if (isCanCheck) {
                        if (b) {
                            // Checking adds this item to selectedMasterItems.
                            selectedMasterItems.add(model)
                        } else {
                            // Unchecking removes every entry with this RealItemID, then looks for
                            // a selected category with the same CategoryID and CategoryDeviceNo;
                            // the last match wins.
                            selectedMasterItems.removeAll { it.RealItemID == model.RealItemID }
                            var willRemove: MasterCategory? = null
                            selectedCategories.forEach {
                                if (it.RealCategoryID == model.CategoryID && it.DeviceNo == model.CategoryDeviceNo) {
                                    willRemove = it
                                }
                            }
                            // The category was selected as a whole, so it is split into item
                            // selections: it is dropped and its other items are added one by one.
                            // Example: a category with items X, Y and Z is selected and Y is
                            // unchecked; the category is removed, X and Z are added, and Y is left
                            // out.
                            if (willRemove != null) {
                                selectedCategories.remove(willRemove)
                                masterItems.forEach { item ->
                                    if (item.RealItemID != model.RealItemID &&
                                        selectedMasterItems.none { it.RealItemID == item.RealItemID }
                                    ) {
                                        selectedMasterItems.add(item)
                                    }
                                }
                                selectedAll = false
                                // Unchecks the parent row without resetting this child adapter,
                                // which is still inside its own listener.
                                refreshAdapterParentOnly()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Tapping anywhere on the item row toggles its checkbox.
     */
    inner class ViewHolderChild(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<LinearLayout>(R.id.containerChild)
                .setOnClickListener {
                    itemView.findViewById<CheckBox>(R.id.rbChild).performClick()
                }
        }

    }

    /**
     * Picked through the KEY_MODE argument; ADD is the default.
     */
    enum class MODE {
        EDIT,
        ADD
    }

}
