/*
 * Applies an edit dialog's result to a purchase item, then tells the dialog's callback and the
 * attached view that the data changed.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.content.Context
import android.widget.AutoCompleteTextView
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class EditPurchasePresenter @Inject constructor(
    @ActivityContext val context: Context
) : BasePresenter<EditPurchaseInterface>() {
    fun deleteTransactionItem(
        data: PurchaseItemDetail?,
        editTransactionInterface: EditPurchaseDialog.EditPurchaseDialogInterface?
    ) {
        // The dialog callback runs before the view is told that the data changed.
        editTransactionInterface?.deleteData()
        mvpView?.onDataChanged()
    }

    fun saveTransactionItem(
        data: PurchaseItemDetail,
        editTransactionInterface: EditPurchaseDialog.EditPurchaseDialogInterface?,
        etQty: AutoCompleteTextView,
        prevQty: Double?,
        etNote: AutoCompleteTextView
    ) {
        // util.FormattedStringToDouble parses the formatted quantity text into a Double.
        val qty: Double = util.FormattedStringToDouble(
            context,
            etQty.text.toString()
        )
        // The item is changed in place, so any other holder of this reference sees the new
        // quantity and note.
        data.Quantity=qty
        data.Note=etNote.text.toString()

        // A null previous quantity is passed on as 0.0.
        editTransactionInterface?.setData(data,prevQty?:0.0)
        mvpView?.onDataChanged()
    }
}
