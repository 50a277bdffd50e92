/*
 * Supplies master items to an ItemStokInterface view, either the full list of non-sales items
 * ordered by name or a single item looked up by ID. Both are read through MasterItem using the
 * activity context. While a view is attached, the presenter holds a broadcast receiver for the
 * ROOT_PACKAGE ".masteritem" action. detachView unregisters that receiver, so each detach must
 * follow an attach.
 */
package com.brinolia.nuta.feature.report.itemstok

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

import javax.inject.Inject

class ItemStokPresenter @Inject constructor(
    @ActivityContext val context: Context,
    val dbAdapter: DBAdapter,
    val ws: InterfaceWS,
    val rxBus: RxBus
) : BasePresenter<ItemStokInterface>(), IUpdateListener {

    /**
     * This holds the receiver registered in attachView, so that detachView can unregister the same
     * instance.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    override fun attachView(baseInterface: ItemStokInterface) {
        super.attachView(baseInterface)

        dataUpdateEvent = DataUpdateEvent(this)
        // From API 33, the flags overload is used, and RECEIVER_NOT_EXPORTED accepts only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                dataUpdateEvent,
                IntentFilter("${util.ROOT_PACKAGE}.masteritem"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(dataUpdateEvent, IntentFilter("${util.ROOT_PACKAGE}.masteritem"))
        }
    }

    override fun detachView() {
        super.detachView()
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        context.unregisterReceiver(dataUpdateEvent)
    }

    override fun onDataUpdate(key: String?, data: String?) {}

    override fun onDataUpdateWithIntent(key: String?, data: Intent?) {}

    fun loadData() {
        disposables?.add(
            getMasterItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mvpView?.setList(it)
                }
        )
    }

    fun loadData(id: Int, goposOptions: GoposOptions){
        // This lookup runs synchronously on the calling thread, and no disposable is involved.
        mvpView?.setData(MasterItem.getItemByID(context, id))
    }

    fun getMasterItem(): Observable<ArrayList<MasterItem>> {
        // Observable.just evaluates its argument immediately. The query therefore runs when
        // getMasterItem is called, not when something subscribes.
        return Observable.just(
            MasterItem.getAllMasterItemNonPenjualanOrderByName(context)
        )
    }
}
