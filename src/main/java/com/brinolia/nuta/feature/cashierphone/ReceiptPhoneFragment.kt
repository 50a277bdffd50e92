/*
 * Drives the phone cashier's receipt panel: it lists the sale's item lines, discounts and taxes,
 * shows totals, payment, down-payment and deposit rows, and lets a tapped line be edited or
 * cancelled through EditTransactionDialog. The current Sale and all total calculations come from
 * cashierInterface, and item changes go back through calls such as setNewSaleItemDetail,
 * saleItemChange, setSale and pleaseCountTotal. ReceiptPresenter answers through the
 * ReceiptInterface overrides such as setTaxs, setIncludeTaxs, setDiscounts and setOpsiMetodes.
 * Every line carries a RepeatOrderNumber, and quantity changes to a line from an earlier round
 * become new positive or negative lines in the sale's current round, linked to the cancelled line
 * through DetailIdCanceled and DetailDeviceNoCanceled. After each add or delete, the first named
 * line of each round is marked again as its group header, and the header also holds the sale note
 * and a notes photo taken with the camera.
 */
package com.brinolia.nuta.feature.cashierphone

import androidx.recyclerview.widget.LinearLayoutManager
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.GridAutofitLayoutManager
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import java.io.File
import javax.inject.Inject
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.utils.util
import android.app.AlertDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.PhotoPreviewDialog
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.EventModel.EventThreeButton
import android.app.Activity
import android.graphics.Color
import android.os.Environment
import com.esafirm.imagepicker.features.ImagePicker
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.feature.cashier.EditTotalDialog
import java.io.FileOutputStream
import java.util.UUID
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import kotlinx.android.synthetic.main.fragment_receipt_phone.view.*
import kotlin.math.abs
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterTax
import android.util.Log
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialogOld
import com.brinolia.nuta.feature.home.MainActivity
import kotlin.math.roundToLong
import com.brinolia.nuta.utils.Utils
import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.snackbar.Snackbar
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.MasterCategory
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.extension.setMaxLength
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat

/**
 * Implements ReceiptInterface so the presenter can push taxes, discounts, eating options and
 * errors into the panel, and InterfaceBackHandling so the back action returns to the cashier menu
 * through backPress.
 */
class ReceiptPhoneFragment : BaseFragment(),ReceiptInterface, InterfaceBackHandling{

    lateinit var adapterDiscount: AdapterDiscount
    /**
     * Created by initAdapterReciept, which initProperties runs before initRv so that initRv can
     * attach it to the RecyclerView; anything that reaches adapterReceipt before initProperties
     * fails as an uninitialised lateinit.
     */
    lateinit var adapterReceipt: AdapterReceipt
    private lateinit var adapterMetode: AdapterMetode
    /**
     * Two separate AdapterTax instances: adapterTax shows the exclusive taxes passed to setTaxs
     * and adapterIncludeTax the included taxes passed to setIncludeTaxs, both after filteredTax
     * merges rows that share a name.
     */
    private lateinit var adapterTax: AdapterTax
    private lateinit var adapterIncludeTax: AdapterTax

    /**
     * Filled by initInjection; refreshDictForPromo checks isInitialized before using it because
     * that method can be called before injection has run.
     */
    @Inject
    lateinit var receiptPresenter: ReceiptPresenter
    /**
     * Carries the SAVE and PAY EventThreeButton events that the save and pay buttons publish; this
     * fragment only publishes and does not subscribe here.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Guard for the sale-note watcher: it starts false and setSale and deleteData lower it around
     * their own setText, so only typing by the user is copied into the sale notes.
     */
    private var callSalenoteChange = false
    /**
     * When false, the customer or waitress name watcher ignores the change; setCustomerName and
     * setWaitressName lower these flags around their own setText so a programmatic update does not
     * write back into the sale.
     */
    private var callCustomerTextChanged = true
    private var callWaitressTextChanged = true
    /**
     * Set through setHistoryFragment; in history mode footerClicked opens nothing for read-only
     * sales, and initProperties, setOpsiMetodes and deleteData reset the cash, bank and charge
     * texts.
     */
    private var isHistoryFragment = false
    /**
     * Set by the caller before customerClick(true); onActivityResult reads both for
     * requestPrintOrderAfterSave and resets both to false whatever the result code was.
     */
    var printOrderWithClear = false
    var printOrderWithoutClear = false
    /**
     * Both start true and are replaced by applyRestriction through setRestriction; allowEditPrice
     * is passed to EditTransactionDialog each time a receipt line is opened.
     */
    private var allowEditNamaStand = true
    private var allowEditPrice = true

    /**
     * Source of the current Sale and receiver of every item change; most methods use ?. calls on
     * it and so do nothing when no cashier has been set.
     */
    internal var cashierInterface: CashierPhoneInterface? = null
    private var editProfilePopup: EditProfilePopup? = null
    private var gridAutofitLayoutManager: GridAutofitLayoutManager? = null
    private var layoutManagerStruk: LinearLayoutManager? = null
    /**
     * Local file of the notes photo, set by both camera result branches in onActivityResult and
     * deleted when the user confirms removing the photo.
     */
    var imageFilePhone: File? = null

    /**
     * Only reset to zero when a save is published; nothing here reads it.
     */
    private var countItem = 0.0
    /**
     * customerId and waitressId are sent to CustomerActivity and WaitressActivity as the
     * preselected id under the extras custId and id; this class never assigns them after
     * initialisation.
     */
    private var customerId = 0
    private var waitressId = 0
    /**
     * An empty string means no eating option is selected; setOpsiNullMetodes resets it and
     * refreshVisibilityTableAndCustomer tests it.
     */
    private var currentOpsiMakan = ""
    internal var popWidth = 350

    /**
     * Eating options received through setOpsiMetodes; setSale appends a built option for a saved
     * sale whose option name is not in the list, and the append does nothing while the list is
     * still null.
     */
    private var listOpsiMakans: ArrayList<MasterOpsiMakan>? = null
    private var listSaleType = ArrayList<MasterOpsiMakan>()
    private var mUser = User()
    /**
     * Last lists passed to setTaxs and setIncludeTaxs; the divider and remaining-amount visibility
     * rules in setTaxs, setIncludeTaxs and setTotal all read both.
     */
    private var exTax = ArrayList<Tax>()
    private var inTax = ArrayList<Tax>()
    /**
     * Free-item variant dialogs already shown, one entry per item and promo id, so
     * pleaseChooseVariantAdaPromo opens each dialog once until that dialog saves or is dismissed.
     */
    private var displayedVariantItems = ArrayList<displayedVariantItem>()
    private var saleItemDetail: SaleItemDetail = SaleItemDetail()

