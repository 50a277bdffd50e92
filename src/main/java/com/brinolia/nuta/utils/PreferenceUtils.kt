/*
 * Reads and writes values in the private SharedPreferences file named prefName. Writes use the
 * instance opened at construction and are saved with apply, so they reach memory at once and disk
 * later; reads look the file up by name on each call, which yields the same data. Missing keys
 * read as an empty string, false or zero.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtils(val context: Context, val prefName: String) {
    lateinit var sharedpreferences: SharedPreferences
    init {
        sharedpreferences = context.getSharedPreferences(
            prefName, Context.MODE_PRIVATE)
    }

    /**
     * Only String, Boolean and Int values are stored; a value of any other type is skipped and
     * apply commits nothing new.
     */
    fun saveValue(key:String,value:Any){
        var editor = sharedpreferences.edit()

        if(value is String){
            editor.putString(key, value)
        }else if(value is Boolean){
            editor.putBoolean(key, value)
        }else if(value is Int){
            editor.putInt(key,value)
        }
        editor.apply()


    }

    fun getString(key:String):String {
        var sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getString(key,"")?: ""
    }

    fun getBoolean(key:String):Boolean {
        var sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key,false)
    }

    fun getInt(key:String):Int {
        var sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getInt(key,0)
    }

    /**
     * Reads a Float despite the method name, returning 0 when the key is missing.
     */
    fun getDouble(key:String):Float {
        var sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return sharedPreferences.getFloat(key,0.0F)
    }

    companion object{
        const val TRANSCATION_PREF = "transactionPreference"

        const val CHECK_STOK_DIGIPAY_KEY = "stokBeforeDigipay"

    }

}
