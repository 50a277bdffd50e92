/*
 * No-argument confirm callback that runs MasterCustomer.DeleteAll with the activity, then has the
 * presenter reload its data afterwards.
 */
package com.brinolia.nuta.feature.customer

import com.brinolia.nuta.dataclass.MasterCustomer

class ConfirmDeleteAllAction(
    private val activity: CustomerActivity
) : () -> Unit {
    override fun invoke() {
        MasterCustomer.DeleteAll(activity)
        activity.customerPresenter.loadData()
    }
}