    companion object{
        // Returns a fragment whose cashier interface is set before any lifecycle method reads it.
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val receiptFragment = ReceiptPhoneFragment()
            receiptFragment.setCashierInterface(cashierInterface)
            return receiptFragment
        }
        const val REQUEST_CODE_CAMERA = 1
    }

    /**
     * The receipt line last tapped, stored by onSelect; the edit-dialog callbacks and
     * onMinusTransactionDialog read and change this same object.
     */
    var s: SaleItemDetail = SaleItemDetail()

    private var imagePathNotesBeforeEdited: String = ""

    /**
     * Path of the notes photo: loaded from the sale in setSale, set by both camera result branches
     * and cleared by photo deletion and deleteData.
     */
    private var imageString: String = ""

    /**
     * Callback handed to EditTransactionDialog for the line held in s. setData applies an edit and
     * deleteData removes the line; both take a separate path when the line comes from an earlier
     * repeat-order round than the sale's current one.
     */
    private val editTransactionDIalogCallback: EditTransactionDialog.EditTransactionDialogInterface =
        object : EditTransactionDialog.EditTransactionDialogInterface {
            // saleItemDetail is the edited line returned by the dialog and prevQty is its quantity
            // before the edit.
            override fun setData(saleItemDetail: SaleItemDetail, prevQty: Double) {
                // True when the edited line belongs to an earlier round than the sale: with the
                // sale at round 2, a round-1 line takes this branch, while a round-2 line takes
                // the in-place branch below that replaces it in the list.
                if ((cashierInterface?.sale?.RepeatOrderNumber
                        ?: 0) > saleItemDetail.RepeatOrderNumber
                ) {
                    // Unchanged quantity: only other fields changed, so the edited line is stored
                    // through setSaleItemDetail, the list is redrawn and totals are recounted.
                    if (saleItemDetail.Quantity == prevQty) {
                        cashierInterface?.setSaleItemDetail(saleItemDetail)

                        adapterReceipt.notifyDataSetChanged()
                        cashierInterface?.pleaseCountTotal()
                    } else if (saleItemDetail.Quantity > prevQty) {
                        // the added quantity of an earlier order goes into a new detail line
                        val newSaleItemDetail =
                            receiptPresenter.createNewSaleItemDetail(saleItemDetail, prevQty)

                        // The new line belongs to the sale's current round, so a later edit of it
                        // goes through the in-place branch instead of creating yet another line.
                        newSaleItemDetail.RepeatOrderNumber =
                            cashierInterface?.sale?.RepeatOrderNumber ?: 0
                        // Puts the selected line back to its quantity before the edit, so the
                        // increase is recorded only on the new line; the modifier loop below
                        // divides by this quantity.
                        this@ReceiptPhoneFragment.s.Quantity = prevQty

                        // Variant fields, note and price come from the selected line s rather than
                        // from the dialog's edited line.
                        newSaleItemDetail.Variant = this@ReceiptPhoneFragment.s.Variant
                        newSaleItemDetail.VarianPrice =
                            this@ReceiptPhoneFragment.s.VarianPrice
                        newSaleItemDetail.VarianName = this@ReceiptPhoneFragment.s.VarianName
                        newSaleItemDetail.VarianID = this@ReceiptPhoneFragment.s.VarianID
                        newSaleItemDetail.VarianDeviceNo =
                            this@ReceiptPhoneFragment.s.VarianDeviceNo

                        newSaleItemDetail.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
                        newSaleItemDetail.Note = this@ReceiptPhoneFragment.s.Note
                        // When prices differ, the new line takes the selected line's price and its
                        // SubTotal is rebuilt as Quantity × UnitPrice rounded to 4 decimals; for
                        // example Quantity 2 at 15000 gives 30000 before the discount step.
                        if (this@ReceiptPhoneFragment.s.UnitPrice != newSaleItemDetail.UnitPrice) {
                            newSaleItemDetail.UnitPrice =
                                this@ReceiptPhoneFragment.s.UnitPrice
                            newSaleItemDetail.SubTotal = util.MultiplyRoundTo4Decimal(
                                newSaleItemDetail.Quantity,
                                newSaleItemDetail.UnitPrice
                            ).toDouble()
                        }

                        // hitung discount
                        if (newSaleItemDetail.Discount.isNotEmpty()) {
                            try {
                                // A percentage discount removes that share of SubTotal: 30000 with
                                // 10% removes 3000 and leaves 27000.
                                if (newSaleItemDetail.Discount.contains("%")) {
                                    val percentageDiscount: Double = util.FormattedStringToDouble(
                                        context,
                                        newSaleItemDetail.Discount.replace(
                                            "%",
                                            ""
                                        )
                                    )
                                    val amountDiscount: Double =
                                        (newSaleItemDetail.SubTotal * percentageDiscount) / 100
                                    newSaleItemDetail.SubTotal -= amountDiscount
                                } else {
                                    val discountAmount: Double = util.FormattedStringToDouble(
                                        context,
                                        newSaleItemDetail.Discount
                                    )
                                    // A fixed discount is subtracted from a positive SubTotal and
                                    // added to a negative one, so it always shrinks the amount's
                                    // size: -30000 with 5000 becomes -25000.
                                    if (newSaleItemDetail.SubTotal >= 0)
                                        newSaleItemDetail.SubTotal -= discountAmount
                                    else
                                        newSaleItemDetail.SubTotal += discountAmount
                                }
                            } catch (e: Exception) {
                                // A discount string that cannot be parsed leaves SubTotal without
                                // discount; the exception is only printed.
                                e.printStackTrace()
                            }
                        }

                        // Modifiers are copied field by field into new objects, so the new line
                        // never shares a modifier object with s.
                        newSaleItemDetail.Details_Modifier = ArrayList()
                        for (modifierDetails in this@ReceiptPhoneFragment.s.Details_Modifier) {
                            val newModifierDetail = SaleItemDetailModifier()
                            newModifierDetail.modifier = modifierDetails.modifier
                            newModifierDetail.modifierDetail = modifierDetails.modifierDetail
                            newModifierDetail.ModifierDetailID = modifierDetails.ModifierDetailID
                            newModifierDetail.ModifierDetailDeviceNo =
                                modifierDetails.ModifierDetailDeviceNo
                            newModifierDetail.ModifierName = modifierDetails.ModifierName
                            newModifierDetail.ModifierID = modifierDetails.ModifierID
                            newModifierDetail.ModifierDeviceNo = modifierDetails.ModifierDeviceNo
                            newModifierDetail.ChoiceName = modifierDetails.ChoiceName
                            newModifierDetail.ChoicePrice = modifierDetails.ChoicePrice
                            newModifierDetail.CreatedVersionCode =
                                modifierDetails.CreatedVersionCode
                            newModifierDetail.EditedVersionCode =
                                modifierDetails.EditedVersionCode
                            newModifierDetail.IngredientsID = modifierDetails.IngredientsID
                            newModifierDetail.IngredientsDeviceNo =
                                modifierDetails.IngredientsDeviceNo
                            newModifierDetail.IngredientsPrice = modifierDetails.IngredientsPrice
                            newModifierDetail.QtyChoice = modifierDetails.QtyChoice
                            // Usage per unit is QtyUsed ÷ QtyChoice ÷ the selected line's
                            // quantity: with QtyUsed 6, QtyChoice 2 and quantity 3, unitUsed is 1,
                            // and a new line of Quantity 2 gets QtyUsed 2 × 1 × 2 = 4. Modifiers
                            // with QtyChoice 0 or a selected quantity of 0 keep no usage here.
                            if (modifierDetails.QtyChoice != 0.0 && this@ReceiptPhoneFragment.s.Quantity != 0.0) {
                                val unitUsed: Double =
                                    (modifierDetails.QtyUsed / modifierDetails.QtyChoice) / this@ReceiptPhoneFragment.s.Quantity
                                newModifierDetail.QtyUsed =
                                    newModifierDetail.QtyChoice * unitUsed * newSaleItemDetail.Quantity
                                // The selected line's modifier records how much of its usage is
                                // cancelled, scaled by that line's QtyCanceled.
                                modifierDetails.QtyUsedCancel =
                                    (unitUsed * modifierDetails.QtyChoice * this@ReceiptPhoneFragment.s.QtyCanceled)
                                // The new line adds to the order and cancels nothing, so its usage
                                // counts in full.
                                newModifierDetail.QtyUsedCanceler = 0.0
                            }
                            newModifierDetail.RowVersion = modifierDetails.RowVersion
                            newSaleItemDetail.Details_Modifier.add(newModifierDetail)
                        }
                        // The cashier adds the new line to the sale; this fragment only redraws
                        // the list afterwards.
                        cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)

                        adapterReceipt.notifyDataSetChanged()
                    } else {
                        // Lower quantity than before: onMinusTransactionDialog builds the negative
                        // line for the reduced amount.
                        onMinusTransactionDialog(
                            this@ReceiptPhoneFragment.s,
                            saleItemDetail,
                            prevQty
                        )
                    }
                    // Runs after each of the three quantity cases so the cashier applies the whole
                    // updated sale again.
                    cashierInterface?.sale?.let {
                        cashierInterface?.setSale(it)
                    }
                } else {
                    // the edited detail replaces the selected one at the same position
                    var index: Int? = null
                    cashierInterface?.sale?.Details_Item?.also {
                        // Position of the selected line, taken before saleItemChange runs so that
                        // the edited line can be written into the same slot afterwards; indexOf
                        // compares with SaleItemDetail's equals.
                        index = it.indexOf(this@ReceiptPhoneFragment.s)
                    }
                    cashierInterface?.saleItemChange(saleItemDetail, prevQty)
                    index?.also {
                        cashierInterface?.sale?.Details_Item?.set(it, saleItemDetail)
                    }
                    cashierInterface?.sale?.also {
                        cashierInterface?.setSale(it)

                        // The price and discount of the edited line are refreshed against the sale
                        // after it has been stored in the list.
                        ReceiptPresenter.refreshDiscountAndPriceItemDetail(
                            it,
                            saleItemDetail
                        )
                    }

                    cashierInterface?.pleaseCountTotal()
                    adapterReceipt.notifyDataSetChanged()
                }
            }

            // Removes the line held in s. A line from an earlier round stays in the sale and is
            // cancelled by a new negative line in the current round; a line from the current round
            // is deleted outright.
            override fun deleteData() {
                if ((cashierInterface?.sale?.RepeatOrderNumber
                        ?: 0) > s.RepeatOrderNumber
                ) {
                    // an item of an earlier order is cancelled by a negative detail line
                    var delQty = s.Quantity
                    // delQty keeps the old quantity while s is marked as fully cancelled;
                    // s.Quantity is restored to delQty near the end so the line keeps its quantity
                    // next to an equal QtyCanceled.
                    s.Quantity = 0.0
                    s.QtyCanceled = delQty

                    val newSaleItemDetail = SaleItemDetail(true)
                    newSaleItemDetail.Item = s.Item
                    // The canceler line takes the negative quantity, so with delQty 3 and
                    // UnitPrice 10000 its SubTotal starts at -30000.
                    newSaleItemDetail.Quantity = -delQty
                    newSaleItemDetail.ItemID = s.ItemID
                    newSaleItemDetail.ItemDeviceNo = s.ItemDeviceNo
                    newSaleItemDetail.ItemName = s.ItemName
                    newSaleItemDetail.Note = s.Note
                    newSaleItemDetail.UnitPrice = s.UnitPrice
                    newSaleItemDetail.Discount = s.Discount
                    newSaleItemDetail.RepeatOrderNumber =
                        cashierInterface?.sale?.RepeatOrderNumber ?: 0
                    newSaleItemDetail.SubTotal =
                        (newSaleItemDetail.Quantity * newSaleItemDetail.UnitPrice)
                    newSaleItemDetail.Variant = s.Variant
                    newSaleItemDetail.VarianID = s.VarianID
                    newSaleItemDetail.VarianDeviceNo = s.VarianDeviceNo
                    newSaleItemDetail.VarianName = s.VarianName
                    newSaleItemDetail.VarianPrice = s.VarianPrice
                    newSaleItemDetail.ignoreUnitMarkup = s.ignoreUnitMarkup
                    // Discounts keep the sign of the negative SubTotal: -30000 with 10% becomes
                    // -27000, and with a fixed 5000 it becomes -25000.
                    if (newSaleItemDetail.Discount.isNotEmpty()) {
                        try {
                            if (newSaleItemDetail.Discount.contains("%")) {
                                val percentageDiscount: Double =
                                    util.FormattedStringToDouble(context, newSaleItemDetail.Discount.replace("%", ""))
                                val amountDiscount: Double =
                                    (newSaleItemDetail.SubTotal * percentageDiscount) / 100
                                newSaleItemDetail.SubTotal -= amountDiscount
                            } else {
                                val discountAmount: Double = util.FormattedStringToDouble(context, newSaleItemDetail.Discount)
                                if (newSaleItemDetail.SubTotal >= 0)
                                    newSaleItemDetail.SubTotal -= discountAmount
                                else
                                    newSaleItemDetail.SubTotal += discountAmount
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The canceler points at the cancelled line through its RealDetailID and
                    // DeviceNo, and QtyCanceler holds the positive cancelled quantity.
                    newSaleItemDetail.QtyCanceler = delQty
                    newSaleItemDetail.DetailIdCanceled = s.RealDetailID
                    newSaleItemDetail.DetailDeviceNoCanceled = s.DeviceNo

                    // The cancelled line stores the cancelled amount as a positive number: a
                    // canceler SubTotal of -27000 gives SubTotalCanceled 27000.
                    s.SubTotalCanceled = -newSaleItemDetail.SubTotal

                    if (s.Quantity != 0.0) {
                        for (ingredient in s.Details_Ingredients) {
                            val unitUsed: Double =
                                (ingredient.QtyUsed / s.Quantity)
                            ingredient.QtyUsedCancel = (unitUsed * s.QtyCanceled)
                        }
                    }
                    // Canceler ingredients take the negative of what the cancelled line has not
                    // yet cancelled: QtyUsed 6 with QtyUsedCancel 2 gives -4. The cancelled line
                    // is then marked as fully cancelled, and the canceler's own QtyUsedCancel
                    // equals its QtyUsed.
                    newSaleItemDetail.Details_Ingredients = ArrayList()
                    for (ingredients in s.Details_Ingredients) {
                        val newDetailIngredients = SaleItemDetailIngredients()
                        newDetailIngredients.IngredientsID = ingredients.IngredientsID
                        newDetailIngredients.IngredientsDeviceNo = ingredients.IngredientsDeviceNo
                        newDetailIngredients.IngredientsName = ingredients.IngredientsName
                        newDetailIngredients.Ingredients = ingredients.Ingredients

                        newDetailIngredients.QtyUsed =
                            -(ingredients.QtyUsed - ingredients.QtyUsedCancel)

                        ingredients.QtyUsedCancel = ingredients.QtyUsed

                        // Sends a non-fatal exception carrying the ingredient name, its id and
                        // device number and the new quantity to Crashlytics, so each cancelled
                        // ingredient quantity is recorded there.
                        FirebaseCrashlytics.getInstance()
                            .recordException(
                                Exception(
                                    newDetailIngredients.IngredientsName + " " + newDetailIngredients.IngredientsID + "." + newDetailIngredients.IngredientsDeviceNo + ": " + newDetailIngredients.QtyUsed
                                )
                            )

                        newDetailIngredients.IngredientsPrice = ingredients.IngredientsPrice
                        newDetailIngredients.RowVersion = ingredients.RowVersion
                        newDetailIngredients.CreatedVersionCode = ingredients.CreatedVersionCode
                        newDetailIngredients.EditedVersionCode = ingredients.EditedVersionCode

                        newDetailIngredients.QtyUsedCancel = newDetailIngredients.QtyUsed
                        newSaleItemDetail.Details_Ingredients.add(newDetailIngredients)
                    }
                    // Package products follow the same rule as ingredients: the canceler takes
                    // minus the uncancelled qtyUsed and the cancelled line's qtyUsedCancel is
                    // raised to its full qtyUsed.
                    newSaleItemDetail.Details_Product = ArrayList()
                    for (detailProduct in s.Details_Product) {
                        val newDetailProduct = SaleItemDetailProduct()
                        newDetailProduct.productID = detailProduct.productID
                        newDetailProduct.categoryID = detailProduct.categoryID
                        newDetailProduct.categoryDeviceNo = detailProduct.categoryDeviceNo
                        newDetailProduct.productDeviceNo = detailProduct.productDeviceNo
                        newDetailProduct.productName = detailProduct.productName
                        newDetailProduct.product = detailProduct.product
                        newDetailProduct.variantID = detailProduct.variantID
                        newDetailProduct.variantDeviceNo = detailProduct.variantDeviceNo
                        newDetailProduct.variantName = detailProduct.variantName
                        newDetailProduct.qtyUsed = -(detailProduct.qtyUsed - detailProduct.qtyUsedCancel)

                        detailProduct.qtyUsedCancel = detailProduct.qtyUsed

                        newDetailProduct.productPrice = detailProduct.productPrice
                        newDetailProduct.rowVersion = detailProduct.rowVersion
                        newDetailProduct.createdVersionCode = detailProduct.createdVersionCode
                        newDetailProduct.editedVersionCode = detailProduct.editedVersionCode

                        newDetailProduct.qtyUsedCancel = newDetailProduct.qtyUsed
                        newSaleItemDetail.Details_Product.add(newDetailProduct)
                    }
                    newSaleItemDetail.Details_Modifier = ArrayList()
                    for (modifierDetails in s.Details_Modifier) {
                        val newModifierDetail = SaleItemDetailModifier()
                        newModifierDetail.modifier = modifierDetails.modifier
                        newModifierDetail.modifierDetail = modifierDetails.modifierDetail
                        newModifierDetail.ModifierDetailID = modifierDetails.ModifierDetailID
                        newModifierDetail.ModifierDetailDeviceNo =
                            modifierDetails.ModifierDetailDeviceNo
                        newModifierDetail.ModifierName = modifierDetails.ModifierName
                        newModifierDetail.ModifierID = modifierDetails.ModifierID
                        newModifierDetail.ModifierDeviceNo = modifierDetails.ModifierDeviceNo
                        newModifierDetail.ChoiceName = modifierDetails.ChoiceName
                        newModifierDetail.ChoicePrice = modifierDetails.ChoicePrice
                        newModifierDetail.CreatedVersionCode =
                            modifierDetails.CreatedVersionCode
                        newModifierDetail.EditedVersionCode =
                            modifierDetails.EditedVersionCode
                        newModifierDetail.IngredientsID = modifierDetails.IngredientsID
                        newModifierDetail.IngredientsDeviceNo = modifierDetails.IngredientsDeviceNo
                        newModifierDetail.IngredientsPrice = modifierDetails.IngredientsPrice
                        newModifierDetail.QtyChoice = modifierDetails.QtyChoice
                        // delQty is the divisor here because s.Quantity is 0 at this point:
                        // QtyUsed 6, QtyChoice 2 and delQty 3 give unitUsed 1, a canceler QtyUsed
                        // of 2 × 1 × -3 = -6, a QtyUsedCanceler of 6, and QtyUsedCancel 6 on the
                        // cancelled line.
                        if (modifierDetails.QtyChoice != 0.0 && delQty != 0.0) {
                            val unitUsed: Double =
                                (modifierDetails.QtyUsed / modifierDetails.QtyChoice) / delQty
                            newModifierDetail.QtyUsed =
                                newModifierDetail.QtyChoice * unitUsed * newSaleItemDetail.Quantity
                            modifierDetails.QtyUsedCancel =
                                (unitUsed * modifierDetails.QtyChoice * this@ReceiptPhoneFragment.s.QtyCanceled)
                            newModifierDetail.QtyUsedCanceler = -newModifierDetail.QtyUsed
                        }
                        newModifierDetail.RowVersion = modifierDetails.RowVersion
                        newSaleItemDetail.Details_Modifier.add(newModifierDetail)
                    }
                    // The line ends with Quantity equal to QtyCanceled, which onSelect then treats
                    // as already cancelled and refuses to open.
                    s.Quantity = delQty

                    // Only the canceler is handed to the cashier; the cancelled line stays in the
                    // sale with its quantity.
                    cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)
                } else {
                    // Current-round line: it is removed through the cashier and totals are
                    // recounted before saleItemChange is told of the change.
                    cashierInterface?.deleteItem(s)
                    cashierInterface?.pleaseCountTotal()
                    cashierInterface?.afterSetTotal()

                    // saleItemChange receives the line at quantity 0 together with its quantity
                    // before deletion; s keeps quantity 0 afterwards.
                    val prevQuantity = s.Quantity
                    s.Quantity = 0.0
                    cashierInterface?.saleItemChange(s, prevQuantity)
                }
            }
        }

    /**
     * Injection must come first because attachView and listen both use the lateinit presenter that
     * the activity component fills.
     */
    override fun initInjection(activity: BaseActivity) {
        (activityComponent)?.inject(this)
        receiptPresenter.attachView(this)
        receiptPresenter.listen()
    }

    /**
     * Sets up the panel once the view exists. initAdapterReciept has to run before initRv, which
     * attaches adapterReceipt to the RecyclerView, and the listeners are wired before setSale
     * fills the views.
     */
    override fun initProperties(view: View) {
        initAdapterReciept()
        initRv()
        setProfile()

        btnCloseListener()
        btnBayarListner()
        btnMoreListener()
        btnDiscountListener()
        btnTotalReceipt()
        btnLlFooterListener()
        btnClearFinalDiscount()
        btnRlBankListener()
        btnSaveListener()
        btnCustomerListener()
        btnWaitressListener()
        rlContainerGlobalViewObserver(view)
        // The waitress label is read from a preference and falls back to Pelayan when empty; the
        // hint then has every Pelayan replaced by that label.
        val waitressLabel: String = CustomPreference.getString(requireContext(), "key_change_waitress").ifEmpty { "Pelayan" }
        val tvWaitressName = requireView().findViewById<TextView>(R.id.tvWaitressName)
        tvWaitressName.hint = tvWaitressName.hint.toString().replace("Pelayan", waitressLabel)
        // listSaleType is read straight from the stored active options, while loadOpsiMakan asks
        // the presenter for the option list.
        listSaleType = MasterOpsiMakan.getListOpsiMakanAktif(context)
        receiptPresenter.loadOpsiMakan()
        // Shows the sale the cashier already holds, if there is one, so the panel is filled
        // without waiting for the next update.
        cashierInterface?.getSale()?.let { sale ->
            setSale(sale)
        }
        if(isHistoryFragment) {
            refreshText()
        }
        // Opens a preview of the notes photo together with the sale's CardNumber.
        requireView().findViewById<TextView>(R.id.btnShowPhoto2)?.setOnClickListener {
            cashierInterface?.getSale()?.let { sale ->
                val note = sale.getNotesPhotoPath()
                PhotoPreviewDialog( note, sale.CardNumber).show(childFragmentManager, "showPhotoNotes")
            }
        }

        requireView().findViewById<ImageView>(R.id.btnCameraNotes2)?.setOnClickListener {
            showCamera()
        }

        // The return@setOnClickListener inside let leaves the whole click handler, so read-only
        // sales, sales without a photo path and options whose IsSaleNote is not 2 never reach the
        // confirmation dialog.
        requireView().findViewById<TextView>(R.id.btnDeletePhoto2)?.setOnClickListener {
            cashierInterface?.getSale()?.let { sale ->
                if (sale.IsReadOnly) { return@setOnClickListener }
                if (sale.getNotesPhotoPath().isEmpty() || getGoposOptions().IsSaleNote != 2) { return@setOnClickListener }
            }
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(getString(R.string.anda_yakin_untuk_hapus_foto))
                .setPositiveButton(getString(R.string.ya)) { _, _ ->
                    imageString = ""
                    imageFilePhone?.let {
                        it.delete()
                        imageFilePhone = null
                    }
                    imageUri?.let {
                        requireContext().contentResolver.delete(it, null, null)
                    }
                    // Sets pleaseDeletePath on the sale; setImage clears it again when a new photo
                    // arrives.
                    cashierInterface?.getSale()?.pleaseDeletePath = true
                    cashierInterface?.getSale()?.clearNotesPhoto()
                    refreshVisibilityContainerPhotoNotes()
                }
                .setNegativeButton(getString(R.string.tidak)) { p0, _ ->
                    p0.dismiss()
                }
            builder.create()
            builder.show()
        }

        // Copies the typed note into the sale only while callSalenoteChange is true, so
        // programmatic setText calls in setSale and deleteData leave the sale untouched.
        requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (callSalenoteChange){
                    s?.let {
                        cashierInterface?.getSale()?.setSaleNotes(it.toString())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun btnDiscountListener() {
        // Opens the discount panel through the cashier.
        rootView.findViewById<TextView>(R.id.btnDiscount).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                cashierInterface?.showDiscountFragment(true)
            }
        })
    }

    private fun btnTotalReceipt() {
        // Tapping the total row opens the same totals dialog as tapping a discount or tax row.
        val llTotalReceipt = rootView.findViewById<LinearLayout>(R.id.llTotalReceipt)
        llTotalReceipt.setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(p0: View?) {
                footerClicked()
            }
        })
    }

    private fun btnMoreListener() {
        rootView.findViewById<ImageView>(R.id.btnMore).setOnClickListener(object: NutaOnClickListener(true) {
            override fun onSingleClick(p0: View?) {
                // The more menu opens DialogClearItem with a callback bound to this fragment.
                DialogClearItem(ClearItemDialogCallback(this@ReceiptPhoneFragment)).show(childFragmentManager, "DialogClearItem")
            }
        })
    }

    private fun btnWaitressListener() {
        rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Read-only sales keep their waitress; the picker does not open for them.
                val isRedeem = cashierInterface?.getSale()?.IsReadOnly ?: false
                if(isRedeem) { return }
                // CLEAR_TOP and SINGLE_TOP reuse an existing WaitressActivity instead of stacking
                // a new one.
                val intent = Intent(context, WaitressActivity::class.java)
                intent.putExtra("id", waitressId)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        })
        // While the flag is set, a typed name is written to the sale, then the flag is lowered
        // while the same text is set again so the nested watcher call does nothing, and then
        // raised.
        rootView.findViewById<TextView>(R.id.tvWaitressName).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                if(callWaitressTextChanged){
                    setWaitressNameAtSale(p0.toString())
                    callWaitressTextChanged = false
                    rootView.findViewById<TextView>(R.id.tvWaitressName).text = p0.toString()
                    callWaitressTextChanged = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun btnCustomerListener() {
        rootView.findViewById<LinearLayout>(R.id.btnCustomer).setOnClickListener(object : NutaOnClickListener(true){
            override fun onSingleClick(p0: View?) {
                // Opens the customer picker without the print-after-save result, then posts a new
                // Event to OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.
                customerClick(false)
                OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.value = Event("")

            }
        })
        // Same guarded write-back as the waitress name, for the customer name.
        rootView.findViewById<TextView>(R.id.tvCustomerName).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                if(callCustomerTextChanged){
                    setCustomerNameAtSale(p0.toString())
                    callCustomerTextChanged = false
                    rootView.findViewById<TextView>(R.id.tvCustomerName).text = p0.toString()
                    callCustomerTextChanged = true
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

    }

    /**
     * Writes only the sale field; the header view is redrawn by setCustomerName.
     */
    fun setCustomerNameAtSale(customerName: String){
        cashierInterface?.getSale()?.CustomerName = customerName
    }

    /**
     * Writes only the sale field; the header view is redrawn by setWaitressName.
     */
    fun setWaitressNameAtSale(waitressName: String){
        cashierInterface?.getSale()?.WaitressName = waitressName
    }

    /**
     * Opens the customer picker unless the sale is read-only. With isSave true the picker is
     * started for requestPrintOrderAfterSave, so onActivityResult can then save or print according
     * to the print flags.
     */
    fun customerClick(isSave: Boolean) {
        val isRedeem = cashierInterface?.getSale()?.IsReadOnly ?: false
        if(isRedeem) { return }
        val intent = Intent(context, CustomerActivity::class.java)
        intent.putExtra("custId", customerId)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        if(isSave) {
            startActivityForResult(intent, CashierPhoneFragment.requestPrintOrderAfterSave)
        }else{
            startActivity(intent)
        }
    }

    /**
     * Callbacks through which the nested adapters reach the fragment; initRv supplies every
     * implementation.
     */
    interface AdapterMetodeInterface {
        fun onClickMetode(masterOpsiMakan: MasterOpsiMakan)
    }

    interface AdapterDiscountCallback {
        fun onRemoveDiscount(finalDiscount: FinalDiscount)
    }

    interface AdapterDiscountFooterListener {
        fun onItemDiscountFooterListener()
    }

    interface AdapterTaxFooterListener {
        fun onItemTaxFooterListener()
    }

    /**
     * The save button copies header input into the sale and publishes a SAVE event, but only when
     * the sale has at least one line.
     */
    private fun btnSaveListener() {
       getRootView().findViewById<Button>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener(true) {
            override fun onSingleClick(v: View) {
                super.onClick(v)
               cashierInterface?.getSale()?.also {
                   // The driver name is read from its field at save time, since no watcher copies
                   // it into the sale.
                   it.DriverName = view!!.findViewById<AutoCompleteTextView>(R.id.edtDriverName).text.toString()

                   // Redraws the header with the names the sale already holds, with the watchers
                   // muted inside these calls.
                   setCustomerName(it.CustomerName)
                   setWaitressName(it.WaitressName)

                   val itemChosentList = it.Details_Item

                   if (itemChosentList.any()) {
                       // The analytics label is the pay button's current text, which setTotal and
                       // setSale set to an amount.
                       pushEventSingleClick(getRootView().findViewById<Button>(R.id.btnBayar).textToString())
                       countItem = 0.0

                       // The event carries isFragmentHistory from the cashier, and the !! assumes
                       // a cashier is attached whenever the sale came from it.
                       val eventThreeButton = EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.SAVE, cashierInterface!!.isFragmentHistory())
                       rxBus.publish(eventThreeButton)
                   }


               }

            }
        })
    }

    /**
     * Creates the receipt adapter and the rules for tapping a line: fully cancelled lines and
     * cancelers from other rounds show an alert, and editable sales open EditTransactionDialog
     * with editTransactionDIalogCallback.
     */
    private fun initAdapterReciept() {
        adapterReceipt = AdapterReceipt()

        adapterReceipt.setInterface(object : AdapterReceipt.AdapterReceiptInterface {
            override fun onSelect(_s: SaleItemDetail) {

                // s is stored before the checks, so it points at the tapped row even when editing
                // is refused.
                s = _s
                // A line whose whole quantity is cancelled, such as Quantity 3 with QtyCanceled 3
                // after deleteData, cannot be edited.
                if (s.Quantity == s.QtyCanceled ) {
                    util.Alert(
                        context,
                        getString(R.string.item_ini_sudah_dibatalkan_pesanannya_tidak_bisa_diedit)
                    )
                    return
                }
                // A canceler has QtyCanceler equal to minus its Quantity, for example Quantity -3
                // and QtyCanceler 3; it can only be opened while it belongs to the sale's current
                // round.
                if (
                    -s.Quantity == s.QtyCanceler &&
                    cashierInterface?.getSale()?.RepeatOrderNumber != s.RepeatOrderNumber
                ) {
                    util.Alert(
                        context,
                        getString(R.string.item_ini_merupakan_pembatal_pesanan_tidak_bisa_diedit)
                    )
                    return
                }

                val isSaleRO = cashierInterface?.getSale()
                val isNotReadOnly =
                    cashierInterface != null && isSaleRO != null && !isSaleRO.IsReadOnly

                // Only an editable sale opens the dialog; it receives allowEditPrice from
                // applyRestriction, the current options, the eating option and the sale's current
                // round.
                if (isNotReadOnly) {

                    EditTransactionDialog
                        .newInstance(
                            s,
                            editTransactionDIalogCallback, allowEditPrice, getGoposOptions(),
                            cashierInterface?.getSale()?.opsiMakan, false,cashierInterface?.getSale()?.RepeatOrderNumber!!
                        ).show(childFragmentManager, "EditTransactionDialog")
                }
            }
        })


    }

    private fun rlContainerGlobalViewObserver(view: View) {
        val rlContainer : ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.rlContainer)
        rlContainer.post {
            rlContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                }
            })
        }
    }

    private fun btnRlBankListener() {
        // Shows the bank account the payment went into, with every # in the stored name shown as a
        // space; a sale without CashBankAccountName shows nothing.
        getRootView().findViewById<RelativeLayout>(R.id.rlBank).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    cashierInterface?.getSale()?.apply {
                        CashBankAccountName?.let {
                            util.AlertWithoutTitle(
                                context, getString(
                                    R.string.masuk_ke__,
                                    it.replace("#", " ")
                                )
                            )
                        }
                    }
                }
            }
        )
    }

    private fun btnLlFooterListener() {
        getRootView().findViewById<LinearLayout>(R.id.llFooter).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
            }
        })
    }

    private fun btnClearFinalDiscount() {
        getRootView().findViewById<LinearLayout>(R.id.llClearFinal).setOnClickListener( object : NutaOnClickListener() {

            override fun onSingleClick(v: View) {
               // Clears the final discount by passing an empty value to the cashier.
               cashierInterface?.setFinalDiscount("", true)
            }
        })
    }

    private fun btnCloseListener() {
        // The close icon runs the same path as the back action.
        getRootView().findViewById<ImageView>(R.id.btnClose).setOnClickListener() {
            backPress()
        }
    }

    /**
     * Runs the pay button's listener from code, with the same field copying as a tap.
     */
    fun callBtnBayar() {
        getRootView().findViewById<Button>(R.id.btnBayar).callOnClick()
    }

    private fun btnBayarListner() {
        // Pay copies driver name, sale note, customer name and waitress name from the views into
        // the sale and then publishes PAY.
        getRootView().findViewById<Button>(R.id.btnBayar).setOnClickListener({
            pushEventSingleClick("Bayar")
           cashierInterface?.getSale()?.also {
                 it.DriverName = view!!.findViewById<AutoCompleteTextView>(R.id.edtDriverName).text.toString()
                 it.setSaleNotes( view!!.findViewById<EditText>(R.id.tvSaleNoteHeader2).text.toString())
                    // When isSaleOjol is true the customer name comes from the edtCustomerName
                    // input, otherwise from the header name view.
                    it.CustomerName = if (it.isSaleOjol()) view!!.findViewById<AutoCompleteTextView>(R.id.edtCustomerName).text.toString() else view!!.findViewById<TextView>(R.id.tvCustomerName).textToString()
                    it.WaitressName = view!!.findViewById<TextView>(R.id.tvWaitressName).textToString()
               }
            // The fields are copied before PAY is published, so the receiver of the event sees
            // what is on screen.
            cashierInterface?.apply {
                rxBus.publish(EventThreeButton(EventThreeButton.MODE.CLICK, EventThreeButton.BUTTON.PAY, isFragmentHistory()))
            }
        })


    }

    /**
     * Builds the discount, tax and option adapters with their listeners and attaches them and the
     * receipt adapter to their RecyclerViews.
     */
    private fun initRv() {

        adapterDiscount = AdapterDiscount()
        adapterDiscount.setRemoveDiscountCallback(object: AdapterDiscountCallback{
            override fun onRemoveDiscount(finalDiscount: FinalDiscount) {
                // Fall back to the stored discount list when no cashier is attached
                val lmc = cashierInterface?.getListDiscount() ?: MasterDiscount.getDiscountList(activity)
                // A discount matches only when both RealDiscountID and DeviceNo agree; when none
                // matches nothing is removed.
                val md = lmc.firstOrNull { md ->
                    md.RealDiscountID == finalDiscount.DiscountId && finalDiscount.DiscountDeviceNo == md.DeviceNo
                }
                md?.also {
                    // The matched discount is disabled, taken out of the cashier's selection, and
                    // the final discount is cleared.
                    md.IsEnabled = false
                    cashierInterface?.removeDiscountSelected(md)
                    cashierInterface?.setFinalDiscount("", true)
                }

            }
        })
        // Discount rows and both kinds of tax rows send taps to footerClicked, which opens the
        // totals dialog.
        adapterDiscount.setListener(object : AdapterDiscountFooterListener {
            override fun onItemDiscountFooterListener() {
               footerClicked()
            }
        })
        adapterTax = AdapterTax()
        adapterTax.setListener(object : AdapterTaxFooterListener {
            override fun onItemTaxFooterListener() {
                footerClicked()
            }
        })
        adapterIncludeTax = AdapterTax()
        adapterIncludeTax.setListener(object : AdapterTaxFooterListener {
            override fun onItemTaxFooterListener() {
                footerClicked()
            }
        })
        adapterMetode = AdapterMetode()
        adapterMetode.setListener(object : AdapterMetodeInterface {
            override fun onClickMetode(masterOpsiMakan: MasterOpsiMakan) {
            }
        })

        gridAutofitLayoutManager = GridAutofitLayoutManager(context, 100)
        layoutManagerStruk = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManagerStruk
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterReceipt

        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewDiscount)!!.adapter = adapterDiscount
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewTax)!!.adapter = adapterTax
        getRootView()!!.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax)!!.adapter = adapterIncludeTax
        // Both tax adapters were just created with empty lists, so the divider starts hidden;
        // setTaxs, setIncludeTaxs and setTotal update it later.
        getRootView().findViewById<View>(R.id.view16).visibleIf( (adapterTax.getItemCount() > 0 || adapterIncludeTax.getItemCount() > 0))
    }

    /**
     * Opens the last receipt row for the given master item, matched by RealItemID and DeviceNo,
     * through the same onSelect rules as a tap.
     */
    fun editDetailItemOnReceipt(masterItem: MasterItem) {
        adapterReceipt.getDatas()?.lastOrNull { it.ItemID == masterItem.RealItemID && it.Item.DeviceNo == masterItem.DeviceNo }?.run {
            adapterReceipt.getInterface()?.onSelect(this)
        }
    }

    /**
     * Records a lower quantity for an earlier-round line: the line keeps prevQty and counts the
     * reduction in QtyCanceled, while a new line from the presenter holds the negative amount with
     * its price, discount, modifiers and products scaled to it.
     */
    fun onMinusTransactionDialog(
            s: SaleItemDetail,
            saleItemDetail: SaleItemDetail,
            prevQty: Double
    ) {

        // myItemDetail is the same object as s, so every change below updates the selected receipt
        // line.
        var myItemDetail = s
        val newSaleItemDetail = receiptPresenter.createNewSaleItemDetail(saleItemDetail, prevQty)
        newSaleItemDetail.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
        // QtyCanceler is minus the new line's Quantity: a new line of -1 gives 1.
        newSaleItemDetail.QtyCanceler = -newSaleItemDetail.Quantity
        newSaleItemDetail.RepeatOrderNumber = cashierInterface?.getSale()?.RepeatOrderNumber ?: 0

        // The line goes back to prevQty and adds the reduction to QtyCanceled: from 0 with a new
        // line of -1 it becomes 1. With SubTotal 30000 over 3 units, SubTotalCanceled then grows
        // by 10000.
        myItemDetail.Quantity = prevQty
        myItemDetail.QtyCanceled += -newSaleItemDetail.Quantity
        //set VI harga total sesudah refund
        myItemDetail.SubTotalCanceled = myItemDetail.SubTotalCanceled
                .plus(
                        util.MultiplyRoundTo4Decimal(
                                myItemDetail.SubTotal / myItemDetail.Quantity,
                                -newSaleItemDetail.Quantity
                        ).toDouble()
                )


        //set VI Qty used cancel
        for (x in myItemDetail.Details_Ingredients) {
            //quantity ingredients dibagi quantity details dikalikan dengan qtycanceled. Contoh susu per juss
            x.QtyUsedCancel =
                    util.MultiplyRoundTo4Decimal((x.QtyUsed / myItemDetail.Quantity), myItemDetail.QtyCanceled)
                            .toDouble()
        }

        // The new line's ingredients cancel their own usage in full.
        for (x in newSaleItemDetail.Details_Ingredients) {
            x.QtyUsedCancel = x.QtyUsed
        }

        //Set VI Name
        newSaleItemDetail.ItemName = myItemDetail.ItemName
        //Set VI Discount
        newSaleItemDetail.Discount = myItemDetail.Discount
        //Set VI Note
        newSaleItemDetail.Note = myItemDetail.Note
        //Set VI Real Detail ID
        newSaleItemDetail.DetailIdCanceled = myItemDetail.RealDetailID
        //Set VI Detail Device No
        newSaleItemDetail.DetailDeviceNoCanceled = myItemDetail.DeviceNo
        //Set VI Variant
        newSaleItemDetail.Variant = myItemDetail.Variant
        newSaleItemDetail.VarianPrice = myItemDetail.VarianPrice
        newSaleItemDetail.VarianName = myItemDetail.VarianName
        newSaleItemDetail.VarianID = myItemDetail.VarianID
        newSaleItemDetail.VarianDeviceNo = myItemDetail.VarianDeviceNo

        //Cek harga lama dengan baru, klo sama ga akan diubah
        if (myItemDetail.UnitPrice != newSaleItemDetail.UnitPrice) {
            // Example: UnitPrice 12000 and a new line of Quantity -1 give SubTotal -12000 before
            // the discount step.
            newSaleItemDetail.UnitPrice = myItemDetail.UnitPrice
            newSaleItemDetail.SubTotal =
                    util.MultiplyRoundTo4Decimal(newSaleItemDetail.Quantity, newSaleItemDetail.UnitPrice)
                            .toDouble()
        }
        //Set VI Discount
        if (newSaleItemDetail.Discount.isNotEmpty()) {


            try {

                // A percentage discount keeps the negative sign: -12000 with 10% becomes -10800,
                // and a fixed 2000 makes it -10000.
                if (newSaleItemDetail.Discount.contains("%")) {
                    val discDouble = util.FormattedStringToDouble(
                            context,
                            newSaleItemDetail.Discount.replace("%", "")
                    )

                    newSaleItemDetail.SubTotal -=
                            (newSaleItemDetail.SubTotal * discDouble / 100)
                } else {
                    val discDouble =
                            util.FormattedStringToDouble(context, newSaleItemDetail.Discount)
                    if (newSaleItemDetail.SubTotal >= 0)
                        newSaleItemDetail.SubTotal -= discDouble
                    else
                        newSaleItemDetail.SubTotal += discDouble
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        //set modifier
        newSaleItemDetail.Details_Modifier = java.util.ArrayList()
        for (i in 0 until myItemDetail.Details_Modifier.size) {
            val oldDetailsModifier = myItemDetail.Details_Modifier[i]
            var detailsModifier = SaleItemDetailModifier()
            detailsModifier.modifier = oldDetailsModifier.modifier
            detailsModifier.modifierDetail = oldDetailsModifier.modifierDetail
            detailsModifier.ModifierDetailID = oldDetailsModifier.ModifierDetailID
            detailsModifier.ModifierDetailDeviceNo = oldDetailsModifier.ModifierDetailDeviceNo
            detailsModifier.ModifierName = oldDetailsModifier.ModifierName
            detailsModifier.ModifierID = oldDetailsModifier.ModifierID
            detailsModifier.ModifierDeviceNo = oldDetailsModifier.ModifierDeviceNo
            detailsModifier.ChoiceName = oldDetailsModifier.ChoiceName
            detailsModifier.ChoicePrice = oldDetailsModifier.ChoicePrice
            detailsModifier.CreatedVersionCode = oldDetailsModifier.CreatedVersionCode
            detailsModifier.EditedVersionCode = oldDetailsModifier.EditedVersionCode
            detailsModifier.IngredientsID = oldDetailsModifier.IngredientsID
            detailsModifier.IngredientsDeviceNo = oldDetailsModifier.IngredientsDeviceNo
            detailsModifier.IngredientsPrice = oldDetailsModifier.IngredientsPrice
            detailsModifier.QtyChoice = oldDetailsModifier.QtyChoice
            // Skipped when QtyChoice or the line's quantity is 0. Otherwise with QtyUsed 6,
            // QtyChoice 2, quantity 3 and a new line of -1 the average is 1, the new modifier uses
            // -2 with QtyUsedCanceler 2, and the line's modifier gets QtyUsedCancel 2 ×
            // QtyCanceled.
            if (oldDetailsModifier.QtyChoice!=0.0&&myItemDetail.Quantity!=0.0) {
                //qty digunakan /qtychoice /qty detailnya
                var averageUsed = (oldDetailsModifier.QtyUsed / oldDetailsModifier.QtyChoice / myItemDetail.Quantity)
                //qty choice dikalikan dengan rata rata pemakaian
                val qtyUsedModifier = (detailsModifier.QtyChoice * averageUsed) * newSaleItemDetail.Quantity
                detailsModifier.QtyUsed = qtyUsedModifier

                //qty choice dikalikan dengan rata rata pemakaian lalu dilihat qty canceler

                oldDetailsModifier.QtyUsedCancel = averageUsed * oldDetailsModifier.QtyChoice *  myItemDetail.QtyCanceled
                detailsModifier.QtyUsedCanceler = -detailsModifier.QtyUsed
            }

            detailsModifier.RowVersion = oldDetailsModifier.RowVersion
            newSaleItemDetail.Details_Modifier.add(detailsModifier)
        }
        //set product

        newSaleItemDetail.Details_Product = java.util.ArrayList();

        for (i in 0 until myItemDetail.Details_Product.size) {
            val oldDetailsProduct = myItemDetail.Details_Product[i]
            var detailsProduct = SaleItemDetailProduct()
            detailsProduct.productID = oldDetailsProduct.productID
            detailsProduct.categoryID = oldDetailsProduct.categoryID
            detailsProduct.categoryDeviceNo = oldDetailsProduct.categoryDeviceNo
            detailsProduct.productDeviceNo = oldDetailsProduct.productDeviceNo
            detailsProduct.productName = oldDetailsProduct.productName
            detailsProduct.product = oldDetailsProduct.product
            detailsProduct.variantID = oldDetailsProduct.variantID
            detailsProduct.variantDeviceNo = oldDetailsProduct.variantDeviceNo
            detailsProduct.variantName = oldDetailsProduct.variantName

            // Only runs while some quantity is still uncancelled. With qtyUsed 6, Quantity 3,
            // QtyCanceled 1 and a new line of -1 the average is 2, so the new product uses -2, and
            // the line keeps 6 with qtyUsedCancel 2.
            if (myItemDetail.Quantity - myItemDetail.QtyCanceled > 0) {
                var averageUsed = oldDetailsProduct.qtyUsed / myItemDetail.Quantity
                //untuk saleitemdetail baru
                detailsProduct.qtyUsed =util.MultiplyRoundTo4Decimal(averageUsed,newSaleItemDetail.Quantity).toDouble()

                //untuk old value nya
                oldDetailsProduct.qtyUsed = util.MultiplyRoundTo4Decimal(averageUsed,myItemDetail.Quantity).toDouble()
                oldDetailsProduct.qtyUsedCancel =util.MultiplyRoundTo4Decimal(averageUsed,myItemDetail.QtyCanceled).toDouble()

            }
            detailsProduct.productPrice = oldDetailsProduct.productPrice
            detailsProduct.rowVersion = oldDetailsProduct.rowVersion
            detailsProduct.createdVersionCode = oldDetailsProduct.createdVersionCode
            detailsProduct.editedVersionCode = oldDetailsProduct.editedVersionCode


            newSaleItemDetail.Details_Product.add(detailsProduct)
        }

        // As in setData, the cashier adds the new line and this fragment only redraws.
        cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)
        adapterReceipt.notifyDataSetChanged()
    }

    private fun pushEventSingleClick(clickFrom: String) {
        // Sends a single_click analytics event with outlet id, device number and the given label
        // followed by -ListItemFragment.
        context?.pushEvent(
            "single_click", bundleOnclick(
                goposOptions.OutletID,
                goposOptions.DeviceNo,
                "$clickFrom-ListItemFragment"
            )
        )
    }

    private fun refreshText() {
        // Resets the cash, bank and charge texts to 0.
        rootView.findViewById<TextView>(R.id.tvCash).text = "0"
        rootView.findViewById<TextView>(R.id.tvBank).text = "0"
        rootView.findViewById<TextView>(R.id.tvCharge).text = "0"


    }

    /**
     * Opens EditTotalDialog for the current sale with its TotalBeforeDiscount, the discount list
     * and the taxes for the sale's opsiMakanInKey; nothing opens without a cashier or sale, or for
     * a read-only sale in history mode.
     */
    fun footerClicked() {
        if (cashierInterface == null) return
        val sale = cashierInterface!!.getSale() ?: return
        if (isHistoryFragment) {
            if (sale.IsReadOnly) {
                return
            }
        }
        val dialog = EditTotalDialog.newInstance(sale.TotalBeforeDiscount,
                cashierInterface!!.listDiscount,
                cashierInterface!!.getTaxByType(sale.opsiMakanInKey),
                object :
                        EditTotalDialog.editTotalInterfaceDialog {
                    override fun afterDismiss() {
                        // The footer background goes back to white when the dialog closes.
                        rootView.findViewById<LinearLayout>(R.id.llFooter)
                                .setBackgroundColor(Color.WHITE)
                    }

                    // Toggling a discount only asks the cashier to recount and redraw the totals.
                    override fun onDiscountCheckedChanged() {
                        cashierInterface?.pleaseCountTotal()
                        cashierInterface?.afterSetTotal()
                    }

                    override fun onTaxCheckedChanged(opsimakanKey: String) {
                        cashierInterface?.let {
                            it.getSale()?.let { sale ->
                                sale.TaxEnableList = ""
                                if (opsimakanKey.isNotEmpty()) {
                                    for (x in it.listTax) {
                                        // With a key given, each sale tax takes its enabled state
                                        // from the tax with the same TaxID in dictTaxByType for
                                        // that key, and taxes not listed there become disabled.
                                        x.IsEnabled = it.dictTaxByType[opsimakanKey]?.firstOrNull {
                                            x.TaxID == it.TaxID
                                        }?.IsEnabled == true
                                    }
                                }
                                // TaxEnableList is built as comma-prefixed id.device pairs and
                                // then loses its leading comma: enabled taxes 3.1 and 5.2 give
                                // 3.1,5.2, and no enabled tax leaves it empty.
                                for (x in it.listTax) {
                                    if (x.IsEnabled)
                                        sale.TaxEnableList += "," + x.RealTaxID + "." + x.DeviceNo
                                }
                                if (sale.TaxEnableList.isNotEmpty())
                                    sale.TaxEnableList = sale.TaxEnableList.substring(1)
                                it.pleaseCountTotal()
                                it.afterSetTotal()
                            }

                        }
                    }
                }, sale)
        // Shown on the activity's fragment manager, not childFragmentManager.
        dialog.show(activity?.supportFragmentManager!!, "EditTotalDialog")
    }

    /**
     * The when branches are tested in order and only the first match runs, so
     * ImagePicker.shouldHandle is only asked when the request code is neither 12 nor
     * requestPrintOrderAfterSave.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        editProfilePopup?.shouldHandle(requestCode, resultCode, data)
        when {
            // Request code 12 only resets the footer background to white.
            requestCode == 12 -> {
                rootView.findViewById<LinearLayout>(R.id.llFooter).setBackgroundColor(Color.WHITE)

            }
            // After the customer picker was opened with isSave, RESULT_OK saves when
            // printOrderWithClear is set and prints the order when printOrderWithoutClear is set;
            // both may run.
            requestCode == CashierPhoneFragment.requestPrintOrderAfterSave -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (printOrderWithClear) {
                        cashierInterface?.buttonSave()
                    }
                    if (printOrderWithoutClear) {
                        cashierInterface?.printOrder()
                    }
                }
                // Both flags are cleared whatever the result, so a later result cannot start an
                // old print request.
                printOrderWithoutClear = false
                printOrderWithClear = false
            }
            // Result of the ImagePicker camera that showCamera uses below API 29; only file names
            // ending in jpg, png or jpeg set the path and the file, other names show an alert.
            ImagePicker.shouldHandle(requestCode, resultCode, data) -> {
                val image = ImagePicker.getFirstImageOrNull(data);
                if (image.name.endsWith("jpg")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else if (image.name.endsWith("png")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else if (image.name.endsWith("jpeg")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else {
                    util.Alert(
                            context,

                            getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg)
                    )
                }

                if (context!=null)
                    setImage(imageString)

            }
            // Result of the system camera that showCamera starts with request code 303 on API 29
            // and later; the image at imageUri is copied into a new file under the app's external
            // pictures directory.
            requestCode == 303 && resultCode == Activity.RESULT_OK -> {

                context?.let { ctx ->
                    val imageUri = this@ReceiptPhoneFragment.imageUri
                    if (imageUri != null) {
                        val inputStream = ctx.getContentResolver().openInputStream(imageUri)
                        val ext = imageUri.path?.let { path ->
                            imageUri.path?.substring(
                                    path.lastIndexOf(
                                            "."
                                    )
                            )
                        }

                        // A random UUID file name keeps each capture from overwriting an earlier
                        // one, and an existing file with that name is deleted first.
                        imageString =
                                ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/" + UUID.randomUUID() + "." + ext
                        val myImageFile = File(imageString)
                        if (myImageFile.exists()) {
                            myImageFile.delete()
                        }
                        val photoFile = FileOutputStream(imageString)

                        var b: ByteArray = ByteArray(4096)

                        // Copies in 4096-byte blocks until read returns -1 at the end of the
                        // stream, then closes both streams.
                        while (true) {
                            val len = inputStream!!.read(b)

                            if (len != -1) {
                                photoFile.write(b, 0, len)
                            } else {
                                break;
                            }
                        }
                        photoFile.close()
                        inputStream?.close()

                        imageFilePhone = File(imageString)
                        setImage(imageString)

                        // The entry at imageUri is deleted once the copy has been written and set
                        // on the sale.
                        ctx.getContentResolver().delete(imageUri, null, null)
                    }
                }
            }
        }

    }

    /**
     * Shows the discount rows from the presenter, hiding the single final-discount row while a
     * list is shown; with no rows the list and the subtotal-before-discount row are hidden.
     */
    override fun setDiscounts(data: ArrayList<FinalDiscount>) {
        // Only discounts whose parsed value is above zero are kept; zero or negative values are
        // dropped.
        val discs = data.filter { util.FormattedStringToDouble(context, it.DiscountValue) > 0 } as ArrayList<FinalDiscount>
        when {
            discs.size > 0 -> {
                rootView.llFooterFinalDiscountSingle.visibility = View.GONE
                rootView.llSubBeforeDisc.gone()
                rootView.recyclerViewDiscount.visible()
                rootView.llSubBeforeDisc.visible()
                context?.let { it1 ->
                    cashierInterface?.getSale()?.let { sale ->
                        rootView.tvTotalBeforeDisc.text = sale.TotalBeforeDiscount.toRp(it1, false)
                    }
                }
                adapterDiscount.setDatas(discs)
            }
            else -> {
                rootView.recyclerViewDiscount.gone()
                rootView.llSubBeforeDisc.gone()
                adapterDiscount.setDatas(discs)
            }
        }
    }

    override fun refreshPromo(saleData: Sale) {
        // Forwards the sale to the presenter's RefreshGetPromo.
        receiptPresenter.RefreshGetPromo(saleData)
    }

    /**
     * Shows one final-discount row for a value typed in directly, with the subtotal before
     * discount; a value of exactly 0 hides the row, its clear button and the discount list.
     */
    fun setDiscount(s: String, value: Double) {
        // Any non-zero value, positive or negative, shows the row; the amount is shown as its
        // absolute value, so -5000 and 5000 display the same.
        if (value > 0 || value < 0) {
            rootView.llFooterFinalDiscountSingle.visible()
            rootView.llClearFinal.visible()
            rootView.llSubBeforeDisc.visible()
            rootView.recyclerViewDiscount.gone()
            // Input such as 10% goes into the label; a plain amount uses the generic label.
            val totalS = if (s.contains("%")) {
                getString(R.string.diskon_final_, s)
            } else {
                getString(R.string.diskon_final)
            }
            rootView.txtFinalDiscount.text = totalS
            context?.let {
                val valueS = abs(value).toRp(it, true)
                rootView.txtFinalDiscountValue.text = valueS

                rootView.llSubBeforeDisc.visible()
                cashierInterface?.getSale()?.let { sale ->
                    rootView.tvTotalBeforeDisc.text = sale.TotalBeforeDiscount.toRp(it, false)
                }
            }
        } else {
            rootView.txtFinalDiscountValue.text = ""
            rootView.llFooterFinalDiscountSingle.gone()
            rootView.llSubBeforeDisc.gone()
            rootView.recyclerViewDiscount.gone()
        }

    }

    // Merges taxes whose names match before "(" by summing their values
    private fun filteredTax(l: ArrayList<Tax>): ArrayList<Tax> {
        // Example: Service (10%) with value 1.000 and Service (5%) with value 500 share the prefix
        // Service before the bracket, so they come out as one row named Service (10%) with 1500
        // formatted by toRp.
        val res = ArrayList<Tax>()
        val temp = ArrayList<String>()
        // Works on copies holding only name, currency and value; a name that, lowercased and
        // without spaces, equals a fixed key is replaced by a fixed display label.
        val changedNameTax = ArrayList<Tax>().apply {
            l.forEach { tax->
                add(Tax().apply {
                    TaxName=if(tax.TaxName.lowercase().replace(" ","")=="biayaqris") "Biaya Jasa Aplikasi (Rp) " else tax.TaxName
                    TaxCurrency=tax.TaxCurrency
                    TaxValue=tax.TaxValue
                })
            }
        }
        for ((i, tax) in changedNameTax.withIndex()) {
            // The last entry is added only when no name in temp has the same prefix before the
            // bracket, ignoring case and spaces, so a last entry that was already merged is not
            // shown again.
            if (i == l.size - 1) {
                if (!temp.any { name ->
                        name.split("(")[0].replace(" ", "").equals(tax.TaxName.split("(")[0].replace(" ",""), ignoreCase = true)
                    }) {
                    res.add(tax)
                }
                continue
            }
            temp.apply {
                // temp holds the lowercased full names already emitted; an entry whose name or
                // prefix is already there is skipped.
                if (!contains(tax.TaxName.lowercase()) && !contains(tax.TaxName.lowercase().split("(")[0])) {
                    for (start in (i + 1) until l.size) {
                        if (tax.TaxName.split("(")[0].lowercase().replace(" ","") == changedNameTax[start].TaxName.split("(")[0].lowercase().replace(" ","")) {
                            // Entries whose name contains Total Sebelum Pajak are never summed;
                            // the entry is added alone and the scan stops.
                            if(tax.TaxName.contains("Total Sebelum Pajak")){
                                res.add(tax)
                                temp.add(tax.TaxName.lowercase())
                                break
                            }

                            // Dots are removed before toInt, so a value written as 1.000 reads as
                            // 1000.
                            var total = ""
                            (if (tax.TaxValue.split(".").size > 1) {
                                tax.TaxValue.split(".").forEach { part ->
                                    total += part
                                }
                            } else {
                                total += tax.TaxValue.split(".")[0]
                            })
                            var totalNext = ""
                            if (l[start].TaxValue.split(".").size > 1) {
                                l[start].TaxValue.split(".").forEach { part ->
                                    totalNext += part
                                }
                            } else {
                                totalNext += l[start].TaxValue.split(".")[0]
                            }
                            // The sum is formatted with toRp and stored under the first entry's
                            // name and currency.
                            total = (total.toInt() + totalNext.toInt()).toDouble().toRp(requireContext(), false)
                            res.add(Tax().apply {
                                TaxName = tax.TaxName
                                TaxValue = total
                                TaxCurrency = tax.TaxCurrency
                            })
                            temp.add(tax.TaxName.lowercase())
                            break
                        }
                        // When the scan reaches the last index without a match, the entry is added
                        // alone.
                        if (start == l.size - 1) {
                            res.add(tax)
                            temp.add(tax.TaxName.lowercase())
                        }
                    }
                }
            }
        }
        return res
    }

    /**
     * Stores the exclusive taxes, shows them merged, and updates the dividers and remaining-amount
     * separator.
     */
    override fun setTaxs(l: ArrayList<Tax>) {
        exTax = l
        adapterTax.setDatas(filteredTax(l))
        when {
            // The list is hidden only when the unmerged list passed in is empty.
            l.size > 0 -> rootView.recyclerViewTax.visible()
            else -> rootView.recyclerViewTax.gone()
        }
        // With no taxes of either kind, no customer deposit, no usable deposit and no cash down
        // payment, view336 is made invisible, keeping its space, and vTipePenjualan shows;
        // otherwise vTipePenjualan is removed and view336 shows. setIncludeTaxs and setTotal
        // repeat this rule.
        cashierInterface?.getSale()?.let { sale ->
            if (exTax.size == 0
                && inTax.size == 0
                && sale.customerDeposit == 0.0
                && sale.totalUseableCustomerDeposit == 0.0
                && sale.CashDownPayment == 0.0
            ) {
                rootView.view336.invisible()
                rootView.vTipePenjualan.visible()
            } else {
                rootView.vTipePenjualan.gone()
                rootView.view336.visible()
            }
            // The remaining-amount separator needs exclusive taxes together with included taxes, a
            // deposit or a cash down payment.
            rootView.viewKurangBayar.visibleIf(
                exTax.size > 0 && (inTax.size > 0
                        || sale.customerDeposit != 0.0
                        || sale.totalUseableCustomerDeposit != 0.0
                        || sale.CashDownPayment != 0.0)
            )
            rootView.view16.visibleIf(
                exTax.size > 0 || inTax.size > 0
                        || (sale.customerDeposit != 0.0)
                        || (sale.totalUseableCustomerDeposit != 0.0)
                        || (sale.CashDownPayment != 0.0)
            )

        }

    }

    /**
     * Same as setTaxs for the included taxes, using the same visibility rules.
     */
    override fun setIncludeTaxs(l: ArrayList<Tax>) {
        inTax = l
        adapterIncludeTax.setDatas(filteredTax(l))
        if (l.size > 0) {
            rootView.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax).visible()
        } else {
            rootView.findViewById<RecyclerView>(R.id.recyclerViewIncludeTax).gone()
        }
        // getSale() is read with a plain let, and the null check returns from setIncludeTaxs
        // itself.
        cashierInterface?.getSale().let { sale ->
            if (sale == null) return
            if (exTax.size != 0 || inTax.size != 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0) {
                rootView.findViewById<View>(R.id.vTipePenjualan).gone()
                rootView.findViewById<View>(R.id.view336).visible()
            } else {
                rootView.findViewById<View>(R.id.view336).invisible()
                rootView.findViewById<View>(R.id.vTipePenjualan).visible()
            }

            (exTax.size > 0 && (inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0)).let { visible ->
                rootView.findViewById<View>(R.id.viewKurangBayar).visibleIf(visible)
            }

            (exTax.size > 0 || inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0).let { visible ->
                rootView.findViewById<View>(R.id.view16).visibleIf(visible)
            }
        }
    }

    override fun setListTax(listTax: ArrayList<MasterTax>) {
        // Passes the tax master list on to the cashier.
        cashierInterface?.setListTax(
            listTax
        )
    }

    /**
     * The waitress button is hidden for an option with TipeOpsiMakan 3 and OjekOnline set; every
     * other case shows it only when the waitress module is enabled.
     */
    private fun refreshVisibilityTableAndCustomer(opsiMakan: MasterOpsiMakan) {
        when {
            opsiMakan.TipeOpsiMakan == 3 && opsiMakan.OjekOnline -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .gone()
            }

            opsiMakan.TipeOpsiMakan == 2 -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }

            currentOpsiMakan == "" -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }

            else -> {
                rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone)
                    .visibleIf(goposOptions.WaitressModule)
            }
        }
    }

    /**
     * Receives the eating options; with withPerformClick and at least one option, the first is
     * selected in the cashier and set as its first sell type.
     */
    override fun setOpsiMetodes(
        labels: ArrayList<String>,
        masterOpsiMakans: ArrayList<MasterOpsiMakan>,
        withPerformClick: Boolean
    ) {
        if (masterOpsiMakans.size > 0 && withPerformClick) {
            cashierInterface?.setOpsiMakan(
                masterOpsiMakans[0], false
            )
            cashierInterface?.setSellTypeFirst(
                masterOpsiMakans[0]
            )
        }

        listOpsiMakans = masterOpsiMakans
        // A new transaction in history mode also gets its cash, bank and charge texts reset.
        if (isHistoryFragment && cashierInterface?.getSale()?.TransactionID == 0) {
            refreshText()
        }
    }

    /**
     * Clears the eating option from the sale and the cashier's selection.
     */
    override fun setOpsiNullMetodes() {
        currentOpsiMakan = ""
        cashierInterface?.getSale()?.apply {
            this.DineInOrTakeAway = 0
            this.OpsiMakanID = 0
            // TipeOpsiMakan 0 is written into the old option object before the sale drops it, so
            // any other holder of that object sees 0.
            this.opsiMakan?.TipeOpsiMakan = 0
            this.opsiMakan = null
        }
        cashierInterface?.clearOpsiMakanSelected()
    }

    /**
     * After options are saved the profile is drawn again and the edit popup closed.
     */
    override fun successSaveOptions() {
        setProfile()
        editProfilePopup?.dismiss()
    }

    /**
     * Refreshes promos and points the adapter at the sale's Details_Item list; the adapter keeps
     * that list reference, so later edits through adapterReceipt.datas change the same list
     * object.
     */
    fun setItems() {
        cashierInterface?.getSale()?.let {
            receiptPresenter.RefreshGetPromo(it)
            adapterReceipt.datas = it.Details_Item
            adapterReceipt.notifyDataSetChanged()
        }
    }

    /**
     * Sets the note on the row found by SaleItemDetail equality with a detail newly built from the
     * master item.
     */
    fun editNoteItem(item: MasterItem, note: String) {
        val saleItemDetail = SaleItemDetail(item, context)

        val index = adapterReceipt.datas?.indexOf(saleItemDetail)

        adapterReceipt.datas?.get(index!!)?.Note = note
    }

    /**
     * Takes one unit of the master item off the receipt and returns the changed row's index.
     */
    fun deleteItem(
        item: MasterItem,
        saleData: Sale,
        currentTransaction: Int,
        withNotifyChanged: Boolean,
        withCountTotal: Boolean
    ): Int {
        var indexRefresh = 0
        // Only MODE_PENJUALAN changes anything; other modes return 0.
        if (currentTransaction == Contants.MODE_PENJUALAN) {
            // With no lines in the sale, an equal detail is removed from the adapter list, promos
            // are refreshed and 0 is returned.
            if (saleData.Details_Item.size == 0) {
                val saleItemDetail = SaleItemDetail(item, context)
                adapterReceipt.datas?.remove(saleItemDetail)
                receiptPresenter.RefreshGetPromo(saleData)
                adapterReceipt.notifyDataSetChanged()

                if (withCountTotal) {
                    cashierInterface?.pleaseCountTotal()
                }
            } else {
                var found = false
                var hasHeader = false
                if (adapterReceipt.datas != null) {
                    // Stays -1 when no matching row is found
                    indexRefresh = -1
                    // Scans from the end, so the most recent matching row of the current round
                    // loses the unit; hasHeader records whether a header of this round lies later
                    // in the list.
                    for (i in adapterReceipt.datas!!.size - 1 downTo 0) {
                        val d = adapterReceipt.datas!![i]
                        if (d.RepeatOrderNumber == saleData.RepeatOrderNumber && d.IsGroupHeader) hasHeader =
                            true

                        // A row with an empty item name marks the item as found and removes a
                        // detail equal to one built for this item in the current round; the scan
                        // then carries on.
                        if (d.Item.ItemName == "") {
                            found = true
                            val sid = SaleItemDetail(item, context)
                            sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                            if (!hasHeader) sid.IsGroupHeader = true
                            adapterReceipt.datas?.remove(sid)
                        } else if (d.Item.ItemID == item.ItemID && d.RepeatOrderNumber == saleData.RepeatOrderNumber && d.Quantity > 0) {
                            // For packages with ingredients, rows whose ingredient amounts differ
                            // from the master item are skipped.
                            if (d.Item.IsProduct && d.Item.IsProductHasIngredients && item.IsProduct && item.IsProductHasIngredients) {
                                val isIngredientsDifferent = isIngredientsDifferent(item, d)
                                if (isIngredientsDifferent) {
                                    continue
                                }
                            }

                            indexRefresh = i
                            found = true
                            // The unit is taken off and product usage scaled to the new quantity:
                            // qtyUsed 6 over 3 units becomes 6 ÷ 3 × 2 = 4. A row can reach
                            // quantity 0 here and stays in the list; removeEmptyQuantity takes
                            // such rows out.
                            d.Quantity = d.Quantity - 1
                            for (detailProduct in d.Details_Product) {
                                detailProduct.qtyUsed = util.MultiplyRoundTo4Decimal(
                                    d.Quantity,
                                    detailProduct.qtyUsed / (d.Quantity + 1)
                                ).toDouble()
                            }
                            // SubTotal is rebuilt from quantity and price, and the row's discount
                            // applied again, parsed in US number format.
                            d.SubTotal = util.MultiplyRoundTo4Decimal(
                                d.Quantity,
                                d.UnitPrice
                            ).toDouble()
                            if (d.Discount.isNotEmpty()) {
                                if (adapterReceipt.datas?.get(i)?.Discount!!.contains("%")) {
                                    val disc = util.FormattedStringToDoubleUS(
                                        context,
                                        adapterReceipt.datas?.get(i)?.Discount!!.replace("%", "")
                                    )
                                    d.SubTotal -= (d.SubTotal * disc / 100)
                                } else {
                                    val disc = util.FormattedStringToDoubleUS(
                                        context,
                                        adapterReceipt.datas?.get(i)?.Discount
                                    )
                                    if (d.SubTotal >= 0) {
                                        d.SubTotal -= disc
                                    } else {
                                        d.SubTotal += disc
                                    }
                                }
                            }

                            // Each ingredient present in the master item loses one unit's QtyNeed:
                            // QtyUsed 30 with QtyNeed 10 becomes 20. Only the first master entry
                            // per id and device number is used.
                            if (item.IsProduct && item.IsProductHasIngredients) {
                                val listIngredientsOld =
                                    HashMap<String, MasterItemDetailIngredients>()
                                for (masterIngredients in item.Details_Ingredients) {
                                    val masterKey =
                                        "${masterIngredients.IngredientsID}.${masterIngredients.IngredientsDeviceNo}"
                                    if (!listIngredientsOld.containsKey(masterKey)) {
                                        listIngredientsOld[masterKey] = masterIngredients
                                    }
                                }


                                for (detailIngredients in d.Details_Ingredients) {
                                    val key =
                                        "${detailIngredients.IngredientsID}.${detailIngredients.IngredientsDeviceNo}"
                                    if (listIngredientsOld.containsKey(key)) {
                                        detailIngredients.QtyUsed =
                                            detailIngredients.QtyUsed - (listIngredientsOld[key]?.QtyNeed ?: 0.0)
                                        FirebaseCrashlytics.getInstance()
                                            .recordException(
                                                Exception(
                                                    "${detailIngredients.IngredientsName} ${detailIngredients.IngredientsID}.${detailIngredients.IngredientsDeviceNo}: ${detailIngredients.QtyUsed}"
                                                )
                                            )
                                    }
                                }
                            }
                            adapterReceipt.datas!![i] = d
                            break
                        }
                    }
                }

                // Nothing matched: skipCetakPesanan is cleared and a detail equal to a new one for
                // this item is removed from the list.
                if (!found) {
                    saleData.skipCetakPesanan = false
                    val saleItemDetail = SaleItemDetail(item, context)
                    saleItemDetail.RepeatOrderNumber = saleData.RepeatOrderNumber
                    if (!hasHeader) saleItemDetail.IsGroupHeader = true
                    adapterReceipt.datas?.remove(saleItemDetail)
                }
                // The first named row of each repeat order becomes its group header
                val findHeader = HashMap<Any, Any>()
                // Example: rows in rounds 1, 1, 2 and 0 become header, not header, header, not
                // header; rows without a name and round-0 rows are never headers.
                adapterReceipt.datas?.let {
                    for (i in 0 until it.size) {
                        val d = it[i]
                        if (d.ItemName.isNotEmpty()) {
                            if (d.RepeatOrderNumber > 0) {
                                if (!findHeader.containsKey(d.RepeatOrderNumber)) {
                                    d.IsGroupHeader = true
                                    findHeader[d.RepeatOrderNumber] = d.DetailID
                                } else {
                                    d.IsGroupHeader = false
                                }
                            } else {
                                d.IsGroupHeader = false
                            }
                        } else {
                            d.IsGroupHeader = false
                        }
                    }
                }

                receiptPresenter.RefreshGetPromo(saleData)
                adapterReceipt.notifyDataSetChanged()

                if (withCountTotal) {
                    cashierInterface?.pleaseCountDeleteTotal()
                }
            }
        }

        if (withNotifyChanged) {
            adapterReceiptNotifyItemChanged(indexRefresh)
        }
        // indexRefresh is -1 when no row matched and 0 on the empty-sale path.
        return indexRefresh
    }

    /**
     * Removes at most one row: the last one whose quantity is 0.
     */
    fun removeEmptyQuantity(){
        var posNotQty0 = -1
        adapterReceipt.datas?.forEachIndexed { index, saleItemDetail ->
            if (saleItemDetail.Quantity == 0.0){
                posNotQty0 = index
            }
        }

        if (posNotQty0 != -1){
            adapterReceipt.datas?.removeAt(posNotQty0)
        }
    }

    /**
     * Adds one unit of the master item to the receipt and returns the index of the changed or
     * inserted row.
     */
    fun addItem(
        item: MasterItem,
        saleData: Sale,
        currentTransaction: Int,
        withNotifyChanged: Boolean,
        withCountTotal: Boolean
    ): Int {
        var posNotifyItem = 0
        Log.e("ReceiptFragment","Will Add Item")
        val listPromo = HashMap<Any, MasterPromo>()
        receiptPresenter._listPromo.forEach {
            listPromo[it.PromoID] = it
        }

        if(currentTransaction == Contants.MODE_PENJUALAN){
            // The first item of an empty sale is blocked by the billing checks before anything is
            // added.
            if(saleData.Details_Item.isEmpty()) {
                val goposOptions = GoposOptions().getOptions(requireContext())
                // Per-transaction billing with a top-up balance below ServiceFee shows an error;
                // subscription billing shows the expired dialog when the host is not MainActivity
                // or reports zero or fewer active days.
                if(goposOptions.TopUpBalance < goposOptions.ServiceFee && goposOptions.BillingType==GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
                    setError(getString(R.string.saldo_top_up_anda_habis_silakan_topup_via_nutacloud_atau_hubungi_cs_support_nutapos_com))
                } else if((activity as? MainActivity)?.cekMasaAktif()?: 0 <= 0 && goposOptions.BillingType==GoposOptions.BILLING_TYPE_SUBSCRIPTION){
                    (activity as? MainActivity)?.nutaposExpiredDialog()
                } else {
                    // The first item stamps CreatedDate and CreatedTime on the sale before its
                    // line is added.
                    saleData.CreatedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
                    saleData.CreatedTime=util.GetTanggalJamNow().Jam
                    val sid: SaleItemDetail=SaleItemDetail(item, context)

                    adapterReceipt.datas?.add(sid)
                    receiptPresenter.RefreshGetPromo(saleData)
                    adapterReceipt.notifyDataSetChanged()

                    if (withCountTotal) cashierInterface?.pleaseCountTotal()
                }
            }else{
                var posIsi = -1
                var isAdaRepeatOrderInList = false
                val datas = adapterReceipt.datas
                if (datas != null) {
                    // Scans forward; isAdaRepeatOrderInList records whether a header of the
                    // current round has already been passed.
                    while (posNotifyItem < datas.size) {
                        val existingDetail = datas[posNotifyItem]
                        if (existingDetail.RepeatOrderNumber == saleData.RepeatOrderNumber && existingDetail.IsGroupHeader) {
                            isAdaRepeatOrderInList = true
                        }

                        // The first row without an item name is where the new row goes, inserted
                        // before it, and it becomes a header when no header of this round came
                        // earlier.
                        if (existingDetail.Item.ItemName == ""){//jika item kosong maka akan menjadi pos item search ketemu
                            posIsi = posNotifyItem
                            val sid: SaleItemDetail=SaleItemDetail(item, context)
                            sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                            if (!isAdaRepeatOrderInList) sid.IsGroupHeader = true
                            adapterReceipt.datas?.add(posNotifyItem, sid)
                            break


                        }else if(existingDetail.Item.ItemID == item.ItemID
                                && existingDetail.UnitPrice == item.SellPrice
                                && existingDetail.RepeatOrderNumber == saleData.RepeatOrderNumber
                                && existingDetail.Quantity > 0
                                && existingDetail.Details_Modifier.isEmpty()//jika mempunyai modifier akan ditambahkan ke item baru
                                && existingDetail.VarianID == 0// jika mempunyai variant akan ditambahkan ke item baru
                                && existingDetail.Note.isEmpty()// jika mempunyai Catatan/note akan ditambahkan ke item baru
                                && ((existingDetail.Discount.isEmpty() || existingDetail.Discount == "0" || existingDetail.Discount == "0%") || existingDetail.PromoID != 0)  //jika mempunyai Diskon | // jika mempunyai Item Promo 0%
                        )
                        {
                            //jika item paket memiliki Ingredients yang berbeda maka akan ditambahkan item baru
                            if (existingDetail.Item.IsProduct && existingDetail.Item.IsProductHasIngredients && item.IsProduct && item.IsProductHasIngredients) {
                                // Packages whose ingredient amounts differ from the master item
                                // get their own row.
                                if (isIngredientsDifferent(item, existingDetail)) {
                                    posNotifyItem++
                                    continue
                                }
                            }

                            // A mergeable row gains one unit and its products scale up: qtyUsed 4
                            // over 2 units becomes 4 ÷ 2 × 3 = 6.
                            existingDetail.Quantity += 1
                            existingDetail.Details_Product.forEach { product ->

                                product.qtyUsed = util.MultiplyRoundTo4Decimal(existingDetail.Quantity,product.qtyUsed.div((existingDetail.Quantity-1)))

                            }
                            // SubTotal is rebuilt and the discount applied again: 3 × 10000 with
                            // 10% gives 27000.
                            existingDetail.SubTotal = util.MultiplyRoundTo4Decimal(existingDetail.Quantity,existingDetail.UnitPrice)

                            if (existingDetail.Discount.isNotEmpty()){
                                val strdiscount = datas[posNotifyItem].Discount
                                if (strdiscount.contains("%")){
                                    val total =  util.FormattedStringToDoubleUS(context, strdiscount.replace("%", ""))
                                    existingDetail.SubTotal -= (total * existingDetail.SubTotal / 100)
                                }else{
                                    val discFormatStringToDouble =  util.FormattedStringToDoubleUS(context, strdiscount)
                                    if(existingDetail.SubTotal >= 0){
                                        existingDetail.SubTotal -= discFormatStringToDouble
                                    }else{
                                        existingDetail.SubTotal += discFormatStringToDouble
                                    }
                                }
                            }

                            // Each ingredient present in the master item gains one unit's QtyNeed:
                            // QtyUsed 20 with QtyNeed 10 becomes 30.
                            if (item.IsProduct && item.IsProductHasIngredients){
                                val ingredientsClon = HashMap<String, MasterItemDetailIngredients>()
                                item.Details_Ingredients.forEach {
                                    //Cek ingredients by keys
                                    val key = "${it.IngredientsID}.${it.IngredientsDeviceNo}"
                                    if (!ingredientsClon.containsKey(key)){
                                        ingredientsClon[key] = it
                                    }
                                }

                                existingDetail.Details_Ingredients.forEach {
                                    val key = "${it.IngredientsID}.${it.IngredientsDeviceNo}"
                                    if (ingredientsClon.containsKey(key)){
                                        it.QtyUsed += ingredientsClon[key]?.QtyNeed?:0.0
                                        FirebaseCrashlytics.getInstance().recordException(Exception("${it.IngredientsName} ${it.IngredientsID}.${it.IngredientsDeviceNo}: ${it.QtyUsed}"))
                                    }
                                }
                            }



                            datas[posNotifyItem] = existingDetail
                            posIsi = posNotifyItem
                            break
                        }

                        posNotifyItem++
                    }
                }

                // No row matched and no blank row was met: the new row is added with
                // skipCetakPesanan cleared.
                if (posIsi==-1) {
                    saleData.skipCetakPesanan = false
                    val sid: SaleItemDetail=SaleItemDetail(item, context)
                    sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                    if (!isAdaRepeatOrderInList) {
                        sid.IsGroupHeader = true
                    }
                    // After a full scan posNotifyItem equals the list size, so the new row goes at
                    // the end.
                    adapterReceipt.datas?.add(posNotifyItem, sid)
                }

                // Marks the first named row of each round above 0 as header again, the same rule
                // as in deleteItem.
                val listgrup = HashMap<Any, Any>()
                adapterReceipt.datas?.forEachIndexed { posIndex, it ->
                    if(it.ItemName.isNotEmpty()){
                        //Grup all header
                        if (it.RepeatOrderNumber > 0){
                            if (!listgrup.containsKey(it.RepeatOrderNumber)){
                                it.IsGroupHeader = true
                                listgrup[it.RepeatOrderNumber] = it.DetailID as Any
                            }else{
                                it.IsGroupHeader = false
                            }
                        }else{
                            it.IsGroupHeader = false
                        }
                    }else{
                        it.IsGroupHeader = false
                    }
                }

                receiptPresenter.RefreshGetPromo(saleData)

                adapterReceipt.notifyDataSetChanged()
                if (withCountTotal) {
                    Log.d("logd", "withCountTotal: ")
                    cashierInterface?.pleaseCountTotal()
                }

            }

        }

        // Returns the merged or inserted row index; the empty-sale path and other modes return 0.
        if (withNotifyChanged) adapterReceiptNotifyItemChanged(posNotifyItem)
        return posNotifyItem
    }

    /**
     * Offers a variant choice for a promo's free item and adds each chosen line as a free line.
     */
    override fun pleaseChooseVariantAdaPromo(
        saleData: Sale,
        itemGratis: MasterItem,
        pleaseRemoveItemGratis: ArrayList<SaleItemDetail>,
        maxQty: Double,
        namaPromo: String,
        promoID: Int
    ) {
        val dialog = ChooseVariantDialogOld
            .newInstance(
                itemGratis, object : ChooseVariantDialog.InterfaceDialog{
                    override fun onSave() {
                        super.onSave()
                    }

                    // Each chosen line is marked with the promo id, a 100% discount, a note Promo
                    // followed by the promo name, and zero subtotals before being added.
                    override fun setData(sid: ArrayList<SaleItemDetail>) {
                        displayedVariantItems.clear()
                        sid.forEach {
                            it.FreePromoID = promoID
                            it.Discount = "100%"
                            it.Note = "Promo $namaPromo"
                            it.SubTotal = 0.0
                            it.SubTotalAfterFinalDiscount = 0.0
                            // addItem skips RefreshGetPromo for lines whose Discount is exactly
                            // 100%, so promos are refreshed once through refreshPromo after the
                            // loop.
                            addItem(saleData,it,true,Contants.MODE_PENJUALAN)
                        }
                        adapterReceipt.notifyDataSetChanged()
                        cashierInterface?.refreshPromo()
                    }

                    override fun onDismissDialog() {
                        displayedVariantItems.clear()
                        cashierInterface?.refreshPromo()
                    }

                }, pleaseRemoveItemGratis, maxQty, namaPromo, promoID)

        // Looks for a dialog already shown for this promo id and this free item.
        var sudahDitampilkan = false
        displayedVariantItems.forEach {
            if (it.promoID == promoID && it.itemGratis == itemGratis){
                sudahDitampilkan = true
            }
        }

        // Only a positive promo id and a free item with more than one variant open the dialog, and
        // the pair is remembered as soon as it is shown.
        if (!sudahDitampilkan && promoID >0){
            if (itemGratis.Details_Varian.size > 1) {
                dialog.show(childFragmentManager, "ChooseVariantDialog");
                displayedVariantItems.add(displayedVariantItem(itemGratis, promoID))
            }
        }

    }

    /**
     * Tells whether an ordered line's ingredient amounts differ from the master item's recipe for
     * the line's quantity, after calling RefreshIngredients on the item; ingredients listed twice
     * in the recipe have their QtyNeed summed.
     */
    private fun isIngredientsDifferent(itemIn: MasterItem, appDetail: SaleItemDetail): Boolean {
        var check: Boolean = false

        val dic = HashMap<String, MasterItemDetailIngredients>()

        itemIn.RefreshIngredients(context)

        // Sum the needed quantity of ingredients that appear more than once in the master item
        for(ingredient in itemIn.Details_Ingredients){
            val idBahan = "${ingredient.IngredientsID}.${ingredient.IngredientsDeviceNo}"
            if (!dic.containsKey(idBahan)){
                dic[idBahan] = ingredient
            }
            else{
                dic[idBahan]?.QtyNeed = dic[idBahan]?.QtyNeed?.plus(ingredient.QtyNeed)!!
            }
        }

        for (ingredient in appDetail.Details_Ingredients){
            val idBahan = "${ingredient.IngredientsID}.${ingredient.IngredientsDeviceNo}"
            // Items with Unit #paket# never count as different. Amounts are compared after
            // rounding to whole numbers: QtyNeed 10 at Quantity 2 expects 20, so QtyUsed 20.4
            // matches and 25 does not.
            if (dic.containsKey(idBahan) && itemIn.Unit.lowercase() != "#paket#"){
                val qtyMaster = (dic[idBahan]?.QtyNeed?.times(appDetail.Quantity))?.roundToLong()
                val qtyDipesan = ingredient.QtyUsed.roundToLong()
                if (qtyMaster != qtyDipesan){
                    check = true
                }
            }
        }
        return check
    }

    /**
     * Adds a prepared line, such as a free promo line, to the sale's list: it merges into an equal
     * line of the current round or is inserted, then headers and promos are refreshed.
     */
    override fun addItem(
        saleData: Sale,
        item: SaleItemDetail,
        cektambahanke: Boolean,
        mode: Int
    ) {

        val dicPromo : HashMap<Int, MasterPromo> = HashMap<Int,MasterPromo>()

        // Positive lines get ingredient usage QtyNeed × Quantity: QtyNeed 10 at Quantity 3 gives
        // 30.
        if (item.Quantity > 0.00){
            for (bahan in item.Details_Ingredients){
                bahan.QtyUsed = (bahan.QtyNeed * item.Quantity)
            }
        }
        else{
            // Zero or negative lines make each ingredient's usage negative and fully cancel it.
            for (bahan in item.Details_Ingredients){
                var tempDetailItem: SaleItemDetail? = saleData.Details_Item.firstOrNull { it.RealDetailID == item.DetailIdCanceled }
                var tempDetailBahan : List<SaleItemDetailIngredients>? = tempDetailItem?.Details_Ingredients?.filter {
                    it.DetailID == item.DetailIdCanceled
                }

                bahan.QtyUsed = -abs(bahan.QtyUsed)
                bahan.QtyUsedCancel = bahan.QtyUsed
                // The line this one cancels, found by RealDetailID, gets its ingredients'
                // QtyUsedCancel as QtyUsed ÷ Quantity × QtyCanceled.
                if (tempDetailBahan != null){
                    tempDetailBahan.forEach {
                        it.QtyUsedCancel = util.MultiplyRoundTo4Decimal((it.QtyUsed / tempDetailItem!!.Quantity),(tempDetailItem?.QtyCanceled)!!)
                    }
                }
            }
        }
        for (promo in receiptPresenter._listPromo) {
            dicPromo.set(promo.PromoID, promo)
        }

        when (mode){
            (Contants.MODE_PENJUALAN) -> {
                // findSameRon records whether a header of the current round has been passed.
                var adadiReceipt = false
                var findSameRon =  false
                for(i in 0..saleData.Details_Item.size-1){
                    val detailReceiptItem = saleData.Details_Item[i]
                    if (saleData.RepeatOrderNumber == detailReceiptItem.RepeatOrderNumber && detailReceiptItem.IsGroupHeader){
                        findSameRon = true
                    }
                    // The first row without an item name takes the new line before it, into the
                    // adapter's list; with cektambahanke the line gets the current round.
                    if (saleData.Details_Item[i].Item.ItemName == ""){
                        if (cektambahanke){
                            item.RepeatOrderNumber = saleData.RepeatOrderNumber
                            if (findSameRon == false)
                                item.IsGroupHeader = true
                        }
                        adapterReceipt.datas?.add(i,item)
                        adadiReceipt = true
                        break
                    }
                    else{
                        // A row merges only with the same item and device, same price, current
                        // round, same sign of quantity, no modifiers, and either no variant or the
                        // same variant name.
                        if (saleData.Details_Item[i].Item.RealItemID == item.ItemID &&
                            saleData.Details_Item[i].Item.DeviceNo == item.ItemDeviceNo &&
                            saleData.Details_Item[i].UnitPrice == item.UnitPrice &&
                            saleData.Details_Item[i].RepeatOrderNumber == saleData.RepeatOrderNumber &&
                            (saleData.Details_Item[i].Quantity > 0.00) == (item.Quantity > 0.00) &&
                            saleData.Details_Item[i].Details_Modifier.size == 0 &&
                            (saleData.Details_Item[i].VarianID == 0 || saleData.Details_Item[i].VarianName == item.VarianName)
                        ){
                            // Rows with a note never merge.
                            if(saleData.Details_Item[i].Note.isNotEmpty()){
                                continue
                            }

                            // Discounts are compatible when both lines have no discount ("", 0 or
                            // 0%) or the same discount string.
                            val discount = saleData.Details_Item[i]?.Discount?.isEmpty()!! ||
                                    saleData.Details_Item[i]?.Discount == "0" ||
                                    saleData.Details_Item[i].Discount == "0%"
                            val discount1 = item?.Discount?.isEmpty()!! ||
                                    item?.Discount == "0" ||
                                    item.Discount == "0%"

                            if (discount && discount1 || saleData.Details_Item[i].Discount == item.Discount){
                                // Merging adds quantity and QtyCanceler and takes over the
                                // cancelled-line link from the incoming line.
                                saleData.Details_Item[i].Quantity += item.Quantity
                                saleData.Details_Item[i].QtyCanceler += item.QtyCanceler
                                saleData.Details_Item[i].DetailIdCanceled = item.DetailIdCanceled
                                saleData.Details_Item[i].DetailDeviceNoCanceled = item.DetailDeviceNoCanceled
                                saleData.Details_Item[i].SubTotal = util.MultiplyRoundTo4Decimal( saleData.Details_Item[i].Quantity, saleData.Details_Item[i].UnitPrice)

                                var ingredients = saleData.Details_Item[i].Details_Ingredients //Disinikan proses penjumlahan qty ingredients karena jika kondisi sebelumnya ada item yang di jumlah, qty ingredients pada item di masukkan ke item yang sudah ada di dalam list.
                                // Ingredients are paired by position, so the incoming line must
                                // list the same ingredients in the same order and at least as many
                                // as the existing row.
                                ingredients.forEachIndexed { index, ingre ->
                                    ingre.QtyUsed += item.Details_Ingredients[index].QtyUsed
                                    ingre.QtyUsedCancel += item.Details_Ingredients[index].QtyUsedCancel
                                }

                                // The row's discount is applied again to the rebuilt SubTotal, in
                                // the same way as in the other add paths.
                                if (saleData.Details_Item[i].Discount.length > 0){
                                    val discount = saleData.Details_Item[i].Discount
                                    try {
                                        if (discount.contains("%")){
                                            var persen = util.FormattedStringToDoubleUS(
                                                context,
                                                discount.replace("%","")
                                            );

                                            saleData.Details_Item[i].SubTotal = (saleData.Details_Item[i].SubTotal)- ((saleData.Details_Item[i].SubTotal*persen)/100)
                                        }
                                        else{
                                            var potongan = util.FormattedStringToDoubleUS(
                                                context,
                                                discount
                                            );
                                            var subtotal = saleData.Details_Item[i].SubTotal
                                            if (subtotal >= 0.00){
                                                saleData.Details_Item[i].SubTotal = (subtotal)-(potongan)
                                            }
                                            else{
                                                saleData.Details_Item[i].SubTotal = (subtotal)+(potongan)
                                            }
                                        }
                                    }
                                    catch (e : Exception){
                                        e.printStackTrace()
                                    }

                                }
                                adadiReceipt = true
                                break
                            }
                        }
                    }
                }
                // No merge and no blank row: the line is appended to the sale's list.
                if (!adadiReceipt){

                    if (cektambahanke) {
                        item.RepeatOrderNumber = saleData.RepeatOrderNumber

                        // IsGroupHeader set here is replaced by the header pass below.
                        if (findSameRon == true)
                            item.IsGroupHeader = true

                        saleData.skipCetakPesanan = false
                    }
                    saleData.Details_Item.add(item)
                }

                // Marks the first named line of each round above 0 in the sale's list as header,
                // clearing all others.
                var dicGroupHeader = HashMap<Int, SaleItemDetail>()
                for (z in 0..saleData.Details_Item.size-1){
                    val detailxxx = saleData.Details_Item[z]
                    if (detailxxx.ItemName.isNotEmpty() && detailxxx.RepeatOrderNumber > 0){
                        if (!dicGroupHeader.containsKey(detailxxx.RepeatOrderNumber)){
                            detailxxx.IsGroupHeader = true
                            dicGroupHeader.put(detailxxx.RepeatOrderNumber, detailxxx)
                        }
                        else{
                            detailxxx.IsGroupHeader = false
                        }
                    }
                    else{
                        detailxxx.IsGroupHeader = false
                    }
                }

                // Free promo lines, marked by Discount 100%, skip the promo refresh and redraw;
                // their caller does both after its loop.
                if (!item.Discount.equals("100%")){
                    receiptPresenter.RefreshGetPromo(saleData)
                    adapterReceipt.notifyDataSetChanged()
                }
            }
        }

    }

    fun adapterReceiptNotifyItemChanged(pos: Int) {
        adapterReceipt.notifyItemChanged(pos)
    }

    fun addItem(saleItemDetail: SaleItemDetail) {
        // Appends at the end; itemCount is the current list size.
        val sterg = adapterReceipt.itemCount
        adapterReceipt.datas?.add(sterg,saleItemDetail)
    }

    fun updateItem(saleItemDetail: SaleItemDetail, position:Int){
        // Replaces the row at the position; nothing is redrawn until a notify call.
        adapterReceipt.datas?.let { it.set(position,saleItemDetail) }
    }

    fun refreshAdapter() {
        adapterReceipt.notifyDataSetChanged()
    }

    /**
     * Draws the totals footer from the cashier's sale: total with rounding, the remaining amount
     * on the pay button, option and reservation rows, down-payment, rounding and deposit rows, and
     * the dividers.
     */
    fun setTotal(total: Double) {
        val activity = context ?: return
        val sale = cashierInterface?.getSale() ?: return

        // Reservation time keeps hours and minutes only: 10:30:00 becomes 10:30.
        val saleTemp = if(sale.SaleDate != "") {
            val time = sale.SaleTime.split(":")
            "${time[0]}:${time[1]}"
        } else ""
        Log.d(TAG, "cash dp ${sale.CashDownPayment}, bank Dp : ${sale.BankDownPayment}, paymentDp : ")
        // The total shown adds Rounding to the value passed in.
        rootView.findViewById<TextView>(R.id.tvTotal).text = getString(R.string.harga, (total + sale.Rounding).toRp(activity, false))
        // remaining amount after down payments and usable customer deposit
        val sisa = sale.Total + sale.Rounding - sale.CashDownPayment - sale.BankDownPayment -  sale.totalUseableCustomerDeposit

        // Example: Total 100000, Rounding 0, cash down payment 30000 and usable deposit 20000
        // leave 50000 on the pay button; a negative remainder shows Rp 0.
        rootView.findViewById<Button>(R.id.btnBayar).text = if (sisa >= 0) util.formatDecimalToPriceWithRp(activity, sisa) else "Rp 0"

        // A sale without an option name shows a dash.
        if (sale.NamaOpsiMakan != "") rootView.findViewById<TextView>(R.id.tvTipePenjualan).text =
            sale.NamaOpsiMakan
        else {
            rootView.findViewById<TextView>(R.id.tvTipePenjualan).text = "-"
        }

        if (sale.SaleDate != "") {
            // DineInOrTakeAway 1 and any value other than 2 or 3 use the reservation label; 2 and
            // 3 have their own labels.
            val reservation: String = when (sale.DineInOrTakeAway){
                1 -> "${getString(R.string.reservasi)} :"
                2 -> "${getString(R.string.katering)} :"
                3 ->  "${getString(R.string.pemesanan)} :"
                else -> {
                   "${getString(R.string.reservasi)} :"
                }
            }
            val time = util.formatStrDateToIndonesia(sale.SaleDate) + ", $saleTemp"
            // The reservation row shows only when Reserved is 1, though its texts are filled
            // whenever SaleDate is set.
            rootView.findViewById<RelativeLayout>(R.id.rlReservasi).visibleIf(sale.Reserved == 1)
            rootView.findViewById<TextView>(R.id.tvTipeReservasi).text = reservation
            rootView.findViewById<TextView>(R.id.tvWaktuReservasi).text = time
        } else rootView.findViewById<RelativeLayout>(R.id.rlReservasi).gone()

        // The rounding row shows only for a non-zero Rounding.
        if (cashierInterface?.getSale()?.Rounding != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.llFooterPembulatan).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.txtPembulatan).text =
                util.formatDecimalToPrice(activity, cashierInterface?.getSale()?.Rounding ?: 0.0)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.llFooterPembulatan).visibility = View.GONE
        }

        // A cash down payment takes precedence: with both set, only the cash row shows.
        if (sale.CashDownPayment != 0.0){
            rootView.findViewById<TextView>(R.id.txtCashDownPaymentValue).text = util.formatDecimalToPrice(activity, sale.CashDownPayment)
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visible()
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).gone()

            if (!sale.IsReadOnly){
                // Amount still due for an editable sale: Total 100000 with cash down payment 30000
                // shows 70000; read-only sales hide it.
                rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPrice(activity, (sale.Total + sale.Rounding) - sale.CashDownPayment)
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
            }else{
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
            }
        }else if(sale.BankDownPayment != 0.0){
            rootView.findViewById<TextView>(R.id.txtBankDownPaymentValue).text = util.formatDecimalToPrice(activity, sale.BankDownPayment).toString()
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).visibility = View.VISIBLE

            if (!sale.IsReadOnly){
                rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPrice(activity, (sale.Total + sale.Rounding) -  sale.BankDownPayment).toString()
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
                // The bank down-payment label includes the payment mode name for the sale's
                // DownPaymentMode.
                rootView.findViewById<TextView>(R.id.txtBankDownPayment).text = getString(R.string.uang_muka_, Utils.getPaymentModeName(sale.DownPaymentMode))
            }else{
                rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
            }
        }else{
            rootView.findViewById<RelativeLayout>(R.id.llCashDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llBankDownPayment).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
        }

        // DineInOrTakeAway 3 shows the llInput fields and hides the customer and waitress buttons
        // and divider; other values show the customer button and the waitress button when its
        // module is enabled.
        if (sale.DineInOrTakeAway == 3){
            rootView.findViewById<LinearLayout>(R.id.llInput).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.btnCustomer).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).gone()
            rootView.findViewById<View>(R.id.view14).visibility = View.GONE
        }else{
            rootView.findViewById<LinearLayout>(R.id.llInput).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.btnCustomer).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone).visibleIf(goposOptions.WaitressModule)
            rootView.findViewById<View>(R.id.view14).visibility = View.VISIBLE
        }
        // Same divider rules as in setTaxs and setIncludeTaxs.
        if (exTax.size == 0 && inTax.size == 0 && sale.customerDeposit == 0.0 && sale.totalUseableCustomerDeposit == 0.0 && sale.CashDownPayment == 0.0) {
            rootView.findViewById<View>(R.id.view336).invisible()
            rootView.findViewById<View>(R.id.vTipePenjualan).visible()
        } else {
            rootView.findViewById<View>(R.id.vTipePenjualan).gone()
            rootView.findViewById<View>(R.id.view336).visible()
        }

        rootView.findViewById<View>(R.id.viewKurangBayar).visibleIf(exTax.size > 0 && (inTax.size > 0 || sale.customerDeposit != 0.0 || sale.totalUseableCustomerDeposit != 0.0 || sale.CashDownPayment != 0.0))

        rootView.findViewById<View>(R.id.view16).visibleIf(
            exTax.size > 0
                    || inTax.size > 0
                    || sale.customerDeposit != 0.0
                    || sale.totalUseableCustomerDeposit != 0.0
                    || sale.CashDownPayment != 0.0
        )

        // Read-only sales show the deposit stored on the sale; editable sales show
        // calculatedCustomerDeposit while a usable deposit exists.
        if (sale.IsReadOnly) {
            view!!.findViewById<RelativeLayout>(R.id.llCustomerDeposit2)?.visibleIf(
                sale.customerDeposit != 0.0
            )
            view!!.findViewById<TextView>(R.id.txtCustDepositValue2).text = sale.customerDeposit.toRp(requireContext(), true)
        }else{
            view!!.findViewById<RelativeLayout>(R.id.llCustomerDeposit2)?.visibleIf(
                sale.totalUseableCustomerDeposit != 0.0
            )

            // With a usable deposit the amount due is computed again with the deposit subtracted
            // and overwrites the due row and pay button; a negative result hides the due row and
            // leaves the pay button text from above.
            if (sale.totalUseableCustomerDeposit != 0.0){
                view!!.findViewById<TextView>(R.id.txtCustDepositValue2).text = sale.calculatedCustomerDeposit.toRp(requireContext(), true)
                val sisa = sale.Total + sale.Rounding - sale.CashDownPayment - sale.BankDownPayment -  sale.totalUseableCustomerDeposit
                if (!sale.IsReadOnly && !(sisa < 0)) {
                    rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(R.id.txtKurangBayarValue).text = util.formatDecimalToPriceWithRp(activity, sisa)
                    rootView.findViewById<Button>(R.id.btnBayar).text = util.formatDecimalToPriceWithRp(activity, sisa)
                } else {
                    rootView.findViewById<RelativeLayout>(R.id.llKurangBayar).visibility = View.GONE
                }
            }
        }
    }

  fun hideTax() {
    // Hides the before-tax row, the exclusive tax list and the subtotal-before-discount row.
    gone(rootView.findViewById<LinearLayout>(R.id.llBeforeTax))
    gone(rootView.findViewById<RecyclerView>(R.id.recyclerViewTax))

    gone(rootView.findViewById<RelativeLayout>(R.id.llSubBeforeDisc))
  }

  /**
   * Loads a sale into the header and receipt: note and photo state, payment rows for paid sales,
   * total, group headers, item list and names.
   */
  @SuppressLint("SetTextI18n")
  fun setSale(sale: Sale) {
    // Paid rows are hidden first so rows from a previous paid sale do not stay on screen.
    hidePaid()

    // Without a context nothing more is drawn, though the paid rows are already hidden.
    val ctx = context ?: return

    refreshVisibilityContainerPhotoNotes()

    //notes&photo
    callSalenoteChange = false
    val edtSaleNoteHeader = rootView.findViewById<EditText>(R.id.tvSaleNoteHeader2)

    // The note watcher is off around this setText, so loading the note does not write it back into
    // the sale.
    edtSaleNoteHeader.setText(sale.saleNotes)
    imageString = sale.notesPhotoPath
    callSalenoteChange = true

    // For a saved sale whose option name is not in listOpsiMakans, an option is built from the
    // sale's fields and appended.
    if (sale.TransactionID != 0) {
      var sudahAda = false
      for (masterOpsiMakan in this.listOpsiMakans ?: arrayListOf()) {
        if (masterOpsiMakan.NamaOpsiMakan.equals(sale.NamaOpsiMakan)) {
          sudahAda = true
          break
        }
      }

      if (!sudahAda) {
        val opsiMakan = MasterOpsiMakan()
        opsiMakan.RealOpsiMakanID = sale.OpsiMakanID
        opsiMakan.DeviceNo = sale.OpsiMakanDeviceNo
        opsiMakan.NamaOpsiMakan = sale.NamaOpsiMakan
        // DineInOrTakeAway 1 and 2 map to the same TipeOpsiMakan, 3 maps to 3 with OjekOnline set,
        // and 4 maps to 3 without it.
        when (sale.DineInOrTakeAway) {
          1 -> opsiMakan.TipeOpsiMakan = 1
          2 -> opsiMakan.TipeOpsiMakan = 2
          3 -> {
            opsiMakan.TipeOpsiMakan = 3
            opsiMakan.OjekOnline = true
          }
          4 -> {
            opsiMakan.TipeOpsiMakan = 3
            opsiMakan.OjekOnline = false
          }
        }
        // Markup values come from the first line, so this path needs at least one line in
        // Details_Item.
        opsiMakan.MarkupRounding = sale.Details_Item[0].MarkupRounding
        opsiMakan.MarkupPersen = sale.Details_Item[0].MarkupPercent
        this.listOpsiMakans?.add(opsiMakan)
      }
    }

    if (sale.IsReadOnly) {
      if (sale.TransactionID != 0)
        // The paid stamp shows only for a saved transaction.
        rootView.findViewById<AppCompatImageView>(R.id.ivLunas).visibility = View.VISIBLE

      if (sale.PaymentMode == Contants.BAYAR_TUNAI || sale.PaymentMode == Contants.BAYAR_CAMPURAN) {
        rootView.findViewById<RelativeLayout>(R.id.rlCash).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvCash).text = toRp(sale.CashPaymentAmount, ctx, false)

        if (sale.PaymentMode == Contants.BAYAR_TUNAI) {
          rootView.findViewById<RelativeLayout>(R.id.rlChange).visibility = View.VISIBLE
          var kembali =
            sale.CashPaymentAmount - ((sale.Total + sale.Rounding) - (sale.CashDownPayment + sale.BankDownPayment))
          // Change is cash paid minus what was still due: 100000 paid against Total 85000 with no
          // down payment gives 15000, and a negative result shows 0.
          if (!(kembali > 0)) kembali = 0.0
          rootView.findViewById<TextView>(R.id.tvChange).text = toRp(kembali, ctx, false)
        }
      }

      if (sale.PaymentMode == Contants.BAYAR_NON_TUNAI || sale.PaymentMode == Contants.BAYAR_CAMPURAN) {
        rootView.findViewById<RelativeLayout>(R.id.rlBank).visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.tvBank).text = toRp(sale.BankPaymentAmount, ctx, false)

        if (sale.PaymentMode == Contants.BAYAR_NON_TUNAI) {
          // Non-cash charge is the percentage paid above the total: bank 102000 on Total 100000
          // gives 2, shown with a % sign.
          val charge = (sale.BankPaymentAmount - (sale.Total + sale.Rounding)) * 100 / (sale.Total + sale.Rounding)
          if (charge != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.rlCharge).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvCharge).text = "${toRp(charge, ctx, false)} %"
          }
        } else {
          // For mixed payment the charge is measured against the part not paid in cash: Total
          // 100000, cash 50000 and bank 51000 give 2; no bank amount gives 0 and no row.
          val netcash = (sale.Total + sale.Rounding) - sale.CashPaymentAmount
          val charge = if (sale.BankPaymentAmount != 0.0) {
            (sale.BankPaymentAmount - netcash) * 100 / netcash
          } else {
            0.0
          }
          if (charge != 0.0) {
            rootView.findViewById<RelativeLayout>(R.id.rlCharge).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvCharge).text = "${toRp(charge, ctx, false)} %"
          }
        }
      }
    }

    // Both show Total without Rounding; setTotal, when called, replaces them with values that
    // include Rounding and down payments.
    rootView.findViewById<TextView>(R.id.tvTotal).text = getString(R.string.harga, toRp(sale.Total, ctx, true))
    rootView.findViewById<Button>(R.id.btnBayar).text = getString(R.string.harga, toRp(sale.Total, ctx, true))

    // Marks the first named line of each round above 0 as header, as addItem and deleteItem do.
    val itemRepeatOrder = hashMapOf<Int, SaleItemDetail>()

    for (i in 0 until sale.Details_Item.size) {
      val saleItemDetail = sale.Details_Item[i]
      val repeatName = saleItemDetail.ItemName
      if (repeatName.isNotEmpty() && saleItemDetail.RepeatOrderNumber > 0) {
        if (!itemRepeatOrder.containsKey(saleItemDetail.RepeatOrderNumber)) {
          saleItemDetail.IsGroupHeader = true
          itemRepeatOrder[saleItemDetail.RepeatOrderNumber] = saleItemDetail
        } else {
          saleItemDetail.IsGroupHeader = false
        }
      } else {
        saleItemDetail.IsGroupHeader = false
      }
    }

    // setItems points the adapter at this sale's list and refreshes promos.
    setItems()
    // The sale's names are written back and the header views redrawn with their watchers muted.
    setCustomerNameAtSale(sale.CustomerName)

    setCustomerName(sale.CustomerName)
    setWaitressNameAtSale(sale.WaitressName)
    setWaitressName(sale.WaitressName)
  }

  /**
   * Sets the driver name field; nothing copies it into the sale until save or pay.
   */
  fun setDriverName(driverName:String){
      rootView.findViewById<AutoCompleteTextView>(R.id.edtDriverName).setText(driverName)
  }

  fun setNameCustomer(customerName:String)
  {
      rootView.findViewById<AutoCompleteTextView>(R.id.edtCustomerName).setText(customerName)
  }

  /**
   * Shows the customer name with its watcher muted; a non-empty name replaces the plus icon with
   * its first letter, so Guest shows G, and an empty name shows the plus icon again.
   */
  fun setCustomerName(v: String) {
    if (rootView.findViewById<LinearLayout>(R.id.btnCustomer) == null) return
      callCustomerTextChanged=false
    rootView.findViewById<TextView>(R.id.tvCustomerName).text = v
      callCustomerTextChanged=true
    if(v.isNotEmpty())
    {
        gone(rootView.findViewById<ImageView>(R.id.imgIconPlus))
        visible(rootView.findViewById<TextView>(R.id.imgProfile))
        rootView.findViewById<TextView>(R.id.imgProfile).text = v[0].toString()

    }
    else
    {
        visible(rootView.findViewById<ImageView>(R.id.imgIconPlus))
        gone(rootView.findViewById<TextView>(R.id.imgProfile))
    }
  }

    /**
     * Same as setCustomerName for the waitress name and its badge.
     */
    fun setWaitressName(v: String) {
        if (rootView.findViewById<LinearLayout>(R.id.btnWaitressPhone) == null) return
        callWaitressTextChanged=false
        rootView.findViewById<TextView>(R.id.tvWaitressName).text = v
        callWaitressTextChanged=true
        if(v.isNotEmpty())
        {
            gone(rootView.findViewById<ImageView>(R.id.imgIconPlusWaitress))
            visible(rootView.findViewById<TextView>(R.id.imgProfileWaitress))
            rootView.findViewById<TextView>(R.id.imgProfileWaitress).text = v[0].toString()

        }
        else
        {
            visible(rootView.findViewById<ImageView>(R.id.imgIconPlusWaitress))
            gone(rootView.findViewById<TextView>(R.id.imgProfileWaitress))
        }

    }

  /**
   * Shows the email below the customer name, or hides that view for an empty string.
   */
  fun setCustomerEmail(v: String) {
    if (rootView.findViewById<LinearLayout>(R.id.btnCustomer) == null) return

    callCustomerTextChanged=false

    visible(rootView.findViewById<TextView>(R.id.tvCustomerEmail))
    rootView.findViewById<TextView>(R.id.tvCustomerEmail).text = v
    callCustomerTextChanged=true
    if (v.isEmpty()) {
      gone(rootView.findViewById<TextView>(R.id.tvCustomerEmail))
    }
  }

  /**
   * Shows a short snackbar with the customer's remaining deposit when the deposit option is on:
   * cash-in amounts 50000 and 20000 with 30000 already used give 40000, and 0 or less shows
   * nothing.
   */
  fun showSnackbarDeposit() {
    if (goposOptions.DepositPelanggan == 0) return

    val sale = cashierInterface?.getSale()
    val ctx = context
    val saleToExtract = sale!!

    val listCashIn = CashBankIn.getCashBackInByCustomerId(ctx, saleToExtract.CustomerID, saleToExtract.CustomerDeviceNo)

    var TotalCashIn = 0.0
    for (cashIn in listCashIn) {
      TotalCashIn += cashIn.Amount
    }

    var TotalDeposit = 0.0
    for (cashIn in listCashIn) {
      TotalDeposit += cashIn.DepositUsed.toDouble()
    }

    val deposit = TotalCashIn - TotalDeposit
    if (deposit > 0) {
      Snackbar.make(requireView(), "Pelanggan punya deposit ${toRp(deposit, requireContext(), true)}", Snackbar.LENGTH_SHORT)
              .setTextColor(resources.getColor(R.color.white)).show()
    }
  }

  /**
   * Clears the customer name, waitress name and customer email.
   */
  fun clearCustomerAndDriver() {
    setCustomerName("")
    setWaitressName("")
    setCustomerEmail("")
  }

  /**
   * Renames lines of an edited master item, matched by RealItemID and DeviceNo, in both the sale's
   * list and the adapter's list, and redraws only when a name changed.
   */
  override fun onUpdateItem(
    masterItem: MasterItem,
    selectedCategory: MasterCategory?,
    adapterPos: Int,
    listPos: Int,
    isDifferentCategory: Boolean,
    prevCategoryId: Int,
    isCashier: Boolean
  ) {
    var repaint = false
    if (cashierInterface != null) {
      val sale = cashierInterface?.getSale()
      if (sale!=null) {
        for (item in sale.Details_Item) {
          if (item.ItemID == masterItem.RealItemID && item.ItemDeviceNo == masterItem.DeviceNo) {
            if (!item.ItemName.equals(masterItem.ItemName)) {
              item.ItemName = masterItem.ItemName
              repaint = true
            }
          }
        }
      }
    }

    for (item in adapterReceipt.datas ?: arrayListOf()) {
      if (item.ItemID == masterItem.RealItemID && item.ItemDeviceNo == masterItem.DeviceNo) {
        if (!item.ItemName.equals(masterItem.ItemName)) {
          item.ItemName = masterItem.ItemName
          repaint = true
        }
      }
    }

    if(repaint)
      adapterReceipt.notifyDataSetChanged()
  }

  override fun setError(message: String) {
    // Messages containing Failed to connect, Unable to resolve or Use JsonReader.setLenient(true)
    // are replaced by the connection-error text; others are shown as given.
    if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")){
      util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
    }else{
      util.Alert(context, message)
    }
  }

  override fun setMessage(message: String) {
    util.Alert(context, message)
  }

    /**
     * Resets the panel after the sale is cleared: options reloaded, list rebound to the cashier's
     * lines, discounts, taxes, footers, total, note and photo emptied.
     */
    override fun deleteData() {
        receiptPresenter.loadOpsiMakan()
        // setDatas ignores null, so without a sale the adapter keeps its previous list.
        adapterReceipt.setDatas(cashierInterface?.sale?.Details_Item)
        this.adapterDiscount.setDatas(ArrayList())
        rootView.findViewById<TextView>(R.id.txtFinalDiscountValue).text = ""
        rootView.findViewById<RelativeLayout>(R.id.llFooterFinalDiscountSingle).gone()
        rootView.findViewById<RelativeLayout>(R.id.llSubBeforeDisc).gone()
        rootView.findViewById<RecyclerView>(R.id.recyclerViewDiscount).gone()
        rootView.findViewById<LinearLayout>(R.id.llFooterIncludeTax).gone()
        // setTotal returns early without a context or sale.
        setTotal(0.0)

        imagePathNotesBeforeEdited = ""
        adapterTax.setDatas(ArrayList())
        adapterIncludeTax.setDatas(ArrayList())
        if (isHistoryFragment) {
            rootView.findViewById<AppCompatImageView>(R.id.ivLunas).visibility = View.GONE
            refreshText()
        }

        requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
            callSalenoteChange = false
            setText("")
            callSalenoteChange = true
        }

        imageString = ""
        imageFilePhone = null
        refreshVisibilityContainerPhotoNotes()
    }

    override fun destroy() {
        receiptPresenter.detachView()
    }

    /**
     * Applies the user's rights once the fragment is resumed, since the buttons are only touched
     * then.
     */
    override fun applyRestriction(user: User?) {
        lifecycleScope.launchWhenResumed {
            // A null user gives both edit flags false and leaves the pay and save buttons as they
            // were.
            setRestriction(user?.AllowEditNamaStand == 1, user?.AllowEditMenu == 1)
            if (user != null) {
                rootView.findViewById<Button>(R.id.btnBayar)
                    .visibleIf(user.AllowBayar != 0 && user.AllowKasir != 0)
                mUser = user
                rootView.findViewById<Button>(R.id.btnSave).visibleIf(user.AllowSimpanOrder == 1)
            }
        }

    }

    private fun setRestriction(allowEditNamaStand: Boolean, allowEditMenu: Boolean) {

        Log.e("editnama", "akses: $allowEditNamaStand")
        this.allowEditNamaStand = allowEditNamaStand
        Log.e("editmenu", "akses: $allowEditMenu")
        this.allowEditPrice = allowEditMenu

    }

    /**
     * Redraws the waitress button for the sale's option and names the save button for down payment
     * when that option is on.
     */
    override fun afterResetOption(goposOptions: GoposOptions) {
        refreshVisibilityTableAndCustomer(cashierInterface?.sale?.opsiMakan ?: MasterOpsiMakan())

        if (goposOptions.DownPayment) {
            context?.let {
                rootView.findViewById<Button>(R.id.btnSave).text =
                    getString(R.string.downpayment)
            }
        } else {
            rootView.findViewById<Button>(R.id.btnSave).text = getString(R.string.simpan_order)
        }
    }

    override fun onResume() {
        super.onResume()
        // The save button label follows the DownPayment option again on each resume, then the note
        // and photo area is refreshed.
        val option = GoposOptions().getOptions(context)
        if (option.DownPayment) {
            context?.let {
                rootView.findViewById<Button>(R.id.btnSave).text =
                    getString(R.string.downpayment)
            }
        } else {
            rootView.findViewById<Button>(R.id.btnSave).text = getString(R.string.simpan_order)
        }
        refreshVisibilityContainerPhotoNotes()
    }

    /**
     * Shows or hides the note field, photo actions and delete button according to the options'
     * IsSaleNote value, whether the sale is read-only, and whether it has notes or a photo.
     */
    private fun refreshVisibilityContainerPhotoNotes() {
        val opt = GoposOptions().getOptions(requireContext())
        val hasPhotoNotes = cashierInterface?.sale?.notesPhotoPath.orEmpty() != ""
        // The photo actions appear only when a photo path exists and IsSaleNote is 2, the same
        // value that shows the camera icon.
        requireView().findViewById<LinearLayout>(R.id.containerPhotoAction2)
            ?.visibleIf(hasPhotoNotes && opt.IsSaleNote == 2)
        val tvSaleNoteHeader2 = rootView.findViewById<EditText>(R.id.tvSaleNoteHeader2)
        tvSaleNoteHeader2.setMaxLength(255)
        cashierInterface?.sale?.let {
            // The note field is disabled for read-only sales and for empty notes when IsSaleNote
            // is 0, and enabled whenever IsSaleNote is non-zero on an editable sale.
            if (it.IsReadOnly) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = false
                }
            } else if (!it.IsReadOnly && it.saleNotes.isEmpty() && opt.IsSaleNote == 0) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = false
                }
            }
            if (opt.IsSaleNote != 0 && !it.IsReadOnly) {
                requireView().findViewById<EditText>(R.id.tvSaleNoteHeader2)?.apply {
                    isEnabled = true
                }
            }
            requireView().findViewById<View>(R.id.divSaleNoteHeader2)?.apply {
                visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
            }

            if (!it.IsReadOnly)
                requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                    visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
                }
            else requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                visibleIf(it.saleNotes.isNotEmpty())
            }

            // This last visibleIf decides the notes container before the final hide check: with
            // IsSaleNote 0 it shows only when notes exist, otherwise always.
            requireView().findViewById<LinearLayout>(R.id.containerSaleNotes)?.apply {
                visibleIf(if (opt.IsSaleNote == 0) it.saleNotes.isNotEmpty() else true)
            }

            val icon = requireView().findViewById<ImageView>(R.id.btnCameraNotes2)
            icon.visibleIf(opt.IsSaleNote == 2 && !it.IsReadOnly)
            val btnDelPhoto = requireView().findViewById<TextView>(R.id.btnDeletePhoto2)
            btnDelPhoto?.apply {
                isEnabled = hasPhotoNotes
                setTextColor(
                    if (hasPhotoNotes && !it.IsReadOnly && opt.IsSaleNote == 2)
                        ContextCompat.getColor(requireContext(), R.color.red)
                    else
                        ContextCompat.getColor(requireContext(), R.color.gray_disable)
                )
            }
            // An empty sale in history mode, or a read-only sale without notes, hides the notes
            // container and its divider whatever was set above.
            if ((it.Details_Item.isEmpty() && isHistoryFragment) || (it.IsReadOnly && it.saleNotes.isEmpty())) {
                requireView().findViewById<View>(R.id.divSaleNoteHeader2).gone()
                requireView().findViewById<LinearLayout>(R.id.containerSaleNotes).gone()
            }
            val locIdName: EditText =
                rootView.findViewById(R.id.tvSaleNoteHeader2)
            // The field's maximum length is 100 when SaleNote is non-empty and 255 otherwise.
            if (it.SaleNote.isNotEmpty()) {
                locIdName.setMaxLength(100)
            } else {
                locIdName.setMaxLength(255)
            }
        }
    }

    /**
     * Sets the note on the last row of the master item, matched by RealItemID and DeviceNo, and
     * redraws that row only.
     */
    override fun onUpdateItemNote(masterItem: MasterItem, position: Int, note: String) {
        adapterReceipt.datas?.let {
            var i = it.size - 1
            while (i >= 0) {
                if (it[i].ItemID == masterItem.RealItemID && it[i].ItemDeviceNo == masterItem.DeviceNo) {
                    it[i].Note = note
                    adapterReceipt.notifyItemChanged(i)
                    break
                }
                i--;
            }
        }
    }

    /**
     * Hides the cash, change, charge and bank rows and the paid stamp.
     */
    fun hidePaid() {
        rootView.findViewById<RelativeLayout>(R.id.rlCash).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlChange).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlCharge).gone()
        rootView.findViewById<RelativeLayout>(R.id.rlBank).gone()
        rootView.findViewById<AppCompatImageView>(R.id.ivLunas).gone()
    }

    fun hideFooterIncludeTax() {
        rootView.findViewById<LinearLayout>(R.id.llFooterIncludeTax).gone()

    }

    override fun getOpsiMakanSelected(): MasterOpsiMakan {
        // Without a cashier or selection an empty option is returned.
        return cashierInterface?.getOpsimakan() ?: MasterOpsiMakan()
    }

    fun refreshDictForPromo() {
        // Builds the presenter's item dictionary for promos only once injection has filled the
        // presenter.
        if (::receiptPresenter.isInitialized) {
            receiptPresenter.setDictItems()
        }
    }

    override fun backPress(): Boolean {
        // Shows the cashier menu again and returns false.
        cashierInterface?.showMenuCashier(true)
        return false
    }

    /**
     * Stores the photo path on the sale, syncs the photo notes and clears pleaseDeletePath so a
     * pending removal no longer applies.
     */
    fun setImage(path: String) {
        cashierInterface?.sale?.let { sale ->
            sale.notesPhotoPath = path
            sale.syncPhotoNotes(true)
            sale.pleaseDeletePath = false
        }
        refreshVisibilityContainerPhotoNotes()
    }

    override fun initLayout(): Int {
        return R.layout.fragment_receipt_phone
    }

    fun getCashierInterface(): CashierPhoneInterface? {
        return cashierInterface
    }

    fun setCashierInterface(cashierInterface: CashierPhoneInterface?) {
        this.cashierInterface = cashierInterface
    }

    fun setHistoryFragment(isHistory: Boolean) {
        isHistoryFragment = isHistory
    }

    private fun gone(view: View?) { view?.gone() }
    private fun visible(view: View?) { view?.visible() }

    /**
     * Asks for camera permission with request code 1, the value onRequestPermissionsResult checks.
     * With permission, API 29 and later start the system camera writing to setImageUri() with
     * request 303; older versions use the ImagePicker camera, and both results arrive in
     * onActivityResult.
     */
    fun showCamera(){
        if (ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            // Permission has already been granted, open the camera
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri())
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult(intent, 303)
            }
            else{
                val imagePicker = ImagePicker.cameraOnly()
                imagePicker.start(this)
            }


        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When isAllPermissionsGranted accepts the result, showCamera runs again and now finds the
        // permission granted.
        if (requestCode == 1) {
            if (isAllPermissionsGranted(grantResults)) {
                // Permission granted, open the camera
                showCamera()
            } else {
                // Permission denied, show a toast message
                Toast.makeText(context, "permission not granted", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setProfile(){


    }

    /**
     * Each receipt row holds its own vertical sub-list of labels for variant, package, modifiers,
     * discount and note.
     */
    class ViewHolderReceipt(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var adapterReceiptSub = AdapterReceiptSub ()
        var linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false)

        init {
            (itemView.findViewById(R.id.recyclerViewSub) as RecyclerView).layoutManager = linearLayoutManager
            (itemView.findViewById(R.id.recyclerViewSub) as RecyclerView).adapter = adapterReceiptSub
        }
    }

    class ViewHolderReceiptSub(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderMetode(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderDiscount(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ViewHolderTax(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Receipt list adapter: one row per SaleItemDetail with name, quantity, price, group label and
     * sub-labels; tapping a row or one of its labels reports the line through mInterface.
     */
    class AdapterReceipt(): RecyclerView.Adapter<ReceiptPhoneFragment.ViewHolderReceipt >() {
        @JvmField var datas: ArrayList<SaleItemDetail>? = ArrayList()
        var mInterface : AdapterReceiptInterface? = null
        /**
         * Taken from the parent in onCreateViewHolder, which RecyclerView always calls before
         * binding, so binding can format with it.
         */
        lateinit var context: Context
        private var lastView : View? = null


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ReceiptPhoneFragment.ViewHolderReceipt {
            context = parent.context
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt, parent, false)
            val itemReceipt = ReceiptPhoneFragment.ViewHolderReceipt(view)
            // Returning false leaves each touch unconsumed, so the click listener still fires.
            itemReceipt.itemView.setOnTouchListener { _, _ -> false }
            itemReceipt.itemView.setOnClickListener {
                // Report the tapped item to the listener
                val position = itemReceipt.adapterPosition
                val items = datas
                if (items != null && position >= 0 && position < items.size) {
                    mInterface?.onSelect(items[position])
                }
            }
            return itemReceipt

        }

        /**
         * A null list is ignored and the current rows are kept.
         */
        fun setDatas(sals: ArrayList<SaleItemDetail>?) {
            if (sals != null) {
                this.datas = sals
                notifyDataSetChanged()
            }
        }

        fun getDatas(): ArrayList<SaleItemDetail>? {
            return datas
        }

        fun removeData(saleItemDetail: SaleItemDetail){
            datas?.remove(saleItemDetail)
        }

        fun setInterface(mInterface: AdapterReceiptInterface) {
            this.mInterface = mInterface
        }

        fun getInterface(): AdapterReceiptInterface? {
            return mInterface
        }


        fun getCount(): Int{
            return datas?.size ?: 0
        }
        override fun getItemCount(): Int {
            return datas?.size ?: 0
        }

        interface AdapterReceiptInterface {
            fun onSelect(saleItemDetail: SaleItemDetail)
        }

        /**
         * Rows past the end of the data are blanked instead of bound.
         */
        override fun onBindViewHolder(holder: ReceiptPhoneFragment.ViewHolderReceipt, position: Int) {
            if (position < (datas?.size ?: 0)) {
                var saleItemDetails: SaleItemDetail? = datas?.get(position)
                if (saleItemDetails != null) {
                    // Each line records the position it was last bound at.
                    saleItemDetails.AdapterPosition = position
                    // The row shows the name with its quantity after it, and a second text with
                    // the quantity first, both using formatDecimalToPrice for the quantity.
                    var name = saleItemDetails.ItemName + "  x " + util.formatDecimalToPrice(context, saleItemDetails.Quantity)

                    var qty = util.formatDecimalToPrice(context, saleItemDetails.Quantity)  + " "+  saleItemDetails.ItemName
                    (holder.itemView.findViewById(R.id.tvItemName) as TextView).text =
                        name
                    (holder.itemView.findViewById(R.id.tvItemDetailName) as TextView).text =
                        qty

                    (holder.itemView.findViewById(R.id.tvNo) as TextView).text =
                        util.formatDecimalToPrice(context, saleItemDetails.Quantity)


                    (holder.itemView.findViewById(R.id.recyclerViewSub) as RecyclerView).visibility = View.VISIBLE

                    // A negative subtotal, as on cancel lines, shows a separate minus sign with
                    // the absolute amount.
                    if(saleItemDetails.SubTotal >= 0.0){
                        (holder.itemView.findViewById(R.id.txtMinusPrice) as TextView?)?.gone()
                        (holder.itemView.findViewById(R.id.tvPrice) as TextView).text =
                            toRp(saleItemDetails.SubTotal, context, true)
                    }
                    else{
                        val price = toRp(abs(saleItemDetails.SubTotal), context, true)
                        (holder.itemView.findViewById(R.id.txtMinusPrice) as TextView?)?.visible()
                        (holder.itemView.findViewById(R.id.txtMinusPrice) as TextView?)?.text = "- "
                        (holder.itemView.findViewById(R.id.tvPrice) as TextView).text =
                            price
                    }


                    val saleItemDetailsSub = ArrayList<String>()

                    // Sub-labels in order: free redeem item when FreePromoID is negative, variant
                    // name, package contents, modifiers, discount and note.
                    if(saleItemDetails.FreePromoID < 0)
                    {
                        saleItemDetailsSub.add(context.getString(R.string.item_gratis_untuk_redeem_point))
                    }
                    if(!saleItemDetails.VarianName.isNullOrEmpty()){
                        saleItemDetailsSub.add(saleItemDetails.VarianName)
                    }



                    val  products =  saleItemDetails.Details_Product.toMutableList()
                    if(products.isNotEmpty()){
                        saleItemDetailsSub.add(generatePaketLabels(saleItemDetails))
                    }


                    val modifierLefts = saleItemDetails.Details_Modifier.toMutableList()
                    for(modifierLeft in modifierLefts){
                        var label = modifierLeft.ModifierName + " : "

                        // A modifier label shows its quantity only above 1: Size : 2 Large, but
                        // Size : Large for one.
                        if(modifierLeft.QtyChoice > 1.0){
                            label += toRp(modifierLeft.QtyChoice, context, false) + " "
                        }

                        label += modifierLeft.ChoiceName

                        saleItemDetailsSub.add(label)
                    }

                    // A percentage discount is shown as typed; an amount goes through
                    // formatStringOnTextChanged.
                    if (saleItemDetails.Discount.isNotEmpty()){
                        if (saleItemDetails.Discount.contains("%")){
                            saleItemDetailsSub.add(context.getString(R.string.diskon) + " " + saleItemDetails.Discount)
                        }
                        else{
                            saleItemDetailsSub.add(context.getString(R.string.diskon) + " " + util.formatStringOnTextChanged(context,saleItemDetails.Discount))
                        }
                    }

                    if (saleItemDetails.Note.isNotEmpty()){
                        saleItemDetailsSub.add(saleItemDetails.Note)
                    }


                    // Only header rows of rounds above 0 show the round label; all others hide it.
                    if (saleItemDetails.RepeatOrderNumber > 0 && saleItemDetails.IsGroupHeader){
                        (holder.itemView.findViewById(R.id.tvGroup) as TextView).visibility = View.VISIBLE
                        (holder.itemView.findViewById(R.id.tvGroup) as TextView).text =
                            String.format(holder.itemView.context.getString(R.string.tambahan_ke), saleItemDetails.RepeatOrderNumber)
                    }
                    else{
                        (holder.itemView.findViewById(R.id.tvGroup) as TextView).visibility = View.GONE
                    }

                    // The sub-list gets the same interface, so tapping a label selects the whole
                    // line.
                    holder.adapterReceiptSub.datas = saleItemDetailsSub
                    holder.adapterReceiptSub.saleItemDetail = saleItemDetails
                    holder.adapterReceiptSub.mInterface = mInterface
                    holder.adapterReceiptSub.notifyDataSetChanged()

                }

            } else {

                (holder.itemView.findViewById(R.id.tvGroup) as TextView).visibility = View.GONE
                (holder.itemView.findViewById(R.id.recyclerViewSub) as RecyclerView).visibility = View.GONE

                (holder.itemView.findViewById(R.id.tvItemName) as TextView).text =
                    ""
                (holder.itemView.findViewById(R.id.tvItemDetailName) as TextView).text =
                    ""


                (holder.itemView.findViewById(R.id.tvNo) as TextView).text =
                    ""

                (holder.itemView.findViewById(R.id.tvPrice) as TextView).text =
                    ""
            }
            lastView = holder.itemView
        }


        /**
         * Lists package products as quantity and name, with variant after a dash when set,
         * separated by commas: 2 Burger, 1 Cola - Large. Quantities are shown as absolute values,
         * and dropLast(2) removes the trailing comma and space.
         */
        private fun generatePaketLabels(saleItemDetail: SaleItemDetail) : String{
            var paketLabels = ""
            for(product in saleItemDetail.Details_Product){
                paketLabels += if(product.variantName==""){
                    "${util.formatDecimalToPrice(context,abs(product.qtyUsed))} ${product.productName}, "
                }else{
                    "${util.formatDecimalToPrice(context,abs(product.qtyUsed))} ${product.productName} - ${product.variantName}, "
                }
            }
            return "${paketLabels.dropLast(2)}"
        }
    }

    data class displayedVariantItem(
        val itemGratis: MasterItem, val promoID: Int)

    override fun saveData() {

    }

    override fun payData() {

    }

    /**
     * Shows a line's text labels and sends taps on them to the same onSelect as the row.
     */
    class AdapterReceiptSub : RecyclerView.Adapter<ViewHolderReceiptSub>() {

        var mInterface : AdapterReceipt.AdapterReceiptInterface? = null

        var saleItemDetail : SaleItemDetail? = null

        var datas : ArrayList<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReceiptSub {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_sub, parent, false)
            val holder = ViewHolderReceiptSub(view)

            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Free redeem items, marked by a negative FreePromoID, show an alert instead
                    // of opening the edit dialog.
                    if(saleItemDetail!!.FreePromoID < 0){
                        util.Alert(v?.context, v?.context?.getString(R.string.cant_edit_free_item))
                    }else{
                        if (saleItemDetail != null)
                            mInterface?.onSelect(saleItemDetail!!)
                    }
                }
            })

            return holder
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReceiptSub, position: Int) {
            val str = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = str
        }
    }

    /**
     * Eating-option chooser with a single selected position, highlighted through the container's
     * selected state.
     */
    class AdapterMetode : RecyclerView.Adapter<ViewHolderMetode>() {

        var adapterMetodeInterface: AdapterMetodeInterface? = null
        var selectedPos = 0
        lateinit var view : View
        var datas : ArrayList<MasterOpsiMakan> = ArrayList()

        fun setListener(listener: AdapterMetodeInterface) {
            adapterMetodeInterface = listener
        }

        fun setList(datas : ArrayList<MasterOpsiMakan>){
            this.datas = datas
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMetode {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_metode, parent, false)
            return ViewHolderMetode(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderMetode, position: Int) {
            val data = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = data.NamaOpsiMakan

            holder.itemView.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    // Stores the tapped position, calls the listener, and redraws both the new and
                    // the previous position so the highlight moves.
                    val prevSelected = selectedPos
                    selectedPos = holder.adapterPosition
                    adapterMetodeInterface?.onClickMetode(data)
                    notifyItemChanged(selectedPos)
                    notifyItemChanged(prevSelected)
                }
            })

            holder.itemView.findViewById<ConstraintLayout>(R.id.container).isSelected = (position == selectedPos)
        }
    }

    /**
     * Lists applied discounts; each row's clear button sends its FinalDiscount to the callback set
     * by initRv.
     */
    class AdapterDiscount : RecyclerView.Adapter<ViewHolderDiscount>() {
        private var models : ArrayList<FinalDiscount> = ArrayList()
        private var adapterDiscountFooterListener: AdapterDiscountFooterListener? = null
        var callback : AdapterDiscountCallback? = null

        fun setRemoveDiscountCallback(adapterDiscount: AdapterDiscountCallback){
            callback = adapterDiscount
        }

        fun setDatas(l : ArrayList<FinalDiscount>){
            models  = l
            notifyDataSetChanged()
        }

        fun setListener(listener: AdapterDiscountFooterListener) {
            adapterDiscountFooterListener = listener
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderDiscount {
            val view = LayoutInflater.from(vg.context).inflate(R.layout.item_footer, vg, false)
            return ViewHolderDiscount(view)
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderDiscount, p1: Int) {
            val m = models[p1]

            // The currency is shown with a leading minus and the value with a leading space.
            val currency = "-${m.DiscountCurrency}"
            val value = " ${m.DiscountValue}"

            holder.itemView.findViewById<TextView>(R.id.tvName).text = m.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = currency
            holder.itemView.findViewById<TextView>(R.id.tvValue).text = value

            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.visibility = View.VISIBLE

            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.setOnClickListener(object :NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    callback?.onRemoveDiscount(m)
                }
            })
        }
    }

    /**
     * Lists tax rows without a clear button; tapping a row opens the totals dialog through the
     * footer listener.
     */
    class AdapterTax : RecyclerView.Adapter<ViewHolderTax>() {
        private var adapterTaxFooterListener: AdapterTaxFooterListener? = null
        private var models : ArrayList<Tax> = ArrayList()

        fun setDatas(l : ArrayList<Tax>){
            models  = l
            notifyDataSetChanged()
        }

        fun setListener(listener: AdapterTaxFooterListener) {
            adapterTaxFooterListener = listener
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderTax {
            val view = LayoutInflater.from(vg.context).inflate(R.layout.item_footer, vg, false)
            val holder = ViewHolderTax(view)
            // The whole row reports the tap, whichever tax it shows.
            holder.itemView.setOnClickListener{
                adapterTaxFooterListener?.onItemTaxFooterListener()
            }
            return holder
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderTax, p1: Int) {
            val m = models[p1]

            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.gone()

            holder.itemView.findViewById<TextView>(R.id.tvName).text = m.taxNameView
            holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = m.TaxCurrency
            holder.itemView.findViewById<TextView>(R.id.tvValue).text = m.TaxValue
        }
    }
}
