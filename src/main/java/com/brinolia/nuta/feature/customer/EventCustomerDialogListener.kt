/*
 * Receives the choices made in the customer action dialog. Edit puts the activity into EDIT mode
 * and starts InputCustomerActivity for the selected customer ID. Delete shows a confirmation alert
 * whose positive action is DeleteCustomerPrefsPhoneConfirmListener.
 */
package com.brinolia.nuta.feature.customer

import android.content.Intent
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dialog.EventCustomerDialog
import com.brinolia.nuta.extension.buildAlertDialog

class EventCustomerDialogListener(private val activity: CustomerActivity) : EventCustomerDialog.EventCustomerDialogInterface {

    override fun onEditClick(masterCustomer: MasterCustomer, position: Int) {

        activity.mode = CustomerActivity.MODE.EDIT
        // redirect to the edit menu
        val intent = Intent(activity, InputCustomerActivity::class.java)
        intent.putExtra("customer_edit", InputCustomerActivity.MODE.EDIT)

        // The fromFinance flag is passed on only when this customer screen was itself opened with
        // that extra.
        if (activity.intent?.hasExtra("fromFinance") == true) {
            intent.putExtra("fromFinance", true)
        }
        intent.putExtra("customer_id", masterCustomer.CustomerID)
        // The activity is started with request code 2, so its result comes back to the customer
        // activity under that code.
        activity.startActivityForResult(intent, 2)
    }

    override fun onDeleteClick(masterCustomer: MasterCustomer, position: Int) {
        // The confirmation message includes the customer's name, and nothing is deleted until the
        // positive button is pressed.
        activity.buildAlertDialog(activity.getString(R.string.konfirmasi), activity.getString(R.string.apakah_anda_yakin_menghapus_pelanggan, masterCustomer.CustomerName), positiveAction = DeleteCustomerPrefsPhoneConfirmListener(activity, masterCustomer)).show()
    }
}
