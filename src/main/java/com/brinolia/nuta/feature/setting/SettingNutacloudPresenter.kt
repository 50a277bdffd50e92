/*
 * Loads outlet info from the server for the view and saves the current user's profile locally.
 * getInfoOutlet reads the raw response body, checks its status field and hands the message object
 * to the view on success. The two JSON helpers return an empty string when parsing fails.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.network.InterfaceAPI
import com.brinolia.nuta.network.NetworkError
import org.json.JSONException
import org.json.JSONObject
import javax.inject.Inject

class SettingNutacloudPresenter @Inject constructor(@param:ActivityContext val context: Context,
                                                    val interfaceAPI: InterfaceAPI,
                                                    val dbAdapter: DBAdapter) : BasePresenter<SettingNutacloudInterface>() {

    override fun attachView(baseInterface: SettingNutacloudInterface) {
        super.attachView(baseInterface)
    }

    override fun detachView() {
        super.detachView()
    }

    fun getInfoOutlet(perusahaanId: String, outletID: String) {
        disposables?.add(
            interfaceAPI.GetInfoOutlet(perusahaanId, outletID).uiSubscribe(
                {
                    // The body is read into a string once, and that string serves both the status
                    // check and the parsing.
                    val result = it.string()
                    val status = getJsonStatus(result)
                    // The status is compared without regard to case; the empty status from a parse
                    // failure matches neither branch, so nothing reaches the view.
                    when {
                        status.equals("OK", true) -> {
                            val data: JSONObject = JSONObject(result).getJSONObject("message")

                            mvpView?.setData(data)
                        }

                        // A Fail status leads to no view call.
                        status.equals("Fail", true) -> {

                        }

                    }
                }, {
                    // The view sees only errors that NetworkError turns into a non-null message.
                    NetworkError(it).getMessage()?.let { message -> mvpView?.setError(message) }
                }
            )
        )
    }

    /**
     * Returns the top-level status string, or an empty string when the text is not JSON or has no
     * status.
     */
    fun getJsonStatus(ex: String): String {
        var result: String = ""
        try {
            //Convert ke dalam bentuk JSONObject
            val obj = JSONObject(ex)

            result = obj.getString("status")
        } catch (e: JSONException) {
            e.printStackTrace()

        }

        return result
    }

    fun getJsonMessage(ex: String): String {
        var result = ""
        try {
            //Convert ke dalam bentuk JSONObject
            val jArray = JSONObject(ex).getJSONArray("message")
            // Joins the array entries with newlines: ["a","b"] builds "\na\nb", then the leading
            // newline is cut to give "a\nb"; an empty array stays empty.
            for (i in 0..jArray.length() - 1) {
                result = result + "\n" + jArray.getString(i)
            }

            if (result.length > 0) result = result.substring(1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }

    fun saveProfile(currentUser: User, versionCode: Int) {

        try {
            // The version code is set before the update, so it is part of what gets written.
            currentUser.EditedVersionCode = versionCode
        } catch (e: Exception) {
        }

        dbAdapter.getDaortUser().update(currentUser)
        mvpView?.setMessage("Penyimpanan Berhasil")
    }
}
