/*
 * Presents a dialog in which the cashier picks variants, modifier choices and a quantity for one
 * master item, then turns those picks into SaleItemDetail rows and hands them to an
 * InterfaceDialog. A companion factory creates the fragment and sets its fields. onCreateView
 * injects the presenter and builds the adapters, and onViewCreated fills the lists, using markup
 * prices when the opsiMakan has custom markup active. selectedVariants, selectedModifiers and
 * qtyVariantSelected are the shared state: adapters, listeners, the quantity-dialog callback and
 * countSaldo read or change them, and countSaldo recomputes the header total after each change.
 * Saving calls setData, then onSave, then dismisses, and onDismiss clears the selection flags on
 * the item's objects.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients
import com.brinolia.nuta.dialog.QtyVariantDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The dialog answers the presenter through setItems and setMasterItem, and QtyVariantDialog
 * through qtyVariantUpdated. Its state is held in plain fields, which the companion factories
 * assign right after construction.
 */
class ChooseVariantDialog : DialogFragment(), ChooseVariantPresenter.ChooseVariantInterface,
    QtyVariantDialog.OnAdapterInteractionListener {

    /**
     * Injected at the start of onCreateView, so it cannot be used before the view is created.
     */
    @Inject
    lateinit var chooseVariantPresenter: ChooseVariantPresenter

    /**
     * The adapters and layout managers are created in onCreateView. Touching them earlier, for
     * example by calling countSaldo, throws UninitializedPropertyAccessException.
     */
    lateinit var adapterVariant: AdapterVariant
    lateinit var adapterModifier: AdapterModifier
    private lateinit var gridLayoutManagerVariant: GridLayoutManager
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Receives the built rows on save. Both calls use ?., so when this is null the save still
     * dismisses the dialog but the rows go nowhere.
     */
    var mInterface: InterfaceDialog? = null

    /**
     * Only the edit factory sets a mode. Any non-null mode makes onViewCreated recompute the
     * total, write the restored quantity into the field and hide the totalOrder section.
     */
    enum class MODE {
        VARIANT, MODIFIER
    }

    var mode: MODE? = null
    private var masterItem: MasterItem? = null
    /**
     * The size is computed once, in onStart, while either value is 0. height is then set to
     * WRAP_CONTENT, which is -2 and not 0, so later onStart calls reuse the cached width.
     */
    var width: Int = 0
    var height: Int = 0

    /**
     * The column count for the variant grid and for every modifier choice grid, with null meaning
     * 2. It also sets the dialog width: null or 2 gives 80% of the screen, and any other count
     * gives the full width.
     */
    var countGrid: Int? = null

    /**
     * When this is positive, onViewCreated hides the topping (modifier) list.
     */
    internal var PromoID :Int = 0

    /**
     * requestFeature must run before the dialog window gets its content, which is why it is called
     * here rather than later. The transparent background lets the layout's own background show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Example: a screen 1080 px wide with countGrid null gives 1080 * 80 / 100 = 864 px; with
        // countGrid 3 it gives 1080 px.
        if (width == 0 || height == 0) {
            val activity = requireActivity()
            val display = activity.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)

            val width: Int = if (countGrid != null && countGrid != 2) {
                size.x

            } else {
                (size.x * 80) / 100
            }
            this.width = width
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The height passed is always MATCH_PARENT, whatever the cached height field holds.
        dialog!!.window!!
            .setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()
        // Applies the same layout again each time the fragment resumes.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as BaseActivity?)!!.activityComponent?.inject(this)
        chooseVariantPresenter.attachView(this)
        gridLayoutManagerVariant = GridLayoutManager(this.context, countGrid ?: 2)
        linearLayoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        adapterVariant = AdapterVariant()
        // isRewardItem is copied into the adapters once, here. The factories must set it before
        // the view is created, and later changes do not reach the adapters.
        adapterVariant.isFreeVarian = isRewardItem
        adapterModifier = AdapterModifier()
        adapterModifier.isFreeModifier = isRewardItem
        return inflater.inflate(R.layout.dialog_choose_variant, container, false)
    }

    /**
     * Defaults to an empty MasterOpsiMakan when a factory passes none. Its CustomMarkup and
     * IsActive values decide whether markup prices are loaded for variants and toppings.
     */
    var opsiMakan: MasterOpsiMakan = MasterOpsiMakan()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A promo selection shows no modifier list at all, although the adapter is still attached
        // below.
        if(PromoID>0){
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).gone()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewVariant).layoutManager =
            gridLayoutManagerVariant
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVariant).adapter = adapterVariant

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).adapter = adapterModifier

        // On each keystroke the modifier groups are filtered. The not-found label appears when no
        // group matches, and its text carries the query.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvSearch).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val query = s.toString()
                    adapterModifier.searchModifier(query)
                    requireView().findViewById<TextView>(R.id.tvSearchNotFound)
                        .visibleIf(adapterModifier.itemCount == 0)
                    requireView().findViewById<TextView>(R.id.tvSearchNotFound).text =
                        getString(R.string.tidak_ditemukan, query)
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }

        // Passes the item's ItemID together with the activity's goposOptions. The block below
        // reads the masterItem field again rather than reusing this one, so it sees whatever
        // setMasterItem stored.
        masterItem?.let {
            chooseVariantPresenter.loadMasterItemData(it.ItemID, goposOptions)
        }

        // Chooses the variant price source. With custom markup active it uses presenter rows or a
        // percentage markup; otherwise it uses the item's variants unchanged.
        masterItem?.let {
            // MarkUp
            if( (opsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE) && opsiMakan.IsActive ){
                // The markup prices load on a background coroutine, and the code below waits for
                // adapterVariant.datas to be replaced before it reads and binds the list.
                runBlocking(Dispatchers.Default) {
                    val listSPV = chooseVariantPresenter.loadVarianPriceMarkup(opsiMakan, it.RealItemID , it.DeviceNo)
                    // The presenter's rows replace the list only when there are any. Otherwise
                    // every variant gets the same MarkupRp, based on the item price and not the
                    // variant price. Example: MarkupPersen 10 and SellPrice 20000 give 2000 for
                    // each variant.
                    if (listSPV.isNotEmpty()){
                        adapterVariant.datas = listSPV
                    }
                    else{
                        for (cpv in it.Details_Varian) {
                            cpv.MarkupRp = (opsiMakan.MarkupPersen * it.SellPrice) / 100
                        }
                        // The list is a new ArrayList, but its elements are the master item's own
                        // variant objects, so changes to QtySelect or isSelected land on the item.
                        adapterVariant.datas = ArrayList(it.Details_Varian)
                    }
                }
            }
            else{
                adapterVariant.datas = ArrayList(it.Details_Varian)
            }
            // The check uses the item's Details_Varian, not the adapter list, to decide whether
            // the variant section is shown.
            if (it.Details_Varian.size < 2) {
                requireView().findViewById<LinearLayout>(R.id.llVariant).visibility =
                    View.GONE
            } else {
                // Every variant's QtySelect is reset to 0, including variants the edit factory
                // placed in selectedVariants; countSaldo later writes qtyVariantSelected back into
                // the first one. A variant matching a free-promo row by RealVarianID and DeviceNo
                // is marked selected, takes that row's quantity and is appended. Two matching rows
                // append it twice, and the last quantity wins.
                for (cpv in adapterVariant.datas) {
                    cpv.QtySelect = 0.0
                    for (itemSale in listFreeSID) {
                        if (itemSale.VarianID == cpv.RealVarianID && itemSale.VarianDeviceNo == cpv.DeviceNo) {
                            var totalHarga = cpv.SellPrice
                            cpv.isSelected = true
                            cpv.QtySelect = itemSale.Quantity
                            selectedVariants.add(cpv)
                        }
                    }
                    requireView().findViewById<TextView>(R.id.txtKeteranganPilihVarian).text =
                        getString(R.string.pilih_salah_satu)
                    requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text =
                        getString(
                            R.string.gratis_untuk_promo,
                            it.ItemName,
                            namaPromo
                        )
                }
            }
            adapterVariant.notifyDataSetChanged()

            // setData must follow the datas assignment, because it points filteredDatas at the
            // list that is current at that moment. setVisibilitySearch reads itemCount, which is
            // the size of filteredDatas, so it has to come after setData.
            adapterModifier.datas = ArrayList(it.Details_Modifier)
            adapterModifier.setData()
            setVisibilitySearch()
            adapterModifier.notifyDataSetChanged()

            // Sets the first header total. With several variants it shows 0 when none is chosen,
            // or the first chosen variant's SellPrice. A single-variant item shows the presenter's
            // markup price, falling back to SellPrice when that price is 0.0.
            context?.let { c ->
                if (it.Details_Varian.size > 1) {
                    if (selectedVariants.size == 0) {
                        requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text =
                            "${it.ItemName} ${0.0.toRp(c, true)}"
                    } else {
                        requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text =
                            "${it.ItemName} ${selectedVariants[0].SellPrice.toRp(c, true)}"
                    }
                } else {
                    val sp = chooseVariantPresenter.getMarkupPrice(this.opsiMakan, it)
                    val finalPrice = if (sp == 0.0) it.SellPrice else sp
                    requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text =
                        "${it.ItemName} ${finalPrice.toRp(c, true)}"
                }
            }

        }

        // The watcher does nothing while tvJumlahPesananRuleOnTextChanged.callOnTextChanged is
        // false. This lets the buttons write the field without the text being parsed back. Typed
        // text is converted with util.FormattedStringToDouble and the total is then recomputed.
        requireView().findViewById<AutoCompleteTextView>(R.id.tvJumlahPesanan).apply {
            watch(requireContext(), object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if(tvJumlahPesananRuleOnTextChanged.callOnTextChanged == false || s == null)
                        return

                    qtyVariantSelected = util.FormattedStringToDouble(context,
                        requireView().findViewById<AutoCompleteTextView>(R.id.tvJumlahPesanan).textToString())

                    countSaldo()
                }

                override fun afterTextChanged(s: Editable?) {}
            }, false, false ,true, tvJumlahPesananRuleOnTextChanged)
        }

        // Adds exactly 1 to the quantity. A whole number is shown without decimals, for example
        // 3.0 as "3", and a fraction uses a comma, for example 2.5 + 1 as "3,5".
        requireView().findViewById<ImageButton>(R.id.btnAddJumlahPesanan)?.let {
            it.setOnClickListener {
                if (qtyVariantSelected < 0)
                    return@setOnClickListener

                qtyVariantSelected++
                countSaldo()

                // The watcher is switched off while the field is rewritten and switched back on
                // afterwards. Without this, setText would trigger a second parse and a second
                // countSaldo.
                tvJumlahPesananRuleOnTextChanged.callOnTextChanged = false

                requireView().findViewById<AutoCompleteTextView>(R.id.tvJumlahPesanan).apply {
                    this.setText(
                        if (qtyVariantSelected % 1 == 0.0) qtyVariantSelected.toInt().toString()
                        else qtyVariantSelected.toString().replace(".", ",")
                    )
                }

                tvJumlahPesananRuleOnTextChanged.callOnTextChanged = true
            }
        }

        requireView().findViewById<ImageButton>(R.id.btnMinJumlahPesanan)?.let {
            it.setOnClickListener {
                // The button never takes the quantity below 1: at 1.5 it does nothing instead of
                // reaching 0.5. A value typed into the field can still be lower.
                if (qtyVariantSelected <= 1)
                    return@setOnClickListener

                qtyVariantSelected--
                countSaldo()

                tvJumlahPesananRuleOnTextChanged.callOnTextChanged = false

                requireView().findViewById<AutoCompleteTextView>(R.id.tvJumlahPesanan).apply {
                    this.setText(
                        if (qtyVariantSelected % 1 == 0.0) qtyVariantSelected.toInt().toString()
                        else qtyVariantSelected.toString().replace(".", ",")
                    )
                }

                tvJumlahPesananRuleOnTextChanged.callOnTextChanged = true
            }
        }

        requireView().findViewById<Button>(R.id.btnSaveItem)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // A quantity of exactly 0, possible only by typing, blocks the save with an
                    // alert.
                    if (qtyVariantSelected == 0.toDouble()) {
                        util.Alert(context, getString(R.string.jumlah_tidak_boleh_0))
                        return
                    }
            val sd = ArrayList<SaleItemDetail>()
            // No selected variant: if the item offers more than one variant the save is refused;
            // otherwise one row is built from the master item itself.
            if (selectedVariants.size == 0) {
                if (adapterVariant.datas.size > 1) {
                    util.Alert(context, getString(R.string.belum_ada_varian_yang_dipilih))
                    return
                } else {
                    // The row starts at the item's SellPrice with VarianPrice 0. A reward row
                    // starts at 0, but modifier prices are still added on top of it.
                    val itemDetail = SaleItemDetail(masterItem, activity, qtyVariantSelected)
                    masterItem?.let {
                        itemDetail.Details_Modifier = ArrayList()
                        itemDetail.UnitPrice = it.SellPrice.toDouble()
                        itemDetail.VarianPrice = 0.0
                        if(isRewardItem){
                            itemDetail.UnitPrice = 0.0
                        }

                        // Each selected choice that belongs to one of the item's modifier groups,
                        // matched by contains (equality), becomes a SaleItemDetailModifier. A
                        // choice is attached once for every group whose Detail_Modifier list
                        // contains it.
                        for (modifierDetail in it.Details_Modifier) {
                            for (itemSelected in selectedModifiers) {
                                if (modifierDetail.Modifier.Detail_Modifier.contains(
                                        itemSelected
                                    )
                                ) {
                                    val siDetailModifier = SaleItemDetailModifier()
                                    siDetailModifier.ModifierID = modifierDetail.ModifierID
                                    siDetailModifier.ModifierDeviceNo = modifierDetail.ModifierDeviceNo
                                    siDetailModifier.ModifierName =
                                        modifierDetail.Modifier.ModifierName
                                    siDetailModifier.ModifierDetailID = itemSelected.RealDetailID
                                    siDetailModifier.ModifierDetailDeviceNo = itemSelected.DeviceNo
                                    siDetailModifier.ChoiceName = itemSelected.ChoiceName
                                    siDetailModifier.ChoicePrice = itemSelected.ChoicePrice
                                    siDetailModifier.modifier = modifierDetail.Modifier
                                    siDetailModifier.modifierDetail = itemSelected
                                    siDetailModifier.IngredientsID = itemSelected.IngredientsID
                                    siDetailModifier.IngredientsDeviceNo = itemSelected.IngredientsDeviceNo
                                    siDetailModifier.QtyChoice = itemSelected.QtyChoice
                                    siDetailModifier.IngredientsPrice = itemSelected.PurchasePrice
                                    // Quantity here is the value the SaleItemDetail constructor
                                    // left behind, and it is set to qtyVariantSelected again
                                    // below. Example: Quantity 2, QtyNeed 0.5 and QtyChoice 3 give
                                    // a QtyUsed of 3.
                                    siDetailModifier.QtyUsed = itemDetail.Quantity * itemSelected.QtyNeed * itemSelected.QtyChoice
                                    // A QtyChoice of 0 or 1 adds ChoicePrice once; any other value
                                    // multiplies it, so 3 × 2000 adds 6000. The price is the raw
                                    // ChoicePrice, whereas countSaldo prefers the presenter's
                                    // markup price.
                                    if (siDetailModifier.QtyChoice == 1.0 || siDetailModifier.QtyChoice == 0.0) {
                                        itemDetail.UnitPrice += siDetailModifier.ChoicePrice
                                    } else {
                                        itemDetail.UnitPrice += (siDetailModifier.QtyChoice * siDetailModifier.ChoicePrice)
                                    }
                                    // Ingredients are looked up for each choice by RealDetailID
                                    // and DeviceNo. Each one is used at quantity × QtyChoice ×
                                    // QtyNeed, so a QtyChoice of 0 records no usage even though
                                    // the price counts once.
                                    val listSMDI =
                                        MasterModifierDetailIngredients.getIngredients(
                                            activity,
                                            itemSelected.RealDetailID,
                                            itemSelected.DeviceNo
                                        )
                                    for (msmdi in listSMDI) {
                                        val smdi = SaleModifierDetailIngredients()
                                        smdi.IngredientsID = msmdi.IngredientsID
                                        smdi.IngredientsDeviceNo = msmdi.IngredientsDeviceNo
                                        smdi.QtyUsed =
                                            itemDetail.Quantity * siDetailModifier.QtyChoice * msmdi.QtyNeed
                                        // The ingredient is costed at its own purchase price.
                                        smdi.IngredientsPrice = msmdi.Ingredients.PurchasePrice
                                        siDetailModifier.Detail_Ingredients.add(
                                            smdi
                                        )
                                    }
                                    itemDetail.Details_Modifier.add(siDetailModifier)
                                }
                            }
                        }
                    }
                    itemDetail.Quantity = qtyVariantSelected
                    sd.add(itemDetail)
                }
            } else {
                // One row is built for each selected variant whose QtySelect is above 0, and
                // variants at 0 are skipped. Each row's UnitPrice starts at the variant's
                // SellPrice, and modifiers are added the same way as in the single-row branch.
                var saved = false
                for (varian in selectedVariants) {
                    if (varian.QtySelect > 0) {
                        val itemDetail = SaleItemDetail(masterItem, activity, varian.QtySelect)
                        itemDetail.Details_Modifier = ArrayList()
                        itemDetail.UnitPrice = 0.0
                        if (selectedVariants.size == 0) {
                            masterItem?.let {
                                itemDetail.UnitPrice = it.SellPrice
                                itemDetail.VarianPrice = it.SellPrice
                            }
                        }
                        itemDetail.Quantity = varian.QtySelect
                        itemDetail.VarianID = varian.RealVarianID
                        itemDetail.VarianDeviceNo = varian.DeviceNo
                        itemDetail.Variant = varian
                        itemDetail.VarianName = varian.VarianName
                        itemDetail.VarianPrice = varian.SellPrice
                        itemDetail.UnitPrice = itemDetail.VarianPrice

                        masterItem?.let {
                            for (modifierDetail in it.Details_Modifier) {
                                for (itemSelected in selectedModifiers) {
                                    if (modifierDetail.Modifier.Detail_Modifier.contains(
                                            itemSelected
                                        )
                                    ) {
                                        val siDetailModifier = SaleItemDetailModifier()
                                        siDetailModifier.ModifierID = modifierDetail.ModifierID
                                        siDetailModifier.ModifierDeviceNo =
                                            modifierDetail.ModifierDeviceNo
                                        siDetailModifier.ModifierName =
                                            modifierDetail.Modifier.ModifierName
                                        siDetailModifier.ModifierDetailID = itemSelected.RealDetailID
                                        siDetailModifier.ModifierDetailDeviceNo = itemSelected.DeviceNo
                                        siDetailModifier.ChoiceName = itemSelected.ChoiceName
                                        siDetailModifier.ChoicePrice = itemSelected.ChoicePrice
                                        siDetailModifier.modifier = modifierDetail.Modifier
                                        siDetailModifier.modifierDetail = itemSelected
                                        siDetailModifier.IngredientsID = itemSelected.IngredientsID
                                        siDetailModifier.IngredientsDeviceNo =
                                            itemSelected.IngredientsDeviceNo
                                        siDetailModifier.QtyChoice = itemSelected.QtyChoice
                                        siDetailModifier.IngredientsPrice = itemSelected.PurchasePrice
                                        siDetailModifier.QtyUsed =
                                            itemDetail.Quantity * itemSelected.QtyNeed * itemSelected.QtyChoice
                                        if (siDetailModifier.QtyChoice == 1.0 || siDetailModifier.QtyChoice == 0.0) {
                                            itemDetail.UnitPrice += siDetailModifier.ChoicePrice
                                        } else {
                                            itemDetail.UnitPrice += (siDetailModifier.QtyChoice * siDetailModifier.ChoicePrice)
                                        }
                                        val listSMDI =
                                            MasterModifierDetailIngredients.getIngredients(
                                                activity,
                                                itemSelected.RealDetailID,
                                                itemSelected.DeviceNo
                                            )
                                        for (msmdi in listSMDI) {
                                            val smdi = SaleModifierDetailIngredients()
                                            smdi.IngredientsID = msmdi.IngredientsID
                                            smdi.IngredientsDeviceNo = msmdi.IngredientsDeviceNo
                                            smdi.QtyUsed =
                                                itemDetail.Quantity * siDetailModifier.QtyChoice * msmdi.QtyNeed
                                            smdi.IngredientsPrice = msmdi.Ingredients.PurchasePrice
                                            siDetailModifier.Detail_Ingredients.add(
                                                smdi
                                            )
                                        }
                                        itemDetail.Details_Modifier.add(siDetailModifier)
                                    }
                                }
                            }
                        }
                        sd.add(itemDetail)
                        saved = true
                    }
                }
                // The alert fires only when several variants are selected and none was saved. With
                // exactly one selected variant at 0, the code carries on and passes an empty list.
                if (!saved && selectedVariants.size > 1) {
                    util.Alert(context, getString(R.string.belum_ada_varian_yang_dipilih))
                    return
                }
            }
            // setData runs before onSave, so the listener already holds the rows when it is told
            // to save. dismiss then reaches onDismiss, which clears the selection flags.
            mInterface?.setData(sd)
            mInterface?.onSave()
            dismiss()

            }})

        // Edit mode: the total is computed from the restored selections, and the restored quantity
        // is written while the watcher is still active.
        if (mode != null) {
            countSaldo()
            requireView().findViewById<AutoCompleteTextView>(R.id.tvJumlahPesanan).apply {
                this.setText(
                    if (qtyVariantSelected % 1 == 0.0) qtyVariantSelected.toInt().toString()
                    else qtyVariantSelected.toString().replace(".", ",")
                )
            }
            requireView().findViewById<LinearLayout>(R.id.totalOrder).visibility =
                View.GONE
        }

        // Whatever happened above, the total section ends up following the reward flag.
        requireView().findViewById<LinearLayout>(R.id.totalOrder)?.let {
            it.visibleIf(isRewardItem == false)
        }

        // A reward item's header shows its name and the free-item text instead of a price.
        if(isRewardItem){
            masterItem?.let { mi->
                requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text="${mi.ItemName}${getString(R.string.item_free_for_reedem)}"
            }
        }

    }

    /**
     * Starts at 1. The edit factory replaces it with the existing row's quantity when that row has
     * a variant.
     */
    private var qtyVariantSelected: Double = 1.0
    internal var maxQty: Double = 1.0
    /**
     * Adapters test membership with contains, and so with equality. These lists must hold the same
     * objects the adapters display, as the edit factory arranges by adding the master item's own
     * choice objects.
     */
    var selectedVariants = ArrayList<MasterVariant>()
    var selectedModifiers = ArrayList<MasterModifierDetail>()
    /**
     * Casts the activity on every read, so reading it while the fragment is detached throws.
     */
    val goposOptions: GoposOptions
        get() = (activity as BaseActivity?)!!.goposOptions

    override fun setItems(v: ArrayList<MasterVariant>) {
        // Replaces the variant list wholesale and redraws it.
        adapterVariant.datas = v
        adapterVariant.notifyDataSetChanged()
    }

    /**
     * Stamps the dialog's reward flag and reward ID onto the stored item, so rows built from it
     * carry them.
     */
    override fun setMasterItem(m: MasterItem) {
        masterItem = m
        masterItem!!.isReward = isRewardItem
        masterItem!!.itemRewardID = rewardID
    }

    override fun setMessage(message: String) {
    }

    override fun setError(message: String) {}

    /**
     * The selection state is stored on the master item's own variant and choice objects, so it is
     * reset here before the dialog goes away. selectedVariants and selectedModifiers themselves
     * are not cleared.
     */
    override fun onDismiss(dialog: DialogInterface) {
        masterItem?.let {
            for (im in it.Details_Modifier) {
                for (m in im.Modifier.Detail_Modifier) {
                   m.isSelected = false
                    m.QtyChoice = 0.0
                }
            }
            for (v in it.Details_Varian) {
                v.isSelected = false
                v.QtySelect = 0.0
            }
        }

        super.onDismiss(dialog)
    }

    // The search field is shown when there are several modifiers or one modifier with many choices
    private fun setVisibilitySearch() {
        // itemCount counts filtered groups, and "many choices" means at least 7, since the test is
        // size > 6.
        if (adapterModifier.itemCount > 1) {
            requireView().findViewById<TextInputLayout>(R.id.tilSearch).visible()
        } else if (adapterModifier.itemCount == 1 && adapterModifier.datas[0].Modifier.Detail_Modifier.size > 6) {
            requireView().findViewById<TextInputLayout>(R.id.tilSearch).visible()
        } else {
            requireView().findViewById<TextInputLayout>(R.id.tilSearch).gone()
        }
    }

    inner class ViewHolderVariant(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Shows the variants in a grid. Selection handling is left to VariantSelectListener, which
     * receives the dialog, the variant and this adapter.
     */
    inner class AdapterVariant : RecyclerView.Adapter<ViewHolderVariant>() {

        var datas = ArrayList<MasterVariant>()

        var isFreeVarian:Boolean = false

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderVariant {
            val holder = ViewHolderVariant(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_variant,
                    parent,
                    false
                )
            )
            return holder
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderVariant, position: Int) {
            val data = datas[position]
            // Free variants have their prices zeroed on the object itself, so the saved rows read
            // 0 from SellPrice as well.
            if(isFreeVarian){
                data.MarkupRp = 0.0
                data.SellPrice = 0.0
                data.VarianPriceForUi  = 0.0
            }


            // VarianPriceForUi takes precedence when it is not 0. Example: a UI price of 22000
            // over a SellPrice of 20000 shows 22000.
            val sellPrice = if (data.VarianPriceForUi == 0.0 ) data.SellPrice  else data.VarianPriceForUi
            holder.itemView.findViewById<TextView>(R.id.tvName).text = data.VarianName
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = sellPrice.toRp(holder.itemView.context, true)
            holder.itemView.findViewById<LinearLayout>(R.id.llNameAndPrice).setOnClickListener(
                VariantSelectListener(
                    this@ChooseVariantDialog,
                    data,
                    this
                )
            )
            // A row is highlighted when its variant is in selectedVariants.
            holder.itemView.findViewById<LinearLayout>(R.id.llView).isSelected =
                selectedVariants.contains(data)
        }
    }

    /**
     * Recomputes the header total: variant prices are summed, chosen modifier prices added, and
     * the result multiplied by qtyVariantSelected. Example: one variant at 15000 and a choice at
     * 2000 with QtyChoice 2 give (15000 + 4000) × 3 = 57000 at quantity 3. Every selected
     * variant's price counts once, whatever its QtySelect.
     */
    fun countSaldo() {

        if (selectedVariants.isNotEmpty()) {
            // Only the first selected variant follows the quantity field.
            selectedVariants[0].QtySelect = qtyVariantSelected
        }
        var saldo = 0.0
        if (adapterVariant.datas.size > 1) {
            for (v in selectedVariants) {
                // A null or 0.0 markup price from the presenter falls back to the variant's
                // SellPrice.
                val sp = chooseVariantPresenter.getMarkupPrice(opsiMakan, masterItem ?: MasterItem(), v.RealVarianID )?.takeIf { it != 0.0 } ?: v.SellPrice
                saldo = saldo + sp // markup
            }
        } else {
            // A single-variant item keeps the quantity on the master item, and its price is the
            // markup price or else SellPrice, with 0.0 used when there is no item.
            masterItem?.Quantity = qtyVariantSelected

            saldo = chooseVariantPresenter.getMarkupPrice(opsiMakan, masterItem ?: MasterItem())?.takeIf { it != 0.0 }
                ?: masterItem?.SellPrice ?: 0.0
        }
        for (i in selectedModifiers) {
            val sc = chooseVariantPresenter.getRealChoicePriceMarkup(i,opsiMakan)?.takeIf { it != 0.0 } ?: i.ChoicePrice
            // A QtyChoice of 0 or 1 counts the price once; other values go through
            // util.MultiplyRoundTo4Decimal.
            saldo += if (i.QtyChoice == 0.0 || i.QtyChoice == 1.0) {
                sc
            } else{
                util.MultiplyRoundTo4Decimal(i.QtyChoice, sc)
            }
        }


        saldo *= qtyVariantSelected

        masterItem?.let {

            context?.let { it1 ->
                requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text =
                    "${it.ItemName} ${saldo.toRp(it1, true)}"
            }
            // For a reward item, the price text just written is replaced by the free-item text.
            if(isRewardItem){
                requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text="${it.ItemName}${getString(R.string.item_free_for_reedem)}"
            }
        }

    }

    inner class ViewHolderModifier(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Lists modifier groups. datas holds all groups and filteredDatas holds the ones shown. query
     * is kept so that binding also narrows each group's choices to those matching it.
     */
    inner class AdapterModifier : RecyclerView.Adapter<ViewHolderModifier>() {

        var datas: ArrayList<MasterItemDetailModifier> = ArrayList()
        private var filteredDatas: ArrayList<MasterItemDetailModifier> = ArrayList()
        var query: String = ""

        var isFreeModifier:Boolean = false
        fun setData() {
            // After this call both fields point to the same list object, not a copy.
            filteredDatas = datas
        }

        fun searchModifier(query: String) {
            this.query = query
            // An empty query shows every group. Otherwise a group stays if any of its ChoiceName
            // values contains the query, ignoring case. Example: "ice" keeps a group with "Less
            // Ice" and "Sugar", and binding then shows only "Less Ice".
            filteredDatas = if (query.isEmpty()) datas else {
                datas.filter { modifier ->
                    modifier.Modifier.Detail_Modifier.any { detail ->
                        detail.ChoiceName.contains(
                            query,
                            ignoreCase = true
                        )
                    }
                } as ArrayList<MasterItemDetailModifier>
            }
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderModifier {
            val holder = ViewHolderModifier(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_modifier,
                    parent,
                    false
                )
            )
            return holder
        }

        override fun getItemCount(): Int {
            return filteredDatas.size
        }

        /**
         * Overwritten on every bind, so it holds only the adapter of the last row bound.
         */
        private lateinit var adapterModifierDetail: AdapterModifierDetail

        override fun onBindViewHolder(holder: ViewHolderModifier, position: Int) {

            val data = filteredDatas[position]
            holder.itemView.findViewById<TextView>(R.id.txtNamaModifier).text =
                data.Modifier.ModifierName
            // Each bind makes a fresh grid manager and choice adapter for the row.
            val gm = GridLayoutManager(holder.itemView.context, countGrid ?: 2)
            adapterModifierDetail = AdapterModifierDetail()
            adapterModifierDetail.isFreeModifier = isFreeModifier
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewDetail).layoutManager =
                gm
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewDetail).adapter =
                adapterModifierDetail

            // With custom markup active, the presenter receives only the choices matching the
            // query, and its result is copied into the row's adapter.
            if( (opsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE) && opsiMakan.IsActive ){
                masterItem?.let {
                    val listVMP = chooseVariantPresenter.loadMarkupToping(ArrayList(data.Modifier.Detail_Modifier.filter {
                        it.ChoiceName.contains(
                            query,
                            ignoreCase = true
                        )
                    }), it, opsiMakan
                    )
                    adapterModifierDetail.datas = ArrayList(listVMP.toList())
                }
            }
            else{
                adapterModifierDetail.datas = ArrayList(data.Modifier.Detail_Modifier.filter {
                    it.ChoiceName.contains(
                        query,
                        ignoreCase = true
                    )
                }
                )
            }

            // The parent modifier gives the choice rows its CanAddQuantity setting.
            adapterModifierDetail.parentData = data.Modifier
            adapterModifierDetail.notifyDataSetChanged()
            if (data.Modifier.ChooseOneOnly)
                holder.itemView.findViewById<TextView>(R.id.txtChooseOneOnly).text =
                    getString(R.string.pilih_salah_satu)
            else
                holder.itemView.findViewById<TextView>(R.id.txtChooseOneOnly).text =
                    getString(R.string.bisa_pilih_lebih_dari_satu)
        }
    }

    inner class ViewHolderModifierDetail(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Lists the choices of one modifier group. Tapping the count badge and tapping the whole row
     * go to separate listeners.
     */
    inner class AdapterModifierDetail : RecyclerView.Adapter<ViewHolderModifierDetail>() {

        var datas = ArrayList<MasterModifierDetail>()
        var parentData: MasterModifier? = null

        var isFreeModifier:Boolean = false

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderModifierDetail {
            val holder = ViewHolderModifierDetail(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_modifier_detail,
                    parent,
                    false
                )
            )
            return holder
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderModifierDetail, position: Int) {
            val data = datas[position]
            // Free choices have their prices zeroed on the object itself, so later totals and
            // saved rows read 0 as well.
            if(isFreeModifier){
                data.ChoicePrice = 0.0
                data.MarkupRp = 0.0
                data.ChoicePriceForUi = 0.0
            }

            holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = data.ChoiceName

            // The quantity shown comes from the matching entry in selectedModifiers, found by
            // equality, or 0 when the choice is not selected.
            val tempIndex = selectedModifiers.indexOf(data)

            val qtyChoice:Double = if( tempIndex >= 0){
                selectedModifiers[tempIndex].QtyChoice
            } else{
                0.0
            }



            // The badge is visible only when the group allows quantities and either the row's own
            // QtyChoice or the selected entry's value is above 0.
            holder.itemView.findViewById<TextView>(R.id.tvChoiceCount).apply {
                visibility =
                    if (parentData != null && parentData!!.CanAddQuantity && (data.QtyChoice > 0  || qtyChoice > 0)) View.VISIBLE
                    else View.GONE
            }

            // ChoicePriceForUi takes precedence when it is not 0.
            val sellPrice = if (data.ChoicePriceForUi == 0.0) data.ChoicePrice else data.ChoicePriceForUi

            context?.let {
                holder.itemView.findViewById<TextView>(R.id.tvChoicePrice).text =
                    sellPrice.toRp(it, true)
                holder.itemView.findViewById<TextView>(R.id.tvChoiceCount).text = util.formatDecimalToPrice(it,  qtyChoice)
            }
            holder.itemView.findViewById<TextView>(R.id.tvChoiceCount)
                .setOnClickListener(
                    ModifierDetailSelectListener(
                        this@ChooseVariantDialog,
                        data
                    )
                )
            holder.itemView.setOnClickListener(
                ModifierDetailToggleListener(
                    this,
                    data,
                    this@ChooseVariantDialog
                )
            )
            // A row is highlighted when its choice is in selectedModifiers.
            holder.itemView.findViewById<LinearLayout>(R.id.llChoiceView)
                .isSelected = selectedModifiers.contains(data)
        }
    }

    /**
     * The choice whose quantity is being edited. showQtyChoiceModifierDialog sets it and
     * qtyVariantUpdated reads it.
     */
    private var selectedChoiceModifier: MasterModifierDetail? = null
    var isRewardItem: Boolean = false
    var rewardID: Int = 0
    /**
     * Chooses what qtyVariantUpdated updates: true means the variant, false means the choice. It
     * starts true, and showQtyChoiceModifierDialog sets it false.
     */
    private var isVarian: Boolean = true


    private var selectedVarian: MasterVariant? = null

    /**
     * Called with the quantity picked in QtyVariantDialog. In every case the total is recomputed
     * at the end.
     */
    override fun qtyVariantUpdated(qty: Double) {

        if (isVarian) {
            selectedVarian?.QtySelect = qty

            if (qty == 0.0)
                selectedVariants.remove(selectedVarian)

            adapterVariant.notifyDataSetChanged()
        } else {
            selectedChoiceModifier?.QtyChoice = qty
            // A quantity of 0 deselects the choice and removes the first entry with the same
            // DetailID. A non-zero quantity only sets isSelected and does not add the choice to
            // selectedModifiers.
            if (qty == 0.0) {
                selectedChoiceModifier?.isSelected = false

                val indexToRemove = selectedModifiers.indexOfFirst { it.DetailID == selectedChoiceModifier?.DetailID }

                if (indexToRemove != -1) {
                    selectedModifiers.removeAt(indexToRemove)
                }

            } else {
                selectedChoiceModifier?.isSelected = true
            }

            adapterModifier.notifyDataSetChanged()
        }

        countSaldo()
    }

    /**
     * Opens QtyVariantDialog with the choice's current QtyChoice, on the activity's fragment
     * manager under the tag "QtyChoice". The answer comes back through qtyVariantUpdated.
     */
    fun showQtyChoiceModifierDialog(mv: MasterModifierDetail) {
        selectedChoiceModifier = mv
        isVarian = false
        val qtyDialog = QtyVariantDialog(mv.QtyChoice, 0f, 0f, this)
        qtyDialog.show(requireActivity().supportFragmentManager, "QtyChoice")
    }

    /**
     * Only setData must be implemented; onSave and onDismissDialog default to doing nothing.
     */
    interface InterfaceDialog {

        fun onSave() {}

        fun onDismissDialog() {}

        fun setData(sd: ArrayList<SaleItemDetail>)

    }

    /**
     * Free-promo rows whose variants are preselected in onViewCreated. Only the promo factory sets
     * them.
     */
    internal var listFreeSID = ArrayList<SaleItemDetail>()
    internal var namaPromo : String = ""
    /**
     * This one rule object is shared by the quantity watcher and the plus and minus buttons.
     */
    var tvJumlahPesananRuleOnTextChanged: RuleOnTextChanged = RuleOnTextChanged()
    companion object {
        // The general factory takes the reward flag and reward ID from the item itself.
        fun newInstance(
            masterItem: MasterItem,
            mInterface: InterfaceDialog,
            opsiMakan: MasterOpsiMakan = MasterOpsiMakan(),
            promoID: Int

        ): ChooseVariantDialog {
            val f = ChooseVariantDialog()
            f.opsiMakan = opsiMakan
            f.masterItem = masterItem
            f.isRewardItem = masterItem.isReward
            f.rewardID = masterItem.itemRewardID
            f.mInterface = mInterface
            f.PromoID = promoID
            return f
        }

        // The promo factory passes no opsiMakan, so the default one is used and no markup applies.
        // isRewardItem stays false.
        fun newInstance(
            masterItem: MasterItem,
            mInterface: InterfaceDialog,
            listSID: ArrayList<SaleItemDetail>,
            maxQty: Double,
            namapromo : String,
            promoID : Int
        ): ChooseVariantDialog {
            val f = ChooseVariantDialog()
            f.masterItem = masterItem
            f.mInterface = mInterface
            f.listFreeSID = listSID
            f.maxQty = maxQty
            f.namaPromo = namapromo
            f.PromoID = promoID
            return f
        }

        // The phone factory sets the grid count, which also gives a full-width dialog unless the
        // count is 2. PromoID stays 0.
        fun newInstancePhone(
            masterItem: MasterItem,
            mInterface: InterfaceDialog,
            gridCount: Int,
            masterOpsiMakan: MasterOpsiMakan,
        ): ChooseVariantDialog {
            val f = ChooseVariantDialog()
            f.masterItem = masterItem
            f.mInterface = mInterface
            f.countGrid = gridCount
            f.isRewardItem = masterItem.isReward
            f.rewardID = masterItem.itemRewardID
            f.opsiMakan = masterOpsiMakan
            return f
        }

        // The edit factory reloads the master item by ItemID and ItemDeviceNo, then rebuilds the
        // selections from an existing sale row and sets the mode.
        fun newInstance(
            context: Context,
            saleItemDetail: SaleItemDetail,
            mInterface: InterfaceDialog,
            mode: MODE,
            opsimakan: MasterOpsiMakan,
            gridCount: Int = 2,
            promoID: Int
        ): ChooseVariantDialog {
            val f = ChooseVariantDialog()
            val mi: MasterItem =
                MasterItem.getItemByIDAndDevice(
                    context,
                    saleItemDetail.ItemID,
                    saleItemDetail.ItemDeviceNo
                )
            f.masterItem = mi
            f.opsiMakan = opsimakan
            f.mInterface = mInterface
            f.PromoID = promoID
            f.selectedVariants = ArrayList()
            val v = saleItemDetail.Variant
            // The variant is restored only when VarianID is non-zero, and then its quantity
            // becomes the starting quantity. Without a variant, qtyVariantSelected keeps its
            // default of 1.
            if (v != null && v.VarianID != 0) {
                v.QtySelect = saleItemDetail.Quantity
                f.selectedVariants.add(v)
                f.qtyVariantSelected = f.selectedVariants[0].QtySelect
            }
            f.selectedModifiers = ArrayList()
            // Each saved modifier is matched to the reloaded item's choices by RealDetailID and
            // DeviceNo. Matching choices get the saved QtyChoice, are flagged selected and are
            // added, so the adapters find them by equality.
            if (saleItemDetail.Details_Modifier != null) {
                for (sidm in saleItemDetail.Details_Modifier!!) {
                    for (dm: MasterItemDetailModifier in mi.Details_Modifier) {
                        for (dmd: MasterModifierDetail in dm.Modifier.Detail_Modifier) {
                            if (dmd.RealDetailID == sidm.ModifierDetailID && dmd.DeviceNo == sidm.ModifierDetailDeviceNo) {
                                dmd.QtyChoice = sidm.QtyChoice
                                dmd.isSelected = true
                                f.selectedModifiers.add(dmd)
                            }
                        }
                    }
                }
            }
            f.mode = mode
            f.countGrid = gridCount
            return f
        }
    }


}
