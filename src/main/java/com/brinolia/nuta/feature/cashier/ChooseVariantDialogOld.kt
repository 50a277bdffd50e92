/*
 * Shows a picker for one item's variants and modifier choices, then turns the picks into
 * SaleItemDetail rows and passes them to mInterface.setData. A companion factory sets the fields
 * before the dialog is shown. onCreateView injects the presenter and builds the adapters.
 * onViewCreated loads the item, fills both lists, preselects free promo variants and wires the
 * save button. Adapter taps and QtyVariantDialog results change selectedVariants,
 * selectedModifiers and flags on the item's own variant and detail objects, and countSaldo then
 * redraws the header price. Those objects belong to the master item, so onDismiss clears their
 * flags and quantities.
 */
package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Counts a device as a tablet when its smallest screen width is at least 600dp. For example, a
 * 360dp phone gives false and an 800dp tablet gives true. On false, the dialog uses one grid
 * column and the full screen width.
 */
fun Context.isTablet():Boolean{
    val xlarge = resources
        .configuration.smallestScreenWidthDp >= 600
    return xlarge
}

/**
 * An extension on Context compiles to a static method taking a Context, which matches this
 * function's JVM signature. The separate JVM name lets both declarations exist together.
 */
@JvmName("isTabletOf")
fun isTablet(context: Context): Boolean = context.isTablet()

/**
 * The presenter calls back through setItems and setMasterItem. QtyVariantDialog reports edited
 * quantities through qtyVariantUpdated.
 */
