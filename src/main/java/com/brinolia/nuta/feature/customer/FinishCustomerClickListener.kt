/*
 * Click handler that publishes a null customer event, sets RESULT_OK and finishes the activity, in
 * that order so the result is set before finishing.
 */
package com.brinolia.nuta.feature.customer

import android.app.Activity
import android.view.View
import com.brinolia.nuta.utils.NutaOnClickListener

class FinishCustomerClickListener(
    private val activity: CustomerActivity
) : NutaOnClickListener() {
    override fun onSingleClick(view: View?) {
        super.onClick(view)
        activity.publishCustomerEvent(null)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
