/*
 * On a single click, opens a confirmation dialog that names this row's customer. The dialog's
 * positive action, DeleteCustomerPhoneConfirmListener, gets the captured customer and deletes it
 * through the activity's presenter.
 */
package com.brinolia.nuta.feature.customer

import android.view.View
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * data is the record to delete. holder is used only to read the name shown in its row.
 */
class DeleteCustomerPhoneClickListener(private val data: MasterCustomer, private val activity: CustomerActivity, private val holder: CustomerActivity.ViewHolderCustomer) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        super.onClick(v)
        // The prompt shows the name as displayed in tvName.
        activity.buildAlertDialog(activity.getString(R.string.konfirmasi_hapus), activity.getString(R.string.konfirm_delete_pelanggan, holder.itemView.findViewById<TextView>(R.id.tvName).textToString()), positiveAction = DeleteCustomerPhoneConfirmListener(activity, data)).show()
    }
}
