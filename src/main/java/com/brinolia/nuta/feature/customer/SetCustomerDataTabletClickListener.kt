/*
 * Click action that runs the base onClick and then hands the bound customer to the activity's
 * setData.
 */
package com.brinolia.nuta.feature.customer

import android.view.View
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.utils.NutaOnClickListener

class SetCustomerDataTabletClickListener(private val activity: CustomerActivity, private val data: MasterCustomer) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        super.onClick(v)
        activity.setData(data)
    }
}
