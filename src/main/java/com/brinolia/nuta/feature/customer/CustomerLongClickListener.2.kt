package com.brinolia.nuta.feature.customer

import android.content.Intent
import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dialog.EventCustomerDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.utils.LoginHelper

/**
 * Long-press handler for one customer row, offering edit and delete through a dialog when the
 * logged-in user holds either permission.
 */
class CustomerLongClickListener(
    private val customer: MasterCustomer,
    private val activity: CustomerActivity
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        val user = LoginHelper.getInstance().user

        // Returning false when the user may neither edit nor delete leaves the long press
        // unconsumed, so no dialog opens.
        return if (user.AllowEditCustomer != 0 || user.AllowHapusCustomer != 0) {
            val eventCustomerDialog = EventCustomerDialog(object :
                EventCustomerDialog.EventCustomerDialogInterface {
                override fun onEditClick(
                    masterCustomer: MasterCustomer,
                    position: Int
                ) {
                    activity.mode = CustomerActivity.MODE.EDIT
                    val intent = Intent(activity, InputCustomerActivity::class.java)
                    intent.putExtra(
                        "customer_edit",
                        InputCustomerActivity.MODE.EDIT
                    )

                    // The intent was just created and holds only "customer_edit", so this check is
                    // false and "fromFinance" is never set here.
                    if (intent.hasExtra("fromFinance"))
                        intent.putExtra("fromFinance", true)
                    intent.putExtra("customer_id", masterCustomer.CustomerID)
                    // Request code 2 is what the activity's result handling sees when the edit
                    // screen returns.
                    activity.startActivityForResult(intent, 2)
                }

                override fun onDeleteClick(
                    masterCustomer: MasterCustomer,
                    position: Int
                ) {
                    // Deletion runs only after the user confirms; DeleteCustomerAction is the
                    // positive-button callback.
                    activity.buildAlertDialog(
                        activity.getString(R.string.konfirmasi_hapus),
                        activity.getString(
                            R.string.apakah_anda_yakin_menghapus_pelanggan,
                            masterCustomer.CustomerName
                        ),
                        yes = DeleteCustomerAction(activity, masterCustomer)
                    ).show()
                }
            }, customer, activity.custId)
            eventCustomerDialog.show(activity.supportFragmentManager, "Event Customer")
            true
        } else {
            false
        }
    }
}
