/*
 * Presenter that keeps a waitress screen in step with stored waitress records. attachView
 * registers a broadcast receiver for the master-waitress action, and detachView removes it, so the
 * two must be called in pairs and in that order. Ids from broadcasts arrive in onDataUpdate and
 * become single-row add or remove calls on the view. RxBus refresh events and successful deletes
 * reload the whole list through loadData. Save, update and delete return an error string, and an
 * empty string means success.
 */
package com.brinolia.nuta.feature.waitress

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log

import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventRefreshWaitress
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

class WaitressPresenter @Inject constructor(@ActivityContext val context: Context,
                                            val dbAdapter: DBAdapter,
                                            val ws: InterfaceWS,
                                            val rxBus: RxBus) : BasePresenter<WaitressInterface>(),
        IUpdateListener {

    /**
     * Assigned only in attachView, so calling detachView first throws because this lateinit field
     * is still unset.
     */
    private lateinit var dataUpdateEvent: DataUpdateEvent

    override fun attachView(mvpView: WaitressInterface) {
        super.attachView(mvpView)
        // inisiasi class update
        dataUpdateEvent = DataUpdateEvent(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver must state whether it is exported, and not exported
            // limits delivery to broadcasts sent by this app.
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".masterwaitress"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".masterwaitress"))
        }
    }

    override fun detachView() {
        super.detachView()
        context.unregisterReceiver(dataUpdateEvent)
    }

    fun listen() {
        // Each refresh event reloads the whole list on the main thread, and the subscription is
        // kept in disposables with the others.
        disposables?.add(rxBus.listen(EventRefreshWaitress::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.e("refersh", "true")
                    loadData()
                })
    }

    fun loadData() {
        disposables?.add(getMasterWaitress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { myAreas ->
                    mvpView?.setList(myAreas)
                })
    }

    fun loadData(area_id: Int, goptions: GoposOptions) {
        mvpView?.let { mvpView ->
            val myAreas = MasterWaitress().getWaitressByID(context, area_id)
            mvpView.setData(myAreas)
        }
    }

    fun saveData(goptions: GoposOptions, area: MasterWaitress) {
        // The device number is taken from the options and overwrites any value already on the
        // record before the insert.
        area.DeviceNo = goptions.DeviceNo
        area.addWaitress(context).let {
            if (it.isNotEmpty()) {
                mvpView?.setError(it)
            } else mvpView?.successSave()
        }
    }

    fun deleteData(area: MasterWaitress) {
        val cek = area.deleteWaitress(context)
        // A successful delete reloads the full list rather than removing one row.
        if (cek.isEmpty()) loadData()
        else mvpView?.setError(cek)
    }

    fun updateData(area: MasterWaitress) {
        val cek = area.updateWaitress(context)
        if (cek.isEmpty()) mvpView?.successSave()
        else mvpView?.setError(cek)
    }

    fun getMasterWaitress(): Observable<ArrayList<MasterWaitress>> {
        // Observable.just takes a ready value, so the list query runs on the caller's thread when
        // this method is called, and observeOn in loadData only moves delivery.
        return Observable.just(MasterWaitress().getListWaitress(context))
    }

    fun loadWaitressHistory(goptions: GoposOptions, realWaitressID: Int, deviceNo: Int) {

    }

    override fun onDataUpdate(location: String?, id: String?) {
        id?.let {
            if (it.contains('#')) {
                // Counts '#' characters as the length lost when they are removed. "12#3" gives 4 -
                // 3 = 1, which is an insert or update of waitress 12 on device 3. "12#3#" gives 5
                // - 3 = 2 and is read as a delete of the same pair.
                val length = it.length

                val cr = it.replace("#", "").length

                val split = it.split("#")

                if (length - cr == 1) {
                    // insert atau update
                    val realWaitressID: Int = split[0].toInt()
                    val deviceNo: Int = split[1].toInt()

                    val item = MasterWaitress().getWaitressByIDAndDevice(context, realWaitressID, deviceNo)

                    mvpView?.addWaitressToList(item)
                } else {
                    // delete
                    mvpView?.let { view ->
                        val realWaitressID: Int = split[0].toInt()
                        val deviceNo: Int = split[1].toInt()
                        view.deleteWaitressFromList(realWaitressID, deviceNo)
                    }
                }
            }
        }
    }

    override fun onDataUpdateWithIntent(location: String?, intent: Intent?) {

    }

}
