/*
 * Keeps Bluetooth-related settings in the private SharedPreferences file "StatusBluetooth": a
 * status string, a support contact string and a first-USB-print flag. Every accessor reopens that
 * file, so separate instances made through getInstance read and write the same stored values.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.util.Log

class BluetoothStatusChecker(private val _context: Context) {
    /**
     * Overwrites the one stored status; apply() writes asynchronously, unlike the commit() used
     * for the contact and the print flag.
     */
    fun createCek(id: Int, status: String) {
        val cek = _context.getSharedPreferences("StatusBluetooth", 0)
        val editor = cek.edit()
        editor.putString("status", status)
        editor.apply()
    }

    fun getStatusCek(i: Int): String {
        val cek = _context.getSharedPreferences("StatusBluetooth", 0)
        // Returns an empty string when no status was ever saved.
        return cek.getString("status", "")!!
    }

    /**
     * Clears by storing an empty string rather than removing the key, so getStatusCek then returns
     * empty; always reports true.
     */
    fun deleteCek(): Boolean {
        val cek = _context.getSharedPreferences("StatusBluetooth", 0)
        val editor = cek.edit()
        editor.putString("status", "")
        editor.apply()
        return true
    }

    fun createNomorCS(id: Int, nomor: String) {
        Log.e("createNomorCS", id.toString())
        val cek = _context.getSharedPreferences("StatusBluetooth", 0)
        val editor = cek.edit()
        editor.putString("nomorcs", nomor)
        editor.commit()
    }

    fun getNomorCS(i: Int): String {
        Log.e("createNomorCS", i.toString())
        val cek = _context.getSharedPreferences("StatusBluetooth", 0)
        var sms: String? = cek.getString("nomorcs", "")
        // A missing or empty stored contact falls back to the built-in default.
        if (sms == null || sms.isEmpty()) {
            sms = "support@vendor.example"
        }
        return sms
    }

    var isEpsonUsbFirstPrint: Boolean
        get(){
            val cek = _context.getSharedPreferences("StatusBluetooth", 0)
            // Reads true until a value has been saved.
            return cek.getBoolean("isEpsonUsbFirstPrint", true)
        }
        set(isUsbFirstPrint: Boolean) {
            val cek = _context.getSharedPreferences("StatusBluetooth", 0)
            val editor = cek.edit()
            editor.putBoolean("isEpsonUsbFirstPrint", isUsbFirstPrint)
            editor.commit()
        }

    // cashier: the accessor forms the print code calls
    fun getIsEpsonUsbFirstPrint(): Boolean = isEpsonUsbFirstPrint
    fun setIsEpsonUsbFirstPrint(value: Boolean) {
        isEpsonUsbFirstPrint = value
    }

    companion object {
        fun getInstance(context: Context) =
            BluetoothStatusChecker(context)
    }
}
