/*
 * Holds per-item download sizes and a total parsed from JSON. It reads one item's Length from the
 * copy saved as JSON in the DownloadPref shared preferences.
 */
package com.brinolia.nuta.dataclass

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

data class ParamDownloadDto(
    val Details: List<DetailSizeDto>,
    val Total: String
) {
    /**
     * Linear scan that returns the first detail whose name equals key, or null if none matches.
     */
    fun findByKey(key: String): DetailSizeDto? {
        Details.forEach {
            if (it.name == key) {
                return it
            }
        }
        return null
    }

    companion object {
        fun getTotalDownloadByKey(mContext: Context, key: String): Double {
            val sharedPref: SharedPreferences = mContext.getSharedPreferences(
                "DownloadPref",
                0
            )
            val strData =
                sharedPref.getString("downloadPrefData", "")!!
            if (strData.length > 0) {
                try {
                    val detail = Gson()
                        .fromJson(
                            strData,
                            ParamDownloadDto::class.java
                        )
                    // An empty stored string, malformed JSON or a key with no detail all fall
                    // through to 1.0.
                    return detail.findByKey(key)!!
                        .Length.toDouble()
                } catch (ignore: Exception) {

                }
            }
            return 1.0
        }
    }
}
