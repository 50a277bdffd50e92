/*
 * Closes the customer screen without choosing a customer: it publishes a null customer event, then
 * finishes with RESULT_OK and no result data.
 */
package com.brinolia.nuta.feature.customer

import android.app.Activity
import android.view.View
import com.brinolia.nuta.utils.NutaOnClickListener

class ExitCustomerClickListener(private val activity: CustomerActivity) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        super.onClick(v)
        activity.publishCustomerEvent(null)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
