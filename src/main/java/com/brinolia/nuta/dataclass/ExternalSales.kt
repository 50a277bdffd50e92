/*
 * Keeps a list of ExternalSale records as one JSON string in ExternalSaleSharedPreference, with
 * companion helpers that read, upsert, remove and prune it through Gson. Each helper opens the
 * preference again and parses the stored JSON, so it works on the latest saved list rather than a
 * cached copy. After a write the helpers post LiveData events with the new count, and on append
 * they also post a new-notification event and a refresh event. Pruning keeps only sales whose
 * pending field reads "true" in any case, and deletion searches only among those sales.
 */
package com.brinolia.nuta.dataclass

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.brinolia.nuta.utils.Event

/**
 * appendExternalSaleToPref starts from this empty default when nothing is stored yet.
 */
data class ExternalSales (val list: MutableList<ExternalSale> = ArrayList()) {
    companion object {
        /**
         * postValue may be called from any thread; if several posts arrive before the main thread
         * runs, observers receive only the last one.
         */
        val EventSingleNotifMynutaposEvent: MutableLiveData<Event<EventMynutaposNotif>> = MutableLiveData()
        val eventRefreshListNotifMynutapos: MutableLiveData<Event<String>> = MutableLiveData()
        val eventProcessExternalSales: MutableLiveData<Event<EventExternalSale>> = MutableLiveData()
        /**
         * Starts at 0 and is posted again with the stored list size after each write.
         */
        val eventExternalSaleSize: MutableLiveData<Int> = MutableLiveData(0)

        fun isEmpty(context: Context): Boolean {
            try {
                val externalSalesPref = ExternalSaleSharedPreference(context)
                // clearNotifCache stores an empty string, so that value counts as empty here.
                // Malformed JSON also lands in the catch and is reported as empty.
                if(externalSalesPref.getString(ExternalSaleSharedPreference.EXTERNAL_SALES , "")==""){
                    return true
                }

                return Gson().fromJson(
                    externalSalesPref.getString(
                        ExternalSaleSharedPreference.EXTERNAL_SALES,
                        ""
                    ),
                    ExternalSales::class.java
                ).list.isEmpty()
            } catch (e: Exception) {
                return true
            }
        }
        fun isNotEmpty(context: Context): Boolean{ return !isEmpty(context)}

        fun getExternalSaleNotif(context: Context): ExternalSales {
            val externalSalesPref = ExternalSaleSharedPreference(context)
            val json = externalSalesPref.getString(ExternalSaleSharedPreference.EXTERNAL_SALES, "")
            val externalSales = Gson().fromJson(json, ExternalSales::class.java)
            return externalSales
        }
        fun getExternalSaleTunai(context: Context): ExternalSales {
            val externalSalesPref = ExternalSaleSharedPreference(context)
            val json = externalSalesPref.getString(ExternalSaleSharedPreference.EXTERNAL_SALES, "")
            val externalSales = Gson().fromJson(json, ExternalSales::class.java)
            // Keeps sales whose pending value is "true" in any case. The parsed list object is
            // cleared and refilled, so the returned wrapper holds only the kept sales.
            val list = externalSales.list.filter { it.pending.toLowerCase() == "true"  }
            externalSales.list.clear()
            externalSales.list.addAll(list)
            return externalSales
        }
        fun getMsgSize(ctx: Context): String {
            val totalBuka = getExternalSaleNotif(ctx).list.size
            val totalTunai = getExternalSaleTunai(ctx).list.size
            // For example, 5 stored sales with 2 pending give a deletedCount of 3, and both
            // sentences are returned joined by a newline; with 0 pending only the first sentence
            // appears. The counts come from the stored list, so this must run before
            // clearNonTunaiSales to describe what that call removes.
            val deletedCount = totalBuka - totalTunai

            val sDelete = "$deletedCount transaksi berhasil dibersihkan."
            val sFailed = "$totalTunai transaksi belum bisa dibersihkan karena belum lunas."

            var msg = ""
            if (deletedCount > 0) msg += sDelete
            if (totalTunai > 0) {
                if (msg.isNotEmpty()) msg += "\n"
                msg += sFailed
            }

            return msg
        }
        fun deleteByIDandDevno(context: Context, id: String?, devNo: String?) {
            try {
                // Only pending sales are searched. A null id or devNo makes !! throw inside the
                // filter, and the empty catch swallows it, so nothing is deleted.
                getExternalSaleTunai(context).list.filter { it.transactionID == id!!
                        && it.deviceNo == devNo!! }
                    .forEach { it.remove(context) }
            } catch (e: Exception) {
            }
        }

        fun ExternalSale.remove(context: Context) {
            try {
                val externalSalesPref = ExternalSaleSharedPreference(context)
                val json = externalSalesPref.getString(ExternalSaleSharedPreference.EXTERNAL_SALES, "")
                val sales = Gson().fromJson(json, ExternalSales::class.java)
                // Removal depends on ExternalSale equality with the freshly parsed copy. Each call
                // reads and rewrites the whole list, so deleting several matches costs one write
                // per sale.
                sales.list.remove(this)
                rewriteListExternalSalesToPref(context, sales)
                eventExternalSaleSize.postValue(sales.list.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun appendExternalSaleToPref(ctx: Context, payload: ExternalSale) {
            try {
                val externalSalesPref = ExternalSaleSharedPreference(ctx)
                val json = externalSalesPref.getString(ExternalSaleSharedPreference.EXTERNAL_SALES, "")
                var externalSales =
                    if (json == "") ExternalSales() else Gson().fromJson(json, ExternalSales::class.java)

                // A sale counts as the same one when transactionID, deviceNo and repeatOrderNumber
                // all match. A match is replaced at its position; otherwise the payload is
                // appended at the end.
                val tmp = externalSales.list.firstOrNull {
                    it.transactionID == payload.transactionID
                            && it.deviceNo == payload.deviceNo
                            && it.repeatOrderNumber == payload.repeatOrderNumber
                }

                if (tmp != null) externalSales.list[externalSales.list.indexOf(tmp)] = payload
                else externalSales.list.add(payload)

                val data = Gson().toJson(externalSales)
                externalSalesPref.setString(ExternalSaleSharedPreference.EXTERNAL_SALES, data)
                // The events are posted only after the list is saved, so observers that reload
                // from the preference see the new entry.
                EventSingleNotifMynutaposEvent.postValue(Event(EventMynutaposNotif(str = "newNotif", externalSale = payload)))
                eventRefreshListNotifMynutapos.postValue(Event("refresh"))
                eventExternalSaleSize.postValue(externalSales.list.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun clearNotifCache(ctx: Context) {
            // This writes an empty string rather than removing the key, because isEmpty and
            // appendExternalSaleToPref check for exactly that value.
            ExternalSaleSharedPreference(ctx).setString(ExternalSaleSharedPreference.EXTERNAL_SALES, "")
            eventExternalSaleSize.postValue(0)
        }
        fun clearNonTunaiSales(ctx: Context) {
            if (isNotEmpty(ctx)) {
                val mutList = getExternalSaleNotif(ctx).list
                mutList.removeAll{
                    // Like getExternalSaleTunai this comparison ignores case, so a sale
                    // marked "TRUE" is kept here.
                    it.pending.toLowerCase() != "true"
                }
                // The pruned list is saved through the same path, which also posts the new size.
                rewriteListExternalSalesToPref(ctx, ExternalSales(mutList))
            }
        }
        fun rewriteListExternalSalesToPref(ctx: Context, externalSales: ExternalSales) {
            try {
                val externalSalesPref = ExternalSaleSharedPreference(ctx)
                val data = Gson().toJson(externalSales)
                externalSalesPref.setString(ExternalSaleSharedPreference.EXTERNAL_SALES, data)
                eventExternalSaleSize.postValue(externalSales.list.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
