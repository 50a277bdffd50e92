/*
 * newInstance fills purchaseItemDetail, the callback, the edit flag and the options before the
 * dialog is shown. initProperties reads them, so a dialog built any other way fails on the unset
 * lateinit purchaseItemDetail. Save and delete go to EditPurchasePresenter together with the
 * callback. The presenter answers the dialog through onDataChanged, which closes it, or through
 * setError.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Edits the quantity and note of one purchase line, or removes the line; EditPurchasePresenter
 * writes the values and calls back through EditPurchaseDialogInterface.
 */
class EditPurchaseDialog : BaseDialogFragment(), EditPurchaseInterface {

    interface EditPurchaseDialogInterface {
        /**
         * The edited line comes back together with its quantity from before the edit.
         */
        fun setData(p: PurchaseItemDetail, prevQty: Double)
        fun deleteData()
    }

    @Inject
    lateinit var editPurchasePresenter: EditPurchasePresenter

    lateinit var purchaseItemDetail: PurchaseItemDetail
    var dialogInterface: EditPurchaseDialogInterface? = null
    /**
     * When false, both fields are disabled and save and delete are hidden, leaving a read-only
     * view that can only be cancelled.
     */
    var isAllowEdit = true
    var options: GoposOptions? = null

    companion object {
        fun newInstance(purchaseItemDetail: PurchaseItemDetail, dialogInterface: EditPurchaseDialogInterface,
                        isAllowEdit: Boolean, goposOptions: GoposOptions): EditPurchaseDialog {
            val dialog = EditPurchaseDialog()
            dialog.purchaseItemDetail = purchaseItemDetail
            dialog.dialogInterface = dialogInterface
            dialog.isAllowEdit = isAllowEdit
            dialog.options = goposOptions
            return dialog
        }
    }

    override fun initLayout(): Int = R.layout.dialog_edit_purchase

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        editPurchasePresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        val etQty = view.findViewById<AutoCompleteTextView>(R.id.etQty)
        val etNote = view.findViewById<AutoCompleteTextView>(R.id.etNote)
        // Read before any edit, because the presenter receives this same purchaseItemDetail object
        // and may write the new quantity into it.
        val prevQty = purchaseItemDetail.Quantity
        view.findViewById<TextView>(R.id.tvItemName).text = purchaseItemDetail.ItemName
        etQty.setText(util.formatDecimalToPrice(context, purchaseItemDetail.Quantity))
        etNote.setText(purchaseItemDetail.Note)
        etQty.isEnabled = isAllowEdit
        etNote.isEnabled = isAllowEdit
        view.findViewById<View>(R.id.btnSave).visibility = if (isAllowEdit) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.btnDelete).visibility = if (isAllowEdit) View.VISIBLE else View.GONE

        view.findViewById<View>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnSave).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // The presenter reads and parses the two text fields itself; the dialog passes the
                // views, not values.
                editPurchasePresenter.saveTransactionItem(purchaseItemDetail, dialogInterface, etQty, prevQty, etNote)
            }
        })
        view.findViewById<View>(R.id.btnDelete).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                editPurchasePresenter.deleteTransactionItem(purchaseItemDetail, dialogInterface)
            }
        })
    }

    override fun onDataChanged() {
        // Closing is left to the presenter's answer, so the dialog stays up until the presenter
        // reports a change.
        dismiss()
    }

    override fun setError(message: String) {
        util.Alert(context, message)
    }

    override fun setMessage(message: String) {
    }

    override fun destroy() {
        editPurchasePresenter.detachView()
    }
}
