/*
 * Formats the current moment in the device's default locale and time zone, either as a
 * year-month-day date or as a 24-hour hour:minute time. Each call creates a new formatter.
 */
package com.brinolia.nuta.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    const val FULL_DATE_FORMAT = "yyyy-MM-dd"
    const val HOUR_MINUTE_FORMAT = "HH:mm"

    fun getCurrentDate(): String {
        val dateFormat = SimpleDateFormat(FULL_DATE_FORMAT, Locale.getDefault())
        val date = Date()
        return dateFormat.format(date)
    }

    fun getCurrentTime(): String {
        val dateFormat = SimpleDateFormat(HOUR_MINUTE_FORMAT, Locale.getDefault())
        val date = Date()
        return dateFormat.format(date)
    }

}
