/*
 * Handles choosing a customer from the list. A member gets the loyalty reward view instead when
 * the presenter's member feature check passes and CashierFragment.needCustomerCheck is false. Any
 * other customer is published as the selection, returned to the caller through the activity's own
 * intent, and followed by a member rewards event before the screen finishes.
 */
package com.brinolia.nuta.feature.customer

import android.app.Activity
import android.view.View
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.model.EventModel.EventMemberRewards
import com.brinolia.nuta.utils.NutaOnClickListener

class SelectCustomerPhoneClickListener(private val data: MasterCustomer, private val activity: CustomerActivity) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        super.onClick(v)
        if (data.IsMember == 1 && activity.customerPresenter.needShowMemberFeature() && !CashierFragment.needCustomerCheck) {
            activity.showLoyaltyReward(data)
        } else {
            // inOrder becomes true when checkIsCustomerInOrder finds any entries for this
            // customer's real ID, name and device number.
            val result = MasterCustomer().checkIsCustomerInOrder(activity, data.RealCustomerID, data.CustomerName, data.DeviceNo)
            activity.publishCustomerEvent(data)
            activity.intent.apply {
                putExtra("inOrder", result.isNotEmpty())
                putExtra("name", this@SelectCustomerPhoneClickListener.data.CustomerName)
                putExtra("email", this@SelectCustomerPhoneClickListener.data.CustomerEmail)
                activity.setResult(Activity.RESULT_OK, this)
            }
            activity.rxBus.publish(EventMemberRewards(activity.masterCustomer, null))
            activity.finish()
        }
    }
}
