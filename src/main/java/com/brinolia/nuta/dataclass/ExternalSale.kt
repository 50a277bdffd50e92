/*
 * Defines a sale record whose JSON keys come from Gson's SerializedName annotations, plus shared
 * companion members. The companion holds two action-name constants, one process-wide LiveData of
 * Event-wrapped sales, and a helper that builds a sample sale. The helper sends that sale through
 * Gson into a JSONObject and hands it to CustomFirebaseMessagingService.updateNotifMyNutapos.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.brinolia.nuta.service.CustomFirebaseMessagingService
import com.brinolia.nuta.utils.Event
import org.json.JSONException
import org.json.JSONObject

// mynutapos notif object param
data class ExternalSale (

    @SerializedName("CustomerName") var customerName: String? = "",
    @SerializedName("DeviceID") var deviceID: String? = "",
    @SerializedName("DeviceNo") var deviceNo: String? = "",

    @SerializedName("RepeatOrderNumber") var repeatOrderNumber: String? = "",
    @SerializedName("PerusahaanNo") var perusahaanNo: String? = "",
    @SerializedName("SaleNote") var saleNote: String? = "",
    @SerializedName("Items") var items: String? = "",
    @SerializedName("Total") var total: String? = "",
    @SerializedName("TransactionID") var transactionID: String? = "",

    var firebasebody: String? = "",
    var firebasetitle: String? = "",
    @SerializedName("Pending") var pending: String = "",
    @SerializedName("ImageURL") var imageURL: String = "",

    // local state
    var finishLoadAllSale: Boolean? = false, // load all sale finish flag
    ){
    companion object{
        const val ACTION_OPEN_FLOATING_BALL = "openFloatingBall"
        const val ACTION_OPEN_HISTORY = "openHistory"
        /**
         * This single LiveData lives in the companion, so every observer in the process shares it.
         */
        val loadSaleFromExternalSaleEvent = MutableLiveData<Event<ExternalSale>>()

        // builds a sample sale and passes it to the mynutapos notification
        @Throws(JSONException::class)
        fun triggerFakeNotif(ctx: Context){
            // Defaults leave every string empty and finishLoadAllSale false, so only the two
            // fields set below differ.
            val fakedPayload = ExternalSale()
            fakedPayload.apply {
                customerName = "Udins"
                // random picks from 1 to 10 inclusive, so a run might give "Meja 7".
                saleNote = "Meja ${(1..10).random()}"
            }
            // Gson writes annotated keys such as "CustomerName"; firebasebody, firebasetitle and
            // finishLoadAllSale keep their field names. JSONObject's parsing is what the
            // JSONException declaration covers.
            val jsonObject = JSONObject(Gson().toJson(fakedPayload))
            CustomFirebaseMessagingService.updateNotifMyNutapos(ctx, jsonObject)
        }
    }
}
