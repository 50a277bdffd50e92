package com.brinolia.nuta.dataclass

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.brinolia.nuta.service.CustomFirebaseMessagingService
import com.brinolia.nuta.utils.Event
import org.json.JSONException
import org.json.JSONObject

// mynutapos notif object param
data class ExternalSale (

    var CustomerName: String? = "",
    var DeviceID: String? = "",
    var DeviceNo: String? = "",

    var RepeatOrderNumber: String? = "",
    var PerusahaanNo: String? = "",
    var SaleNote: String? = "",
    var Items: String? = "",
    var Total: String? = "",
    var TransactionID: String? = "",

    var firebasebody: String? = "",
    var firebasetitle: String? = "",
    var Pending: String = "",
    var ImageURL: String = "",

    // local state
    var finishLoadAllSale: Boolean? = false, // load all sale finish flag
    ){
    companion object{
        const val ACTION_OPEN_FLOATING_BALL = "openFloatingBall"
        const val ACTION_OPEN_HISTORY = "openHistory"
        val loadSaleFromExternalSaleEvent = MutableLiveData<Event<ExternalSale>>()

        // builds a sample sale and passes it to the mynutapos notification
        @Throws(JSONException::class)
        fun triggerFakeNotif(ctx: Context){
            // Only CustomerName and SaleNote are set. Every other field keeps its default empty
            // string, and finishLoadAllSale stays false.
            val fakedPayload = ExternalSale()
            fakedPayload.apply {
                CustomerName = "Udins"
                // The range 1..10 is inclusive on both ends, so the note reads from "Meja 1" to
                // "Meja 10".
                SaleNote = "Meja ${(1..10).random()}"
            }
            // The sale goes through Gson and then JSONObject, so the notification receives a JSON
            // object keyed by the field names. JSONObject can throw the JSONException declared
            // above.
            val jsonObject = JSONObject(Gson().toJson(fakedPayload))
            CustomFirebaseMessagingService.updateNotifMyNutapos(ctx, jsonObject)
        }
    }
}
