package com.brinolia.nuta.base

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own switches and small values (sorting, banner, waitress label...), kept in the
 * "CustomConfigPreference" file that the screens also read directly. A key never saved reads as
 * false, 0 or "".
 */
object CustomPreference {
    private const val PREF_NAME = "CustomConfigPreference"

    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun saveBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun getBoolean(context: Context?, key: String): Boolean = prefs(context)?.getBoolean(key, false) ?: false

    @JvmStatic
    fun saveString(context: Context?, key: String, value: String?) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String): String = prefs(context)?.getString(key, "") ?: ""

    @JvmStatic
    fun saveLong(context: Context?, key: String, value: Long) {
        prefs(context)?.edit()?.putLong(key, value)?.apply()
    }

    @JvmStatic
    fun getLong(context: Context?, key: String): Long = prefs(context)?.getLong(key, 0L) ?: 0L
}