class ChooseVariantDialogOld : DialogFragment(), ChooseVariantPresenter.ChooseVariantInterface,
    QtyVariantDialog.OnAdapterInteractionListener {
    // Gets the built rows through setData when Save is pressed. Gets onDismissDialog on dismiss,
    // but only when masterItem is non-null.
    var mInterface: ChooseVariantDialog.InterfaceDialog? = null
    // A zero in width or height means the size is not computed yet. onStart computes it once and
    // reuses it on later starts.
    var height = 0
    var width = 0
    // Sets the column count for the variant grid and for each modifier's detail grid; null falls
    // back to 2 on tablets. onStart also uses it to choose 80% or full screen width.
    var countGrid: Int? = null
    // A value above zero hides the topping list. Free rows are matched to variants only when their
    // FreePromoID equals this value.
    internal var PromoID = 0

    private var masterItem: MasterItem? = null
    // Holds the same MasterVariant objects that the adapter shows, with the chosen amount in each
    // QtySelect. indexOf and contains on this list decide highlighting and counting.
    var selectedVariants = ArrayList<MasterVariant>()
    // The variant whose quantity QtyVariantDialog is editing. qtyVariantUpdated reads it while
    // isVarian is true.
    var selectedVarian: MasterVariant? = null
    // The modifier detail whose quantity QtyVariantDialog is editing. qtyVariantUpdated reads it
    // while isVarian is false.
    var selectedChoiceModifier: MasterModifierDetail? = null
    // Holds the chosen modifier details from every modifier group together, each with its amount
    // in QtyChoice.
    var selectedModifiers = ArrayList<MasterModifierDetail>()
    var opsiMakan: MasterOpsiMakan = MasterOpsiMakan()
    // When non-null, a variant tap replaces the selection with that single variant, and the
    // quantity counters stay hidden.
    var mode: ChooseVariantDialog.MODE? = null

    lateinit var adapterVariant: AdapterVariant
    lateinit var adapterModifier: AdapterModifier

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var gridLayoutManagerVariant: GridLayoutManager

    // Free promo rows. onViewCreated matches them by variant ID, device number and promo ID to
    // preselect variants and their quantities.
    internal var listFreeSID = ArrayList<SaleItemDetail>()
    // Caps the total variant quantity. -1 means no cap, and 1 makes each tap replace the current
    // variant.
    internal var maxQty = -1.0
    // When non-empty, the header shows the free-promo text instead of a price.
    internal var NamaPromo = ""

    // Removes the title and makes the window background transparent, so only the inflated layout
    // is drawn.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window.requestFeature has to run before the dialog gets its content, so it is called
        // here, before any view is attached.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    // Works out the dialog width. Width is 80% of the screen when countGrid is 2 or null, the full
    // screen for any other count, and always the full screen on phones. For example, a 1280px
    // tablet screen with countGrid 2 gives 1024px. The window is then given that width and the
    // full parent height.
    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)

            if (countGrid != null) {
                if (countGrid == 2) {
                    width = size.x * 80 / 100
                } else {
                    width = size.x
                }
            } else {
                width = size.x * 80 / 100
            }
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            // overide jika bukan tablet
            if (!isTablet(requireContext())) {
                width = size.x
            }
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // Sets the window layout again each time the dialog resumes.
    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    // The presenter must be injected and attached before onViewCreated. Its loadMasterItemData
    // reports back through mvpView.setMasterItem, which needs the attachment.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as BaseActivity).activityComponent?.inject(this)
        chooseVariantPresenter.attachView(this)

        // init adapter
        gridLayoutManagerVariant = if (countGrid != null) {
            GridLayoutManager(context, countGrid!!)
        } else {
            GridLayoutManager(context, 2)
        }
        // overide jika bukan tablet
        if (!isTablet(requireContext())) {
            gridLayoutManagerVariant = GridLayoutManager(context, 1)
        }
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        adapterVariant = AdapterVariant()
        adapterModifier = AdapterModifier()

        return inflater.inflate(R.layout.dialog_choose_variant_old, container, false)
    }

    // The order matters here. The item is reloaded, then the variant list is filled (with markup
    // prices when active), then free variants are preselected, then the header and Save button are
    // set up.
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A free-item promo dialog offers variants only, so the topping list is hidden.
        if (PromoID > 0) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).gone()
        }

        // set recylerviews
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVariant).layoutManager = gridLayoutManagerVariant
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVariant).adapter = adapterVariant
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTopping).adapter = adapterModifier

        // Reset at each open, because canAdd is shared across QtyVariantDialog instances and
        // may still hold a limit from an earlier promo dialog.
        QtyVariantDialog.canAdd = true
        // loadMasterItemData reads the item by ItemID and calls setMasterItem synchronously. The
        // block below therefore works on the freshly loaded object.
        masterItem?.let {
            chooseVariantPresenter.loadMasterItemData(it.ItemID, getGoposOptions())
        }

        masterItem?.let { masterItem ->

            if (opsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE && opsiMakan.IsActive) {
                runBlocking(Dispatchers.Default) {
                    val listMarkup = chooseVariantPresenter.loadVarianPriceMarkup(
                        opsiMakan,
                        masterItem.RealItemID,
                        masterItem.DeviceNo
                    )
                    // Custom per-variant prices win when the repository has any. Otherwise each
                    // variant's MarkupRp is a percentage of its SellPrice: with MarkupPersen 10
                    // and SellPrice 20000, MarkupRp is 2000.
                    if (listMarkup.isNotEmpty()){
                        adapterVariant.datas = listMarkup
                    }else{
                        masterItem.Details_Varian.forEach {
                            val priceMarkup = opsiMakan.MarkupPersen * it.SellPrice / 100
                            it.MarkupRp = priceMarkup
                        }
                        adapterVariant.datas = ArrayList(masterItem.Details_Varian)
                    }

                }
            }else {
                // ArrayList(...) copies the list but not the MasterVariant objects inside it.
                // Flags set through the adapter therefore also change the master item's variants.
                adapterVariant.datas = ArrayList(masterItem.Details_Varian)
            }
            // With fewer than two variants the variant section is hidden, and Save takes the
            // no-variant path.
            if (masterItem.Details_Varian.size < 2) {

                requireView().findViewById<LinearLayout>(R.id.llVariant).visibility = View.GONE
            } else {

                // cari dan select varian gratis
                adapterVariant.datas.forEach { variant ->
                    variant.QtySelect = 0.0
                    listFreeSID.forEach { freeSID ->
                        if (freeSID.VarianID == variant.RealVarianID &&
                            freeSID.VarianDeviceNo == variant.DeviceNo && freeSID.FreePromoID == PromoID){

                            val price = variant.SellPrice
                            variant.isSelected = true
                            variant.QtySelect = freeSID.Quantity
                            selectedVariants.add(variant)
                        }
                    }
                    // With a positive cap the label shows how many may be picked (abs of maxQty).
                    // Otherwise it says several may be picked.
                    requireView().findViewById<TextView>(R.id.txtKeteranganPilihVarian).text = if (maxQty > 0) {
                        " (pilih ${util.formatDecimalToPrice(context, abs(maxQty))})"
                    } else {
                        "(bisa pilih lebih dari satu)"
                    }
                    requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text = masterItem.ItemName + " Gratis untuk Promo $NamaPromo"
                }
            }

            adapterVariant.notifyDataSetChanged()
            adapterModifier.datas = ArrayList(masterItem.Details_Modifier)
            adapterModifier.notifyDataSetChanged()

            // With several variants, the header shows 0 until one is chosen, then the first chosen
            // variant's SellPrice. With one variant or none, it shows the item's markup price, or
            // SellPrice when the markup lookup returns 0.0.
            context?.run {
                if (masterItem.Details_Varian.size > 1) {
                    if (selectedVariants.size == 0) {
                        val tv = requireView().findViewById<TextView>(R.id.txtItemNameAndVariant)
                        val text = String.format(masterItem.ItemName + " ${0.0.toRp(this, true)}")
                        tv.text = text
                    } else {
                        val tv = requireView().findViewById<TextView>(R.id.txtItemNameAndVariant)
                        val text = String.format(masterItem.ItemName + " ${selectedVariants[0].SellPrice.toRp(this, true)}")
                        tv.text = text
                    }
                } else {
                    val price = chooseVariantPresenter.getMarkupPrice(opsiMakan, masterItem)
                    val finalPrice = if (price == 0.0) masterItem.SellPrice else price
                    val tv = requireView().findViewById<TextView>(R.id.txtItemNameAndVariant)
                    val text = String.format(masterItem.ItemName + " ${finalPrice.toRp(this, true)}")
                    tv.text = text
                }
            }
        }

        // Builds the rows for the cart from the current selections. It stops with an alert when a
        // variant is still required.
        requireView().findViewById<Button>(R.id.btnSaveItem).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {

                //return SaleItemDetail
                val listSaleItemDetail = ArrayList<SaleItemDetail>()
                // No variant picked: this is an error if the list offers more than one variant.
                // Otherwise a single row is built from the item's SellPrice plus its modifiers.
                if (selectedVariants.size == 0) {
                    if (adapterVariant.datas.size > 1) {
                        util.Alert(context, "Belum ada varian yang dipilih")
                        return
                    } else {
                        val saleItemDetail = SaleItemDetail(masterItem, activity)
                        masterItem?.let { item ->
                            saleItemDetail.Details_Modifier = ArrayList()
                            saleItemDetail.UnitPrice = item.SellPrice
                            saleItemDetail.VarianPrice = 0.0
                            // A selected detail becomes a SaleItemDetailModifier only under the
                            // modifier group whose Detail_Modifier list contains it. This keeps
                            // each choice tied to its own group.
                            item.Details_Modifier.forEach { modifier ->
                                selectedModifiers.forEach { selected ->
                                    if (modifier.Modifier.Detail_Modifier.contains(selected)) {
                                        val mdetail = SaleItemDetailModifier()
                                        mdetail.ModifierID = modifier.ModifierID
                                        mdetail.ModifierDeviceNo = modifier.ModifierDeviceNo
                                        mdetail.ModifierName = modifier.Modifier.ModifierName
                                        mdetail.ModifierDetailID = selected.RealDetailID
                                        mdetail.ModifierDetailDeviceNo = selected.DeviceNo
                                        mdetail.ChoiceName = selected.ChoiceName
                                        mdetail.ChoicePrice = selected.ChoicePrice

                                        mdetail.modifier = modifier.Modifier
                                        mdetail.modifierDetail = selected

                                        mdetail.IngredientsID = selected.IngredientsID
                                        mdetail.IngredientsDeviceNo = selected.IngredientsDeviceNo

                                        mdetail.QtyChoice = selected.QtyChoice
                                        mdetail.IngredientsPrice = selected.PurchasePrice
                                        // Here the ingredient use is per item, not scaled by
                                        // quantity: QtyNeed 2 with QtyChoice 3 gives 6.
                                        mdetail.QtyUsed = selected.QtyNeed * selected.QtyChoice

                                        // A QtyChoice of 0 or 1 adds ChoicePrice once, and any
                                        // other value multiplies it. With ChoicePrice 3000,
                                        // QtyChoice 2 adds 6000, while QtyChoice 0 or 1 adds 3000.
                                        if (mdetail.QtyChoice != 1.0 && mdetail.QtyChoice != 0.0) {
                                            saleItemDetail.UnitPrice += mdetail.ChoicePrice * mdetail.QtyChoice
                                        } else {
                                            saleItemDetail.UnitPrice += mdetail.ChoicePrice
                                        }

                                        // Copies each ingredient of the chosen detail, with
                                        // QtyUsed scaled by QtyChoice and priced at the
                                        // ingredient's PurchasePrice.
                                        MasterModifierDetailIngredients.getIngredients(
                                            activity,
                                            selected.RealDetailID,
                                            selected.DeviceNo
                                        ).forEach { ings ->
                                            val detailIngredient = SaleModifierDetailIngredients()
                                            detailIngredient.IngredientsID = ings.IngredientsID
                                            detailIngredient.IngredientsDeviceNo = ings.IngredientsDeviceNo
                                            detailIngredient.QtyUsed = mdetail.QtyChoice * ings.QtyNeed
                                            detailIngredient.IngredientsPrice = ings.Ingredients.PurchasePrice
                                            mdetail.Detail_Ingredients.add(detailIngredient)
                                        }

                                        saleItemDetail.Details_Modifier.add(mdetail)
                                    }
                                }
                            }
                        }
                        listSaleItemDetail.add(saleItemDetail)
                    }
                } else {
                    // Builds one row per selected variant whose QtySelect is above 0.
                    // isAlreadySaved records whether any row was built.
                    var isAlreadySaved = false
                    selectedVariants.forEach { selected ->

                        if (selected.QtySelect > 0) {
                            val saleItemDetail = SaleItemDetail(masterItem, activity, selected.QtySelect)
                            saleItemDetail.Details_Modifier = ArrayList()
                            saleItemDetail.UnitPrice = 0.0
                            if (selectedVariants.size == 0) {
                                masterItem?.let { item ->
                                    saleItemDetail.UnitPrice = item.SellPrice
                                    saleItemDetail.VarianPrice = item.SellPrice
                                }
                            }
                            saleItemDetail.Quantity = selected.QtySelect
                            isAlreadySaved = true
                            saleItemDetail.VarianID = selected.RealVarianID
                            saleItemDetail.VarianDeviceNo = selected.DeviceNo
                            saleItemDetail.Variant = selected
                            saleItemDetail.VarianName = selected.VarianName
                            saleItemDetail.VarianPrice = selected.SellPrice
                            // The unit price starts at the variant's SellPrice, and the modifier
                            // prices below are added per unit. Quantity is kept separately on the
                            // row.
                            saleItemDetail.UnitPrice = saleItemDetail.VarianPrice
                            masterItem?.let { item ->
                                item.Details_Modifier.forEach { modifier ->
                                    selectedModifiers.forEach { selectedModifer ->
                                        if (modifier.Modifier.Detail_Modifier.contains(selectedModifer)) {
                                            val mdetail = SaleItemDetailModifier()
                                            mdetail.ModifierID = modifier.ModifierID
                                            mdetail.ModifierDeviceNo = modifier.ModifierDeviceNo
                                            mdetail.ModifierName = modifier.Modifier.ModifierName
                                            mdetail.ModifierDetailID = selectedModifer.RealDetailID
                                            mdetail.ModifierDetailDeviceNo = selectedModifer.DeviceNo
                                            mdetail.ChoiceName = selectedModifer.ChoiceName
                                            mdetail.ChoicePrice = selectedModifer.ChoicePrice

                                            mdetail.modifier = modifier.Modifier
                                            mdetail.modifierDetail = selectedModifer

                                            mdetail.IngredientsID = selectedModifer.IngredientsID
                                            mdetail.IngredientsDeviceNo = selectedModifer.IngredientsDeviceNo

                                            mdetail.QtyChoice = selectedModifer.QtyChoice
                                            mdetail.IngredientsPrice = selectedModifer.PurchasePrice
                                            // Scales by the row quantity too. Quantity 2, QtyNeed
                                            // 1.5 and QtyChoice 2 give 6.
                                            mdetail.QtyUsed =
                                                saleItemDetail.Quantity * selectedModifer.QtyNeed * selectedModifer.QtyChoice

                                            if (mdetail.QtyChoice != 1.0 && mdetail.QtyChoice != 0.0) {
                                                saleItemDetail.UnitPrice += mdetail.ChoicePrice * mdetail.QtyChoice
                                            } else {
                                                saleItemDetail.UnitPrice += mdetail.ChoicePrice
                                            }

                                            MasterModifierDetailIngredients.getIngredients(
                                                activity,
                                                selectedModifer.RealDetailID,
                                                selectedModifer.DeviceNo
                                            ).forEach { ings ->
                                                val detailIngredient = SaleModifierDetailIngredients()
                                                detailIngredient.IngredientsID = ings.IngredientsID
                                                detailIngredient.IngredientsDeviceNo = ings.IngredientsDeviceNo
                                                // Ingredient use is row quantity times QtyChoice
                                                // times QtyNeed. For example, 2 × 1 × 0.5 gives 1.
                                                detailIngredient.QtyUsed =
                                                    saleItemDetail.Quantity * mdetail.QtyChoice * ings.QtyNeed
                                                detailIngredient.IngredientsPrice = ings.Ingredients.PurchasePrice
                                                mdetail.Detail_Ingredients.add(detailIngredient)
                                            }
                                            saleItemDetail.Details_Modifier.add(mdetail)
                                        }
                                    }
                                }
                            }
                            listSaleItemDetail.add(saleItemDetail)
                        }
                    }

                    // validasi
                    if (!isAlreadySaved && selectedVariants.size > 1) {
                        util.Alert(context, "Belum ada varian yang dipilih")
                        return
                    }
                }

                // setData runs before dismiss. dismiss then triggers onDismiss, which clears the
                // flags on the item's objects.
                mInterface?.setData(listSaleItemDetail)
                dismiss()
            }
        })


        // Runs last, so for promo dialogs the free-promo header replaces any price text set above.
        if (listFreeSID.isNotEmpty() || NamaPromo.length > 0) {
            masterItem?.let { masterItem ->
                requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text = masterItem.ItemName + " Gratis untuk Promo $NamaPromo"
            }
        }

    }

    // Needs the host activity to be a BaseActivity; any other host makes the cast throw.
    fun getGoposOptions(): GoposOptions {
        return (activity as BaseActivity).goposOptions
    }

    // Called by the presenter's loadMasterItemData, and it replaces the item the factory set.
    override fun setMasterItem(m: MasterItem) {
        masterItem = m
    }

    // Variant and detail objects are shared with the master item, so their selection flags and
    // quantities are cleared here. That way the next dialog for the same item starts empty.
    // mInterface is notified only when masterItem is set.
    override fun onDismiss(dialog: DialogInterface) {
        masterItem?.let {

            // reset modifier
            it.Details_Modifier.forEach { modifier ->
                modifier.Modifier.Detail_Modifier.forEach { detail ->
                    detail.isSelected = false
                    detail.QtyChoice = 0.0
                }
            }

            // reset varian
            it.Details_Varian.forEach { varian ->
                varian.isSelected = false
                varian.QtySelect = 0.0
            }
            mInterface?.onDismissDialog()
        }
        super.onDismiss(dialog)
    }

    // Computes the header price. With several variants it sums QtySelect × price for each selected
    // variant, using the markup price or SellPrice when the markup is 0.0. With one variant or
    // none it uses the item price. Each selected modifier then adds its markup or base
    // ChoicePrice. For example, variant A (2 × 15000) plus B (1 × 18000), plus a 3000 topping at
    // QtyChoice 2, gives 54000.
    fun countSaldo() {
        var price = if (adapterVariant.datas.size > 1) {
            selectedVariants.sumOf { variant ->
                val markupPrice = chooseVariantPresenter.getMarkupPrice(opsiMakan, masterItem ?: MasterItem(), variant.RealVarianID).takeIf { it != 0.0 } ?: variant.SellPrice
                variant.QtySelect * markupPrice
            }
        } else {
            chooseVariantPresenter.getMarkupPrice(opsiMakan, masterItem ?: MasterItem()).takeIf { it != 0.0 } ?: masterItem?.SellPrice ?: 0.0
        }

        selectedModifiers.forEach {
            val markupPrice = chooseVariantPresenter.getRealChoicePriceMarkup(it, opsiMakan).takeIf { b -> b != 0.0 } ?: it.ChoicePrice
            // This follows the save path: QtyChoice 0 or 1 counts the price once, and other values
            // go through util.MultiplyRoundTo4Decimal.
            if (it.QtyChoice != 0.0 && it.QtyChoice != 1.0) {
                price += util.MultiplyRoundTo4Decimal(it.QtyChoice, markupPrice).toDouble()
            } else {
                price += markupPrice
            }
        }

        masterItem?.let { masterItem ->
            context?.let { context ->
                if (listFreeSID.isEmpty() && NamaPromo.length <= 0) {
                    val tv = requireView().findViewById<TextView>(R.id.txtItemNameAndVariant)
                    val text = String.format(masterItem.ItemName + " ${price.toRp(context, true)}")
                    tv.text = text
                } else {
                    requireView().findViewById<TextView>(R.id.txtItemNameAndVariant).text = masterItem.ItemName + " Gratis untuk Promo $NamaPromo"
                }
            }
        }
    }

    // Injected in onCreateView, so it cannot be used before that point.
    @Inject
    lateinit var chooseVariantPresenter: ChooseVariantPresenter
    override fun setError(message: String) {
    }

    override fun setMessage(message: String) {
    }

    // Replaces the variant list with the presenter's list and redraws it.
    override fun setItems(v: ArrayList<MasterVariant>) {
        adapterVariant.datas = v
        adapterVariant.notifyDataSetChanged()
    }

    // isVarian says whether the quantity belongs to selectedVarian or selectedChoiceModifier. A
    // quantity of 0 removes the target from its selection list. For variants, canAdd is then
    // recalculated against maxQty: with maxQty 3 and a total of 2 it stays true, and at 3 it turns
    // false. countSaldo runs in both cases.
    override fun qtyVariantUpdated(qty: Double) {
        if (isVarian) {
            selectedVarian?.QtySelect = qty
            if (qty == 0.0) {
                selectedVarian?.let { selectedVariants.remove(it) }
            }

            adapterVariant.notifyDataSetChanged()
            var total = 0.0
            selectedVariants.forEach {
                total += it.QtySelect
            }
            QtyVariantDialog.canAdd = total < maxQty
        } else {
            selectedChoiceModifier?.QtyChoice = qty
            if (qty == 0.0) {
                selectedChoiceModifier?.isSelected = false
                // Removes only the first entry with the same DetailID. The break stops iteration
                // right after the list changes.
                for (detail in selectedModifiers) {
                    if (detail.DetailID == selectedChoiceModifier?.DetailID) {
                        selectedModifiers.remove(detail)
                        break
                    }
                }
            } else {
                selectedChoiceModifier?.isSelected = true
            }
            adapterModifier.notifyDataSetChanged()
        }
        countSaldo()
    }

    inner class ViewHolderVariant(itemView: View) : RecyclerView.ViewHolder(itemView)
    // Shows the variants as tappable cells with a quantity counter. Taps change selectedVariants
    // directly and follow the maxQty and mode rules.
    inner class AdapterVariant : RecyclerView.Adapter<ViewHolderVariant>() {
        var datas = ArrayList<MasterVariant>()

        override fun onCreateViewHolder(v: ViewGroup, p: Int) = ViewHolderVariant(LayoutInflater.from(v.context).inflate(R.layout.item_varian_old_style, v, false))
        override fun getItemCount() = datas.size
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(h: ViewHolderVariant, p: Int) {
            val variant = datas[p]
            // VarianPriceForUi holds the custom markup price when one was loaded. At 0.0 the cell
            // shows SellPrice.
            val price = if (variant.VarianPriceForUi == 0.0) variant.SellPrice else variant.VarianPriceForUi
            h.itemView.findViewById<TextView>(R.id.tvName).text = variant.VarianName
            h.itemView.findViewById<TextView>(R.id.tvPrice).text = price.toRp(h.itemView.context, true)

            // The counter starts hidden and is shown again below only when this variant has a
            // quantity.
            h.itemView.findViewById<TextView>(R.id.tvCount).visibility = View.INVISIBLE

            // The tap sums the selected quantities first. When a cap other than 1 is set and one
            // more would exceed it, the tap only redraws: with maxQty 3 and a total of 3, 4
            // exceeds 3. A cap of 1 or a non-null mode replaces the selection. Otherwise the tap
            // adds one to an already selected variant, or adds the variant at 1.
            h.itemView.findViewById<LinearLayout>(R.id.llNameAndPrice).setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    var total = 0.0
                    selectedVariants.forEach {
                        total += it.QtySelect
                    }

                    if (maxQty != -1.0 && total + 1 > maxQty && maxQty != 1.0) {
                        notifyDataSetChanged()
                        return
                    }
                    // jika maksimal 1, ganti pilihan varian
                    if (maxQty == 1.0) {
                        selectedVariants.clear()
                        variant.QtySelect = 1.0
                        selectedVariants.add(variant)
                        notifyDataSetChanged()
                        countSaldo()
                        return
                    }

                    mode?.let {
                        selectedVariants.clear()
                        variant.QtySelect = 1.0
                        selectedVariants.add(variant)
                        notifyDataSetChanged()
                        countSaldo()
                    } ?: kotlin.run {
                        val index = selectedVariants.indexOf(variant)
                        if (index >= 0) {
                            val qty = selectedVariants[index].QtySelect
                            selectedVariants[index].QtySelect = qty + 1.0
                        } else {
                            variant.QtySelect = 1.0
                            selectedVariants.add(variant)
                        }
                        notifyDataSetChanged()
                        countSaldo()
                    }
                }
            })

            // Sets QtyVariantDialog.canAdd from the current total before opening the dialog for
            // this variant.
            h.itemView.findViewById<TextView>(R.id.tvCount).setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    var total = 0.0
                    selectedVariants.forEach {
                        total += it.QtySelect
                    }
                    QtyVariantDialog.canAdd = total < maxQty
                    showQtyVariantDialog(variant)
                }

            })
            // The highlight follows membership in selectedVariants, not the variant's isSelected
            // flag.
            h.itemView.findViewById<LinearLayout>(R.id.llView).isSelected = selectedVariants.contains(variant)
            val index = selectedVariants.indexOf(variant)
            val qty = if (index >= 0) selectedVariants[index].QtySelect else 0.0
            // The counter appears only with a positive quantity and no mode.
            if (qty > 0 && mode == null) {
                h.itemView.findViewById<TextView>(R.id.tvCount).visibility = View.VISIBLE
                h.itemView.findViewById<TextView>(R.id.tvCount).text = util.formatDecimalToPrice(context, qty)
            } else {
                h.itemView.findViewById<TextView>(R.id.tvCount).visibility = View.INVISIBLE
            }
        }
    }

    // Records the target and sets isVarian before showing the dialog, so qtyVariantUpdated applies
    // the returned quantity to this variant.
    fun showQtyVariantDialog(mv: MasterVariant) {
        selectedVarian = mv
        isVarian = true
        QtyVariantDialog(mv.QtySelect, 0f, 0f, this).show(activity!!.supportFragmentManager, "QtyChoice")
    }

    // The modifier counterpart: sets selectedChoiceModifier and clears isVarian so the result goes
    // to the detail.
    fun showQtyChoiceModifierDialog(mv: MasterModifierDetail) {
        selectedChoiceModifier = mv
        isVarian = false
        QtyVariantDialog(mv.QtyChoice, 0f, 0f, this).show(activity!!.supportFragmentManager, "QtyChoice")
    }

    // Tells qtyVariantUpdated which pending target the next quantity belongs to.
    var isVarian = true

    // Each modifier row contains its own grid of choices. Columns follow the same rule as the
    // variant grid: countGrid or 2, and one on phones.
    inner class ViewHolderModifier(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var gridLayoutManager: GridLayoutManager
        var adapterModifierDetail: AdapterModifierDetail

        init {
            gridLayoutManager = if (countGrid != null) {
                GridLayoutManager(itemView.context, countGrid!!)
            } else {
                GridLayoutManager(itemView.context, 2)
            }

            adapterModifierDetail = AdapterModifierDetail()
            // overide jika bukan tablet
            if (!isTablet(requireContext())) {
                gridLayoutManager = GridLayoutManager(itemView.context, 1)
            }
            itemView.findViewById<RecyclerView>(R.id.recyclerViewDetail).layoutManager = gridLayoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerViewDetail).adapter = adapterModifierDetail
        }
    }

    // Shows one row per modifier group and hands that group's details to the row's nested
    // AdapterModifierDetail.
    inner class AdapterModifier : RecyclerView.Adapter<ViewHolderModifier>() {
        var datas = ArrayList<MasterItemDetailModifier>()
        override fun onCreateViewHolder(v: ViewGroup, p: Int) = ViewHolderModifier(LayoutInflater.from(v.context).inflate(R.layout.item_modifier, v, false))
        override fun getItemCount() = datas.size
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(v: ViewHolderModifier, p: Int) {
            val modifier = datas[p]

            v.itemView.findViewById<TextView>(R.id.txtNamaModifier).text = modifier.Modifier.ModifierName

            // When custom markup is active, loadMarkupToping sets ChoicePriceForUi on the group's
            // own detail objects before the cells are bound.
            if(opsiMakan.CustomMarkup == MasterOpsiMakan.MARKUP_CUSTOM_TRUE && opsiMakan.IsActive ){
                masterItem?.let {
                    v.adapterModifierDetail.datas = ArrayList(
                        chooseVariantPresenter.loadMarkupToping(
                            ArrayList(modifier.Modifier.Detail_Modifier), it, opsiMakan
                        ).toList()
                    )
                }
            }else {

                v.adapterModifierDetail.datas = ArrayList(modifier.Modifier.Detail_Modifier)
            }
            // Must be set before the cells bind, because their visibility and tap rules read
            // CanAddQuantity and ChooseOneOnly from it.
            v.adapterModifierDetail.parentData = modifier.Modifier
            v.adapterModifierDetail.notifyDataSetChanged()

            if (modifier.Modifier.ChooseOneOnly) {
                v.itemView.findViewById<TextView>(R.id.txtChooseOneOnly).text = "(pilih salah satu)"
            } else {
                v.itemView.findViewById<TextView>(R.id.txtChooseOneOnly).text = "(bisa pilih lebih dari satu)"
            }
        }
    }

    inner class ViewHolderModifierDetail(itemView: View) : RecyclerView.ViewHolder(itemView)
    // Shows the choices of one modifier group. Taps add to, remove from, or replace entries in
    // selectedModifiers depending on the group's ChooseOneOnly and CanAddQuantity flags.
    inner class AdapterModifierDetail : RecyclerView.Adapter<ViewHolderModifierDetail>() {

        var datas = ArrayList<MasterModifierDetail>()
        var parentData: MasterModifier? = null

        override fun onCreateViewHolder(v: ViewGroup, p: Int) = ViewHolderModifierDetail(
            LayoutInflater.from(v.context).inflate(
                R.layout.item_modifier_detail,
                v,
                false
            )
        )

        override fun getItemCount() = datas.size

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(v: ViewHolderModifierDetail, p: Int) {
            val detail = datas[p]
            v.itemView.findViewById<TextView>(R.id.tvChoiceName).text = detail.ChoiceName
            // Reads the quantity from the matching entry in selectedModifiers, or 0.0 when the
            // detail is not selected.
            val index = selectedModifiers.indexOf(detail)
            val qty = if (index >= 0) selectedModifiers[index].QtyChoice else 0.0
            // The counter shows only for groups that allow quantities and when this choice has a
            // positive quantity.
            v.itemView.findViewById<TextView>(R.id.tvChoiceCount).visibility =
                if (parentData != null && parentData!!.CanAddQuantity && (detail.QtyChoice > 0.0 || qty > 0.0)) View.VISIBLE else View.GONE

            val price =
                if (detail.ChoicePriceForUi == 0.0) detail.ChoicePrice else detail.ChoicePriceForUi
            context?.run {
                v.itemView.findViewById<TextView>(R.id.tvChoicePrice).text = price.toRp(this, true)
                v.itemView.findViewById<TextView>(R.id.tvChoiceCount).text = util.formatDecimalToPrice(context, qty)
            }

            v.itemView.findViewById<TextView>(R.id.tvChoiceCount).setOnClickListener(object : NutaOnClickListener(false) {
                override fun onSingleClick(v: View?) {
                    // Prefers the equal instance already held in selectedModifiers, so the
                    // quantity edit changes the tracked object.
                    val detail = selectedModifiers.firstOrNull { it == detail } ?: detail
                    showQtyChoiceModifierDialog(detail)
                }
            })

            // There are three cases. In a quantity group, each tap adds one, after first clearing
            // the other choices when the group allows only one. In a single-choice group, the tap
            // selects this choice at quantity 1 and clears the others. Otherwise the tap toggles
            // the choice: a selected entry is removed with its quantity reset to 0, and an
            // unselected one is added at 1.
            v.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    if (parentData != null && parentData!!.CanAddQuantity) {
                        if (parentData != null && parentData!!.ChooseOneOnly) {
                            datas.forEach {
                                if (it.DetailID != detail.DetailID){
                                    it.isSelected = false
                                    it.QtyChoice = 0.0
                                    // Clearing is limited to this group's datas, so selections in
                                    // other groups stay. The break right after remove stops the
                                    // loop before the iterator runs over the changed list.
                                    for (selected in selectedModifiers){
                                        if (selected.DetailID != it.DetailID)continue
                                        selectedModifiers.remove(selected)
                                        break
                                    }
                                }
                            }
                        }

                        val index = selectedModifiers.indexOf(detail)
                        if (index >= 0) {
                            detail.isSelected = true
                            val qty = selectedModifiers[index].QtyChoice
                            selectedModifiers[index].QtyChoice = qty + 1
                        } else {
                            detail.isSelected = true
                            detail.QtyChoice = 1.0
                            selectedModifiers.add(detail)
                        }
                        notifyDataSetChanged()
                        countSaldo()
                    }
                    else if (parentData != null && parentData!!.ChooseOneOnly) {
                        datas.forEach {
                            if (it.DetailID != detail.DetailID){
                                it.isSelected = false
                                it.QtyChoice = 0.0
                                for (selected in selectedModifiers){
                                    if (selected.DetailID != it.DetailID)continue
                                    selectedModifiers.remove(selected)
                                    break
                                }
                            }
                        }

                        if (selectedModifiers.indexOf(detail) < 0){
                            selectedModifiers.add(detail)
                        }
                        detail.isSelected = true
                        detail.QtyChoice = 1.0
                        notifyDataSetChanged()
                        countSaldo()
                    } else {
                        var isExistingOnSelectedModifiers = false
                        for (selected in selectedModifiers){
                            if (selected.DetailID != detail.DetailID)continue
                            isExistingOnSelectedModifiers = true
                            detail.isSelected = false
                            detail.QtyChoice = 0.0
                            selectedModifiers.remove(selected)
                            break
                        }
                        if (!isExistingOnSelectedModifiers) {
                            detail.isSelected = true
                            detail.QtyChoice = 1.0
                            selectedModifiers.add(detail)
                        }
                        notifyDataSetChanged()
                        countSaldo()
                    }

                }
            })

            // The highlight follows membership in selectedModifiers, checked by equality.
            v.itemView.findViewById<LinearLayout>(R.id.llChoiceView).isSelected = selectedModifiers.contains(detail)

        }

    }

    companion object {
        /**
         * Plain add: only the item, callback and dining option are set, so maxQty stays -1 and
         * mode stays null.
         */
        fun newInstance(
            masterItem: MasterItem,
            mInterface: ChooseVariantDialog.InterfaceDialog,
            opsiMakan_: MasterOpsiMakan = MasterOpsiMakan()
        ): ChooseVariantDialogOld {
            val frag = ChooseVariantDialogOld()
            frag.opsiMakan = opsiMakan_
            frag.masterItem = masterItem
            frag.mInterface = mInterface
            return frag
        }
        /**
         * Edit factory. It reloads the item from the row's ItemID and device number and preselects
         * the row's variant at quantity 1 when VarianID is non-zero. Detail objects are matched to
         * the row's modifiers by ID and device number and given its QtyChoice. Setting mode makes
         * variant taps single-select.
         */
        fun newInstance(
            context: Context,
            saleItemDetail: SaleItemDetail,
            mInterface: ChooseVariantDialog.InterfaceDialog,
            mode: ChooseVariantDialog.MODE,
            _opsimakan: MasterOpsiMakan,
            gridCount: Int = 2
        ): ChooseVariantDialogOld {
            val frag = ChooseVariantDialogOld()
            val masterItem = MasterItem.getItemByIDAndDevice(context, saleItemDetail.ItemID, saleItemDetail.ItemDeviceNo)
            frag.masterItem = masterItem
            frag.opsiMakan = _opsimakan
            frag.mInterface = mInterface
            frag.selectedVariants = ArrayList()
            saleItemDetail.Variant?.let {
                if (it.VarianID != 0){
                    it.QtySelect = 1.0
                    frag.selectedVariants.add(it)
                }
            }

            frag.selectedModifiers = ArrayList()
            saleItemDetail.Details_Modifier?.let {
                it.forEach {
                    masterItem.Details_Modifier.forEach { detail ->
                        detail.Modifier.Detail_Modifier.forEach { item ->
                            if (item.RealDetailID == it.ModifierDetailID && item.DeviceNo == it.ModifierDetailDeviceNo){
                                item.QtyChoice = it.QtyChoice
                                item.isSelected = true
                                frag.selectedModifiers.add(item)
                            }
                        }
                    }
                }
            }

            frag.mode = mode
            frag.countGrid = gridCount
            return frag
        }
        /**
         * Free-promo factory. maxQty, the promo name and PromoID drive the preselection, the label
         * and the header, and opsiMakan keeps its default.
         */
        fun newInstance(
            masterItem: MasterItem,
            mInterface: ChooseVariantDialog.InterfaceDialog,
            _listSID: ArrayList<SaleItemDetail>,
            maxQty: Double,
            namapromo: String,
            promoID: Int
        ): ChooseVariantDialogOld {
            val frag = ChooseVariantDialogOld()
            frag.masterItem = masterItem
            frag.mInterface = mInterface
            frag.listFreeSID = _listSID
            frag.maxQty = maxQty
            frag.NamaPromo = namapromo
            frag.PromoID = promoID
            return frag
        }
        /**
         * Sets countGrid and the dining option and leaves the promo fields at their defaults.
         */
        fun newInstancePhone(masterItem: MasterItem, mInterface: ChooseVariantDialog.InterfaceDialog, gridCount: Int, masterOpsiMakan: MasterOpsiMakan): ChooseVariantDialogOld {
            val frag = ChooseVariantDialogOld()
            frag.masterItem = masterItem
            frag.mInterface = mInterface
            frag.countGrid = gridCount
            frag.opsiMakan = masterOpsiMakan
            return frag
        }

    }
}
