/*
 * Edits one SaleItemDetail in place. newInstance copies the receipt's arguments into fields and
 * records the starting quantity. onCreateView injects the presenters and attaches this dialog as
 * the presenter's view, and onViewCreated binds the form. Approvals from EskalasiDialog arrive
 * through listener objects and the public methods tambahDiskon and hapusOrder. A discount approval
 * is only kept until save, while a delete approval is stored at once. Saving and deleting go
 * through EditTransactionPresenter, which reports back through onDataChanged, setMessage or
 * setError. The attachView in onCreateView is paired with detachView in onDestroyView.
 */
package com.brinolia.nuta.feature.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Edits one line of the sale on the receipt: quantity, unit price (when allowed), discount, note,
 * variant/modifiers, or deletes it. Lowering the quantity of a line ordered in an earlier round,
 * typing a discount and deleting an ordered line need the user's right or an approval through
 * EskalasiDialog. The result goes to the EditTransactionDialogInterface of the receipt.
 */
class EditTransactionDialog : DialogFragment(), EditTransactionInterface {

    /**
     * This is implemented by the receipt. The dialog never calls it itself; it only passes
     * mInterface to the presenter for saving and deleting. setData also carries the quantity the
     * line had when the dialog opened.
     */
    interface EditTransactionDialogInterface {
        fun setData(saleItemDetail: SaleItemDetail, prevQty: Double)
        fun deleteData()
    }

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    @Inject
    lateinit var editTransactionPresenter: EditTransactionPresenter

    /**
     * Set by newInstance to the receipt's own object. Price, discount and variant changes are
     * written straight into it, with no copy.
     */
    lateinit var saleItemDetail: SaleItemDetail
    private var mInterface: EditTransactionDialogInterface? = null
    /**
     * This only enables or disables the price field. save reads that field either way, so a
     * disabled field writes its original value back.
     */
    private var allowEditPrice = false
    private var goposOptions: GoposOptions = GoposOptions()
    private var opsiMakan: MasterOpsiMakan? = null
    private var isHistory = false
    /**
     * The sale's current order round, compared with the line's own RepeatOrderNumber by isOrdered.
     * Example: the sale is in round 2 and the line was added in round 1, so 2 > 1 and the line
     * counts as ordered.
     */
    private var repeatOrderNumber = 0
    /**
     * Quantity at opening. Lowering an ordered line below it needs approval, and it is passed to
     * the presenter at save.
     */
    private var prevQty = 0.0

    /**
     * Each new approval request replaces this reference, so only the latest dialog is held.
     */
    lateinit var eskalasiDialog: EskalasiDialog
    /**
     * Read from the user's AllowKetikDiskon in onViewCreated. When false, focusing the discount
     * field asks for approval.
     */
    var allowDiskon = false
    private val accessPermission = AccessPermission()
    /**
     * Holds the five approval fields in the order AccessCode, AccessName, ReferenceTable,
     * GivenByUsername, Reason. save reads them back by index 0 to 4, so that order must stay as it
     * is. Null means no discount approval, and save stores none.
     */
    private var discountGrant: Array<String>? = null

    companion object {
        fun newInstance(
            saleItemDetail: SaleItemDetail,
            mInterface: EditTransactionDialogInterface,
            allowEditPrice: Boolean,
            goposOptions: GoposOptions,
            opsiMakan: MasterOpsiMakan?,
            isHistory: Boolean,
            repeatOrderNumber: Int
        ): EditTransactionDialog {
            val f = EditTransactionDialog()
            f.saleItemDetail = saleItemDetail
            f.mInterface = mInterface
            f.allowEditPrice = allowEditPrice
            f.goposOptions = goposOptions
            f.opsiMakan = opsiMakan
            f.isHistory = isHistory
            f.repeatOrderNumber = repeatOrderNumber
            // prevQty is taken here, before any edit, from the line's current Quantity.
            f.prevQty = saleItemDetail.Quantity
            return f
        }
    }

