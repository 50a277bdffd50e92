/*
 * Wraps one SharedPreferences file with typed getters and setters, plus helpers that store a date
 * range as a single string. When the context is null the preferences stay null: every typed getter
 * returns its default, the date getters return null, and setters, remove and clear do nothing.
 * Each write opens a fresh editor and commits synchronously. The companion holds the key strings
 * that screens use for their stored values.
 */
package com.brinolia.nuta.base

import android.content.Context
import android.content.SharedPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SessionManager(val context: Context?) {

    /**
     * The value 0 matches Context.MODE_PRIVATE.
     */
    private val PRIVATE_MODE = 0
    private val PREF_NAME = "nuta-pos"

    private var pref: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    /**
     * yyyyMMdd has no separator, so a hyphen can join two formatted dates and split them apart
     * again. A fixed locale keeps the output independent of the device default.
     */
    private val simpleDateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyyMMdd", Locale("id"))

    init {
        context?.let {
            pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
            pref?.let {
                editor = pref!!.edit()
            }
        }
    }

    fun getString(key: String, defValue: String): String {
        val value = pref?.getString(key, defValue)
        // The elvis operator covers both a null pref and a null value returned from it.
        return value ?: defValue
    }

    fun getInt(key: String, defValue: Int): Int {
        return pref?.getInt(key, defValue) ?: defValue
    }

    fun setString(key: String, value: String) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        pref?.edit()?.putString(key, value)?.commit()
    }

    fun setInt(key: String, value: Int) {
        pref?.edit()?.putInt(key, value)?.commit()
    }

    fun setBoolean(key: String, value: Boolean) {
        pref?.edit()?.putBoolean(key, value)?.commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return pref?.getBoolean(key, defValue) ?: defValue
    }

    fun setLong(key: String, value:Long) {
        pref?.edit()?.putLong(key, value)?.commit()
    }

    fun getLong(key: String, defValue: Long): Long {
        return pref?.getLong(key, defValue)?: defValue
    }

    fun remove(key: String) {
        // The write is skipped when the key is absent. With a null pref, hasKey is false, so
        // nothing happens.
        if (hasKey(key)) {
            pref?.edit()?.remove(key)?.commit()
        }
    }

    fun clear() {
        pref?.edit()?.clear()?.commit()
    }

    /**
     * Returns false whenever pref is null.
     */
    fun hasKey(key: String): Boolean {
        var value = false
        pref?.let {
            value = it.contains(key)
        }
        return value
    }

    fun setDate(key: String, from: Date, to: Date) {
        // The result is two 8-digit parts joined by one hyphen, 17 characters in total.
        // getDateFrom and getDateTo split it back apart.
        val date = simpleDateFormat.format(from) + "-" + simpleDateFormat.format(to)
        setString(key, date)
    }

    fun getDateFrom(key: String): Date? {
        val value = getString(key, "")
        // An empty value, a missing key, or anything other than exactly two hyphen-separated parts
        // returns null. A part that fails to parse is logged and also yields null.
        if (!value.isNullOrEmpty() && value.contains("-")) {
            val datePart = value.split("-")
            if (datePart.size == 2) {
                try {
                    return simpleDateFormat.parse(datePart[0])
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Applies the same checks as getDateFrom but parses the second part.
     */
    fun getDateTo(key: String): Date? {
        val value = getString(key, "")
        if (!value.isNullOrEmpty() && value.contains("-")) {
            val datePart = value.split("-")
            if (datePart.size == 2) {
                try {
                    return simpleDateFormat.parse(datePart[1])
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Each string names one preference slot, so changing a string leaves values stored under the
     * old one unread.
     */
    companion object {
        val DATE_REPORT_SALES = "penjualan"
        val DATE_REPORT_CATEGORY_SALES = "penjualan kategori"
        val DATE_REPORT_STOCK_MUTATION = "rekap mutasi stok"
        val DATE_REPORT_STOCK_CARD = "kartu stok"
        val ITEMNAME_REPORT_STOCK_CARD = "item name kartu stok"
        val DATE_REPORT_RECORD_PAYMENT = "rekap pembayaran"
        val DATE_REPORT_CASH_BALANCE = "saldo kas"
        val DATE_REPORT_SALES_TYPE = "tipe penjualan"
        val DATE_REPORT_PURCHASE = "pembelian"
        val DATE_REPORT_PAYMENT_METHOD = "tipe pembayaran"
        val LAST_SO_NUMBER_KEY = "lastSoNumber"

        val FINANCE_IN = "uang masuk"
        val FINANCE_OUT = "uang keluar"

        val HISTORY_TRANSACTION = "riwayat penjualan"
    }
}
