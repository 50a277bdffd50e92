/*
 * Links InputCustomerActivity to MasterCustomer's own storage methods. loadData reads one record
 * by ID and pushes it to the view. saveData writes the record and then reports success or the
 * error text.
 */
package com.brinolia.nuta.feature.customer

import android.content.Context
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.EventRefreshCustomer
import com.brinolia.nuta.network.InterfaceWS
import javax.inject.Inject

/**
 * Loads, adds and updates one customer for InputCustomerActivity. A save or update that succeeds
 * also publishes EventRefreshCustomer so open customer lists reload.
 */
class InputCustomerPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val ws: InterfaceWS
) : BasePresenter<InputCustomerPresenter.Interface>() {

    interface Interface : BaseInterface {
        fun setData(masterCustomer: MasterCustomer)
        fun successSave(masterCustomer: MasterCustomer)
    }

    /**
     * With no view attached, the safe call skips the whole call, so getCustomerByID is not run at
     * all.
     */
    fun loadData(customerId: Int) {
        mvpView?.setData(MasterCustomer().getCustomerByID(context, customerId))
    }

    fun saveData(masterCustomer: MasterCustomer, isEdit: Boolean) {
        // An empty string means success. Any other text is treated as the error message.
        val errorMsg = if (isEdit) masterCustomer.updateCustomer(context) else masterCustomer.addCustomer(context)
        if (errorMsg.isEmpty()) {
            // Runs before successSave, which finishes the activity.
            RxBus.publish(EventRefreshCustomer())
            mvpView?.successSave(masterCustomer)
        } else {
            mvpView?.setError(errorMsg)
        }
    }
}
