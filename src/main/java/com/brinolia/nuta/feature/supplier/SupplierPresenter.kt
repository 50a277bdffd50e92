/*
 * Runs supplier add, update, delete and list loading for a SupplierInterface view, leaving storage
 * to MasterSupplier methods that return an error string, which is empty on success. Each non-empty
 * error is passed to the view's setError. attachView registers a broadcast receiver for the
 * mastercustomer action and detachView unregisters it, so the two calls must be paired in that
 * order.
 */
package com.brinolia.nuta.feature.supplier

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

class SupplierPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val ws: InterfaceWS
) : BasePresenter<SupplierInterface>(), IUpdateListener {

    /**
     * Created fresh on each attachView; detachView unregisters the receiver created last.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    override fun attachView(baseInterface: SupplierInterface) {
        super.attachView(baseInterface)

        dataUpdateEvent = DataUpdateEvent(this)
        // From API 33 the receiver is registered as not exported, so other apps cannot send
        // broadcasts to it.
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercustomer"), Context.RECEIVER_NOT_EXPORTED)
        else
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".mastercustomer"))
    }

    override fun detachView() {
        super.detachView()
        context.unregisterReceiver(dataUpdateEvent)
    }

    fun saveData(options: GoposOptions, masterSupplier: MasterSupplier) {
        // The supplier gets this device's number before it is stored.
        masterSupplier.DeviceNo = options.DeviceNo
        val err = masterSupplier.addSupplier(context)
        if (err.isEmpty()) {
            mvpView?.successSave()
        } else {
            mvpView?.setError(err)
        }
    }

    fun deleteData(supplierDetail: MasterSupplier) {
        val err = supplierDetail.deleteSupplier(context)

        if (err.isEmpty()) {
            // After a successful delete the whole list is read again and pushed to the view,
            // instead of one item being removed.
            loadData()
        } else {
            mvpView?.setError(err)
        }
    }

    fun updateData(masterSupplier: MasterSupplier) {
        val err = masterSupplier.updateSupplier(context)
        if (err.isEmpty()) {
            mvpView?.successSave()
        } else {
            mvpView?.setError(err)
        }
    }

    /**
     * Observable.just takes a value that is already computed, so the list is read synchronously
     * each time this getter runs, before anything subscribes.
     */
    val masterSupplier: Observable<ArrayList<MasterSupplier>>
        get() = Observable.just(MasterSupplier().getListSupplier(context))

    /**
     * No subscribeOn is set, so the read runs on the calling thread and only delivery to setList
     * moves to the main thread; disposables keeps the subscription.
     */
    fun loadData() {
        disposables?.add(
            masterSupplier.observeOn(AndroidSchedulers.mainThread())
                .subscribe{ supplier -> mvpView?.setList(supplier) }
        )
    }

    fun loadData(supplierID: Int, options: GoposOptions) {
        mvpView?.setData(MasterSupplier().getSupplierByID(context, supplierID))
    }

    override fun onDataUpdate(tableName: String?, Msg: String?) {
        TODO("not implemented")
    }

    override fun onDataUpdateWithIntent(tableName: String?, intent: Intent?) {
        TODO("not implemented")
    }
}
