/*
 * Broadcast receiver that reads the "DataTag" and "Data" string extras from each intent it
 * receives and hands them to the listener supplied at construction.
 */
package com.brinolia.nuta.model.EventModel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brinolia.nuta.model.IUpdateListener

class DataUpdateEvent(var updateListener:IUpdateListener) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val tag = intent?.extras?.getString("DataTag")
        val data = intent?.extras?.getString("Data")

        // Both callbacks run on every broadcast, in this order; tag and data are null when the
        // intent or its extras are missing.
        updateListener.onDataUpdate(tag, data)
        updateListener.onDataUpdateWithIntent(tag, intent)
    }
}
