package com.brinolia.nuta.feature.cashier

import android.content.Context
import com.brinolia.nuta.dataclass.Sale
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The sales the cashier has printed an order for, newest first, kept as one Gson JSON list in a
 * private preference file.
 */
object ActiveSale {
    private const val PREF_NAME = "active-sale"
    private const val KEY_SALES = "sales"

    fun getSales(context: Context): List<Sale> {
        val json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SALES, "") ?: ""
        if (json.isEmpty()) return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<Sale>>() {}.type)
    }

    /** Stores the sale in place of its earlier copy (same TransactionID and DeviceNo); asFirst puts it first. */
    fun update(sale: Sale, context: Context, asFirst: Boolean) {
        val list = getSales(context).filterNot { it.TransactionID == sale.TransactionID && it.DeviceNo == sale.DeviceNo }.toMutableList()
        if (asFirst) list.add(0, sale) else list.add(sale)
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_SALES, Gson().toJson(list)).apply()
    }
}

fun Sale.toJson(): String = Gson().toJson(this)

fun Sale.toJsonLog(): String = toJson()
