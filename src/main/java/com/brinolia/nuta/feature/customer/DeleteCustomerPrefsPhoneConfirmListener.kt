/*
 * Deletes the chosen customer when the confirm action of a dialog is invoked. On non-tablet
 * devices it first drops the customer's ID from the comma-separated "customer_new" entry kept in
 * private shared preferences.
 */
package com.brinolia.nuta.feature.customer

import android.content.Context
import android.content.DialogInterface
import com.brinolia.nuta.dataclass.MasterCustomer

class DeleteCustomerPrefsPhoneConfirmListener(private val activity: CustomerActivity, private val masterCustomer: MasterCustomer) : Function1<DialogInterface, Unit> {

    override fun invoke(it: DialogInterface) {
        if(!activity.isTablet()) {
            val sharedPref = activity.getSharedPreferences("customer_preferences", Context.MODE_PRIVATE)
            val customerNewId = sharedPref.getString("customer_new", "")
            // An absent entry defaults to "" and is skipped. Otherwise, for example, "12,5" with
            // CustomerID 12 becomes "5". The first exact match is removed, and apply() saves the
            // result before deleteData runs.
            if(customerNewId != ""){
                val convertNewId = customerNewId?.split(",")?.toMutableList()
                convertNewId?.remove(masterCustomer.CustomerID.toString())

                val string = convertNewId?.joinToString(",")

                with(sharedPref.edit()){
                    putString("customer_new", string)
                    apply()
                }
            }
        }
        activity.customerPresenter.deleteData(masterCustomer)
    }
}
