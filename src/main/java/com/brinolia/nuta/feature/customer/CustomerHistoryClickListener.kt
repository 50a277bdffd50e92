/*
 * Single-click handler that opens a customer's history. It shows the progress bar, stores the
 * customer's name on the activity, switches the view flipper, and then starts the presenter's
 * history load for that customer.
 */
package com.brinolia.nuta.feature.customer

import android.view.View
import android.widget.ProgressBar
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.NutaOnClickListener

class CustomerHistoryClickListener(
    private val activity: CustomerActivity,
    private val customer: MasterCustomer
) : NutaOnClickListener() {
    override fun onSingleClick(view: View?) {
        val customerProgressBar = activity.findViewById<ProgressBar>(R.id.progressBar)

        customerProgressBar.visible()
        activity.customerName = customer.CustomerName
        // Switches to the flipper's third child (index 2) before the load is started, so the
        // progress bar shown above stays in view while loading.
        activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        activity.customerPresenter.loadCustomerHistory(
            activity.goposOptions,
            customer.RealCustomerID,
            customer.DeviceNo
        )
    }
}
