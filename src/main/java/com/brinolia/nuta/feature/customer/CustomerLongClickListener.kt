/*
 * Opens the customer action dialog on a long press and sends its edit and delete choices to an
 * EventCustomerDialogListener bound to the same activity.
 */
package com.brinolia.nuta.feature.customer

import android.view.View
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dialog.EventCustomerDialog
import com.brinolia.nuta.utils.LoginHelper

class CustomerLongClickListener(private val data: MasterCustomer, private val activity: CustomerActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {

        val user = LoginHelper.getInstance().user
        // When both permission flags are 0, the press is not consumed and no dialog appears.
        if (user.AllowEditCustomer == 0 && user.AllowHapusCustomer == 0) {
            return false
        }

        val eventCustomerDialog = EventCustomerDialog(EventCustomerDialogListener(activity), data, activity.custId)
        eventCustomerDialog.show(activity.supportFragmentManager, "Event Customer")
        return true
    }
}
