/*
 * Presenter for the purchase receipt screen. It listens for master-data broadcasts and RxBus
 * events, and keeps a dictionary of master items. attachView registers a broadcast receiver and
 * detachView unregisters it, so the two calls have to be paired. listen should be called after
 * attachView so the bus subscriptions go into the presenter's disposables, and it also loads the
 * item dictionary.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventRefreshDiscount
import com.brinolia.nuta.model.EventModel.EventRefreshTax
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class ReceiptPurchasePresenter @Inject constructor(@ActivityContext private val context: Context, private val rxBus: RxBus)
    : BasePresenter<ReceiptPurchaseInterface>(), IUpdateListener {

    var labels = ArrayList<String>()
    /**
     * Keyed master items that listen fills from getDictionaryItems2.
     */
    var _dictItem = HashMap<String, MasterItem>()

    override fun attachView(baseInterface: ReceiptPurchaseInterface) {
        super.attachView(baseInterface)

        // The receiver sends its callbacks back to this presenter through IUpdateListener.
        dataUpdateEvent = DataUpdateEvent(this)
        val intf = IntentFilter()

        intf.addAction(util.ROOT_PACKAGE + ".masteropsimakan")
        intf.addAction(util.ROOT_PACKAGE + ".mastertax")
        intf.addAction(util.ROOT_PACKAGE + ".masterpromo")

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(dataUpdateEvent, intf, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(dataUpdateEvent, intf)
        }
    }

    override fun detachView() {
        super.detachView()

        // The receiver is only unregistered if attachView created one.
        dataUpdateEvent?.let {
            context.unregisterReceiver(dataUpdateEvent)
        }
    }

    fun listen() {
        // RxBus
        disposables?.let {
            // The subscription is kept only when disposables exists. Otherwise nothing is
            // subscribed.
            it.add(rxBus.listen(EventRefreshDiscount::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            })
        }
        disposables?.let {
            it.add(rxBus.listen(EventRefreshTax::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe{
            })
        }

        _dictItem = MasterItem.getDictionaryItems2(context)
    }
    private var dataUpdateEvent: DataUpdateEvent? = null
    override fun onDataUpdate(type: String?, value: String?) {
    }

    override fun onDataUpdateWithIntent(type: String?, intent: Intent?) {
    }
}
