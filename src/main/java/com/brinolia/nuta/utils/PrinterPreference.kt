package com.brinolia.nuta.utils

import android.content.Context

/**
 * Reads the printer settings that the setting screens keep in the "PrinterPreference" file; a key
 * never saved reads as false or "".
 */
class PrinterPreference(context: Context?) {
    private val prefs = context?.getSharedPreferences("PrinterPreference", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = prefs?.getBoolean(key, false) ?: false

    fun getString(key: String): String = prefs?.getString(key, "") ?: ""
}