    /** The line was ordered in an earlier round of this sale. */
    private val isOrdered: Boolean
        get() = repeatOrderNumber > saleItemDetail.RepeatOrderNumber

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as? BaseActivity)?.activityComponent?.inject(this)
        // The presenter must be injected before this call. Attaching here and detaching in
        // onDestroyView keep it bound only while a view exists.
        editTransactionPresenter.attachView(this)
        return inflater.inflate(R.layout.dialog_edit_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val user = LoginHelper.getInstance().user
        // Example: ItemName Tea with VarianName Large shows "Tea - Large"; an empty variant name
        // shows just "Tea".
        view.findViewById<TextView>(R.id.tvItemName).text =
            saleItemDetail.ItemName + if (saleItemDetail.VarianName.isNotEmpty()) " - ${saleItemDetail.VarianName}" else ""
        val etQty = view.findViewById<AutoCompleteTextView>(R.id.etQty)
        etQty.setText(util.formatDecimalToPrice(context, saleItemDetail.Quantity))
        val etPrice = view.findViewById<EditText>(R.id.etUnitPrice)
        etPrice.setText(util.formatDecimalToPrice(context, saleItemDetail.UnitPrice))
        etPrice.isEnabled = allowEditPrice
        val etDiscount = view.findViewById<AutoCompleteTextView>(R.id.editDiscount)
        etDiscount.setText(saleItemDetail.Discount)
        allowDiskon = user?.AllowKetikDiskon == 1
        // The prompt opens when the field gains focus, before any typing, and again on every later
        // focus while allowDiskon is false. A user with AllowKetikDiskon 1 never sees it.
        etDiscount.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && !allowDiskon) {
                eskalasiDialog = EskalasiDialog(null, EditDiscountEskalasiListener(this), EskalasiDialog.TAMBAH_DISKON)
                eskalasiDialog.show("eskalasi", childFragmentManager)
            }
        }
        view.findViewById<EditText>(R.id.etNote).setText(saleItemDetail.Note)

        // Each tap moves the quantity by exactly one unit, whatever decimals the field holds.
        view.findViewById<Button>(R.id.btnPlus).setOnClickListener { changeQty(1.0) }
        view.findViewById<Button>(R.id.btnMinus).setOnClickListener { changeQty(-1.0) }
        view.findViewById<Button>(R.id.btnUbahVarian).apply {
            // The button shows only when the line has a Variant object or at least one modifier.
            visibility = if (saleItemDetail.Variant != null || saleItemDetail.Details_Modifier.isNotEmpty()) View.VISIBLE else View.GONE
            setOnClickListener {
                // Variant mode needs a non-null Variant with a non-zero VarianID. A line whose
                // Variant exists with VarianID 0 opens in modifier mode.
                val mode = if (saleItemDetail.Variant != null && saleItemDetail.Variant.VarianID != 0)
                    ChooseVariantDialog.MODE.VARIANT else ChooseVariantDialog.MODE.MODIFIER
                ChooseVariantDialog.newInstance(requireContext(), saleItemDetail, VariantChooserListener(this@EditTransactionDialog),
                    mode, opsiMakan ?: MasterOpsiMakan(), 2, saleItemDetail.FreePromoID)
                    .show(childFragmentManager, "ChooseVariantDialog")
            }
        }
        view.findViewById<Button>(R.id.btnHapus).setOnClickListener {
            // Deleting a line from an earlier round needs AllowHapusOrder 1 or an approval. A line
            // of the current round, or one deleted by a user holding the right, is deleted at
            // once.
            if (isOrdered && user?.AllowHapusOrder != 1) {
                eskalasiDialog = EskalasiDialog(0, EditHapusOrderEskalasiListener(this), EskalasiDialog.HAPUS_ITEM_ORDER)
                eskalasiDialog.show("eskalasi", childFragmentManager)
            } else {
                editTransactionPresenter.deleteTransactionItem(saleItemDetail, mInterface)
            }
        }
        view.findViewById<Button>(R.id.btnBatal).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.btnSimpan).setOnClickListener { save() }
    }

    /**
     * Lowering an ordered line below its ordered quantity asks for the right to reduce it first;
     * QtyGrantedCallback writes the new quantity once it is granted.
     */
    private fun changeQty(step: Double) {
        val etQty = requireView().findViewById<AutoCompleteTextView>(R.id.etQty)
        // The field's formatted text is parsed back to a number before the step is added. A result
        // below 0 stops the tap, so the quantity never goes negative.
        val qty = util.FormattedStringToDouble(context, etQty.text.toString()) + step
        if (qty < 0) return
        // Approval is needed only when lowering an ordered line below prevQty without
        // AllowHapusOrder. Example: with prevQty 3 and the field at 3, minus gives 2 < 3, which
        // asks for approval. With the field at 5, minus gives 4, which is written directly.
        if (step < 0 && isOrdered && qty < prevQty && LoginHelper.getInstance().user?.AllowHapusOrder != 1) {
            // Each request gets a fresh BooleanRef, handed to QtyGrantedCallback together with the
            // target quantity.
            val granted = Ref.BooleanRef()
            eskalasiDialog = EskalasiDialog(null, object : EskalasiDialogInterface {
                override fun onEditQuantity(AllowLogin: String, AccessCode: String, AccessName: String, ReferenceTable: String, GivenByUsername: String, Reason: String) {
                    // qty was fixed when minus was tapped, so the value applied after approval is
                    // that number, not a re-read of the field.
                    QtyGrantedCallback(granted, this@EditTransactionDialog).invoke(qty)
                }

                // Closing the approval without a grant leaves the field as it was.
                override fun onDismiss(justDismissNotGranted: Boolean) {}
            }, EskalasiDialog.MENGURANGI_QUANTITY)
            eskalasiDialog.show("eskalasi", childFragmentManager)
            // Returning here keeps the lowered value out of the field until the approval callback
            // writes it.
            return
        }
        etQty.setText(util.formatDecimalToPrice(context, qty))
    }

    private fun save() {
        val view = requireView()
        // Price and discount are copied into the line here. Quantity and note are passed to the
        // presenter instead, together with prevQty.
        saleItemDetail.UnitPrice = util.FormattedStringToDouble(context, view.findViewById<EditText>(R.id.etUnitPrice).text.toString())
        saleItemDetail.Discount = view.findViewById<AutoCompleteTextView>(R.id.editDiscount).text.toString()
        // A pending discount approval is stored before the line is saved, tied to the line's
        // TransactionID and TransactionDeviceNo.
        discountGrant?.let {
            eskalsiUserPresenter.saveAccessPermission(requireContext(), accessPermission, it[0], it[1], it[2], it[3], it[4],
                saleItemDetail.TransactionID, saleItemDetail.TransactionDeviceNo)
        }
        editTransactionPresenter.saveTransactionItem(saleItemDetail, mInterface,
            view.findViewById(R.id.etQty), prevQty, view.findViewById<EditText>(R.id.etNote).text.toString())
    }

    /** The variant or modifiers chosen again: the line takes them over. */
    fun afterUbahVariantOrModifier(sid: ArrayList<SaleItemDetail>) {
        // Only the first chosen detail is used. An empty list leaves the line untouched.
        val chosen = sid.firstOrNull() ?: return
        saleItemDetail.Variant = chosen.Variant
        saleItemDetail.VarianID = chosen.VarianID
        saleItemDetail.VarianDeviceNo = chosen.VarianDeviceNo
        saleItemDetail.VarianName = chosen.VarianName
        saleItemDetail.VarianPrice = chosen.VarianPrice
        // The chooser's price replaces UnitPrice and, through the field update below, any price
        // typed before.
        saleItemDetail.UnitPrice = chosen.UnitPrice
        saleItemDetail.Details_Modifier = chosen.Details_Modifier
        // Safe calls skip the screen update if the dialog's view no longer exists; the line itself
        // is still updated.
        view?.findViewById<TextView>(R.id.tvItemName)?.text =
            saleItemDetail.ItemName + if (saleItemDetail.VarianName.isNotEmpty()) " - ${saleItemDetail.VarianName}" else ""
        view?.findViewById<EditText>(R.id.etUnitPrice)?.setText(util.formatDecimalToPrice(context, saleItemDetail.UnitPrice))
    }

    /** Discount typing approved: the approval is stored with the line when it is saved. */
    fun tambahDiskon(AccessCode: String, AccessName: String, ReferenceTable: String, GivenByUsername: String, Reason: String) {
        // Only kept here; save writes it, so closing without saving stores no discount approval.
        discountGrant = arrayOf(AccessCode, AccessName, ReferenceTable, GivenByUsername, Reason)
    }

    /** Deleting an ordered line approved: the approval is stored and the line cancelled. */
    fun hapusOrder(AccessCode: String, AccessName: String, ReferenceTable: String, GivenByUsername: String, Reason: String) {
        // The approval is stored first, then the line is deleted, with no further check of
        // isOrdered.
        eskalsiUserPresenter.saveAccessPermission(requireContext(), accessPermission, AccessCode, AccessName, ReferenceTable,
            GivenByUsername, Reason, saleItemDetail.TransactionID, saleItemDetail.TransactionDeviceNo)
        editTransactionPresenter.deleteTransactionItem(saleItemDetail, mInterface)
    }

    /**
     * The presenter's success report closes the dialog after both a save and a delete.
     */
    override fun onDataChanged() {
        dismiss()
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun onDestroyView() {
        // Detaches before the base teardown, so no presenter result reaches a dialog without a
        // view.
        editTransactionPresenter.detachView()
        super.onDestroyView()
    }
}
