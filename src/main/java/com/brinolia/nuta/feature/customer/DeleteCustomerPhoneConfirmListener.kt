/*
 * Confirm action for a dialog: when it is invoked, it hands the bound customer to the activity
 * presenter's deleteData, with no other step.
 */
package com.brinolia.nuta.feature.customer

import android.content.DialogInterface
import com.brinolia.nuta.dataclass.MasterCustomer

class DeleteCustomerPhoneConfirmListener(private val activity: CustomerActivity, private val data: MasterCustomer) : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        activity.customerPresenter.deleteData(data)
    }
}
