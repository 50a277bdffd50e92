/*
 * Callback contract that DataUpdateEvent calls with a broadcast's tag and its data or whole
 * intent, any of which may be null.
 */
package com.brinolia.nuta.model

import android.content.Intent

interface IUpdateListener {
    fun onDataUpdate(tag: String?, data: String?)
    fun onDataUpdateWithIntent(tag: String?, intent: Intent?)
}
