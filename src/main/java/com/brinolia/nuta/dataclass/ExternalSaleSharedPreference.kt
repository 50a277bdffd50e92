/*
 * Wraps one private SharedPreferences file in typed getters and setters. When no Context was
 * given, reads return the supplied default and writes, removals and clears do nothing. Each write
 * opens its own editor and commits it at once. setDate stores a date range as two yyyyMMdd values
 * joined by a hyphen, and getDateFrom and getDateTo read back one side each.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.content.SharedPreferences

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExternalSaleSharedPreference(val context: Context?) {
    companion object{
        /**
         * Key under which ExternalSales keeps its whole list as one JSON string.
         */
        val EXTERNAL_SALES = "external_sale"
    }

    // Sharedpref file name
    private val PREF_NAME = "external-sale"

    private var pref: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    // Shared preferences mode
    private var PRIVATE_MODE = 0
    /**
     * The yyyyMMdd pattern contains no hyphen, so a single hyphen can separate the two dates of a
     * stored range.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyyMMdd" , Locale("id"))

    init {
        // With a null context pref stays null and every accessor below falls back on that.
        if (context != null) {
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            editor = pref?.edit()
        }
    }

    fun getString(key: String, defValue: String): String {
        return pref?.getString(key, defValue) ?: defValue
    }
    fun getInt(key: String, defValue: Int): Int {
        return pref?.getInt(key, defValue) ?: defValue
    }

    fun setString(key: String, value: String){
        pref?.edit()?.putString(key, value)?.commit()
    }
    fun setInt(key: String, value: Int){
        pref?.edit()?.putInt(key, value)?.commit()
    }
    fun setBoolean(key: String, value: Boolean){
        pref?.edit()?.putBoolean(key, value)?.commit()
    }
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return pref?.getBoolean(key, defValue) ?: defValue
    }
    fun setLong(key: String, value: Long){
        pref?.edit()?.putLong(key, value)?.commit()
    }
    fun getLong(key: String, defValue: Long): Long {
        return pref?.getLong(key, defValue) ?: defValue
    }
    fun remove(key: String){
        if (hasKey(key)){
            pref?.edit()?.remove(key)?.commit()
        }
    }
    fun clear() {
        pref?.edit()?.clear()?.commit()
    }
    fun hasKey(key: String): Boolean{
        return pref?.contains(key) ?: false
    }

    /**
     * Only the day is kept; the time of day is lost on the round trip.
     */
    fun setDate(key: String, from: Date, to: Date) {
        val value = "${simpleDateFormat.format(from)}-${simpleDateFormat.format(to)}"
        setString(key, value)
    }

    fun getDateFrom(key: String): Date? {
        val tmp = getString(key, "")
        // A missing key gives the empty default, and a value with no hyphen or with more than one
        // hyphen fails the size check; in both cases the result is null.
        if (tmp.isNotEmpty() && tmp.contains("-")) {
            val dateSplit = tmp.split("-")
            if (dateSplit.size == 2) {
                return try {
                    // An unparsable first half is logged and gives null.
                    simpleDateFormat.parse(dateSplit[0])
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
            }
        }
        return null
    }

    fun getDateTo(key: String): Date? {
        val tmp = getString(key, "")
        if (tmp.isNotEmpty() && tmp.contains("-")) {
            val dateSplit = tmp.split("-")
            if (dateSplit.size == 2) {
                return try {
                    // Uses the same checks as getDateFrom but parses the part after the hyphen.
                    simpleDateFormat.parse(dateSplit[1])
                } catch (e: ParseException) {
                    e.printStackTrace()
                    null
                }
            }
        }
        return null
    }
}
