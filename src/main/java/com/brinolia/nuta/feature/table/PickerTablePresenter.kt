/*
 * Drives the table-picker screen. It builds one PageTableFragment per stored area and hands the
 * list to the view. It also checks or requests activation of the dining-table feature through the
 * api. Subscriptions go into the inherited disposables, and results are delivered on the main
 * thread. Every view call goes through mvpView?, so nothing happens when no view is attached.
 * checkActivasi saves its outcome into GoposOptions before it notifies the view.
 */
package com.brinolia.nuta.feature.table

import android.content.Context
import android.content.DialogInterface

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceVisitNutapos
import com.brinolia.nuta.utils.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

class PickerTablePresenter @Inject constructor(@param:ActivityContext val context: Context, val rxBus: RxBus, val api: InterfaceVisitNutapos) : BasePresenter<PickerTableInterface>() {

    fun listen() {

    }

    fun loadData(masterArea: MasterArea?, goposOptions: GoposOptions) {
        // getFragments runs immediately, because Observable.just evaluates its argument at once.
        // The database reads and setSelectedTab calls therefore happen on the caller's thread, and
        // only setFragments is posted to the main thread.
        disposables?.add(getFragments(masterArea)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fragments -> mvpView?.setFragments(fragments) })
    }

    fun activationTableFeature(expired: String, fiturmejaaktifsampai: String, goposOptions: GoposOptions) {
        val aktivasi_sumber = context.resources.getString(R.string.aktivasi_sumber)
        // The request carries the company and outlet fields from goposOptions, plus
        // aktivasi_sumber read from string resources.
        disposables?.add(api.PostActivaFeature(aktivasi_sumber, expired, fiturmejaaktifsampai, goposOptions.CompanyName,
                goposOptions.CompanyAddress, goposOptions.CompanyEmail, "", goposOptions.OutletID,
                goposOptions.AktivasiMasaAktif, "2")
                .observeOn(AndroidSchedulers.mainThread())
                .uiSubscribe({ body ->
                    val message = body.string()

                    // getJson parses the body separately for each key. A malformed body or a
                    // missing status yields an empty string, which fails the OK test, so the raw
                    // body is shown as an error.
                    if (getJson(message, "status") == "OK") {
                        getJson(message, "pesan")
                    } else {
                        mvpView?.setError("Terjadi kesalahan dengan pesan : $message")
                    }
                }))
    }

    fun checkActivasi(goposOptions: GoposOptions, dlg: DialogInterface, kodebooking: String) {
        // When billing is per transaction and tables are already enabled, the feature counts as
        // active without asking the server. The view is notified and the dialog closes at once.
        if (goposOptions.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION && goposOptions.DiningTable) {
            mvpView?.successFeatureTable()

            dlg.dismiss()
        } else {
            disposables?.add(api.CekAktivaTable(kodebooking)
                    .observeOn(AndroidSchedulers.mainThread())
                    .uiSubscribe({ body ->
                        val ex = body.string()

                        // Unlike getJson, these getString and getBoolean calls throw JSONException
                        // when the body is not JSON or a key is absent.
                        val mainData = JSONObject(ex)

                        val status = mainData.getString("status")
                        val pesan = mainData.getString("pesan")

                        if (status == "OK") {
                            if (mainData.getBoolean("isAktif")) {
                                // The expiry kept encrypted in goposOptions.expired is decrypted
                                // and stored as FiturMejaAktifSampai. Options are saved before the
                                // dialog closes and the view is told.
                                val expired = util.decrypt(context, goposOptions.expired)
                                goposOptions.FiturMejaAktifSampai = expired
                                goposOptions.DiningTable = true
                                goposOptions.Save(context)

                                dlg.dismiss()

                                mvpView?.successFeatureTable()
                            } else {
                                // The server answered OK but not active. The view gets the server
                                // message and the booking code, and the options are left
                                // unchanged.
                                mvpView?.failedFeatureTable(pesan, kodebooking)
                            }
                        } else {
                            // Any status other than OK turns the table feature off and saves that
                            // before the message is shown.
                            goposOptions.DiningTable = false
                            goposOptions.Save(context)

                            mvpView?.setError(pesan)
                        }
                    }))
        }
    }

    /**
     * Returns the string at key, or the initial empty value when parsing or lookup throws.
     */
    private fun getJson(ex: String, key: String): String {
        var output = ""

        try {
            val jsonObject = JSONObject(ex)

            output = jsonObject.getString(key)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return output
    }

    /**
     * All reads and tab selection happen here, before the Observable exists; the returned
     * Observable only replays the finished list.
     */
    private fun getFragments(masterArea: MasterArea?): Observable<ArrayList<PageTableFragment>> {
        val masterAreaList = MasterArea.getAllList(context)
        val fragments = ArrayList<PageTableFragment>()
        if (masterArea != null) {
            // Select the tab of the requested area, falling back to the first tab
            var isFound = false
            var index = 0
            // The loop does not break, so if several areas share the requested AreaID, the last
            // match wins. With area IDs [3, 7, 9], masterArea 7 selects tab 1, while masterArea 4
            // matches nothing and selects tab 0.
            for (area in masterAreaList) {
                if (area.AreaID == masterArea.AreaID) {
                    mvpView?.setSelectedTab(index)
                    isFound = true
                }
                index++
            }

            if (!isFound) {
                mvpView?.setSelectedTab(0)
            }
        }

        var i = 0
        // Fragment index i follows list order, so it lines up with the tab indexes above. Tables
        // are read for each area by RealAreaID and DeviceNo.
        for (area in masterAreaList) {
            val masterDiningTableList = MasterDiningTable.getDiningTableList(context, area.RealAreaID, area.DeviceNo, false)
            fragments.add(PageTableFragment.newInstance(i++, area, masterDiningTableList, mvpView))
        }

        return Observable.just(fragments)
    }
}
