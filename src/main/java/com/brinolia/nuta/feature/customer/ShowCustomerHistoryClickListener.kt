/*
 * Opens a customer's history: it shows the progress bar, stores the customer's name on the
 * activity and switches the ViewFlipper to child 2.
 */
package com.brinolia.nuta.feature.customer

import android.view.View
import android.widget.ProgressBar
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.NutaOnClickListener

class ShowCustomerHistoryClickListener(private val activity: CustomerActivity, private val data: MasterCustomer) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        activity.findViewById<ProgressBar>(R.id.progressBar).visible()
        activity.customerName = data.CustomerName
        activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        // The history load is keyed by the real customer ID and device number together, and it
        // also uses the activity's gopos options.
        activity.customerPresenter.loadCustomerHistory(activity.goposOptions, data.RealCustomerID, data.DeviceNo)
    }
}
