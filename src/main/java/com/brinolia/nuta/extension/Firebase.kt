/*
 * Holds the analytics parameter keys and event names shared by the event helpers, plus a bundle
 * property that comes stamped with the current time.
 */
package com.brinolia.nuta.extension

import android.os.Bundle

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Firebase {

    interface PARAM {
        companion object {
            const val OUTLETID = "OutletID"
            const val DEVICENO = "DeviceNo"
            const val DATE = "Date"
            const val CLICKFROM = "ClickFrom"
            const val TYPE = "Type"
            const val SCREENSHOW = "ScreenShow"
        }
    }

    interface EVENT {
        companion object {
            const val SINGLE_CLICK = "single_click"
            const val LONG_CLICK = "long_click"
            const val SCREEN = "screen"
            const val USER_VERIFICATION = "user_verification"
            const val OUTLET_ADDITION = "outlet_addition"
            const val USER_REGISTRATION = "user_registration"
            const val COMPANY_REGISTRATION = "company_registration"
        }
    }

    /**
     * This is a getter, not a stored value: each read builds a new Bundle whose Date entry is the
     * device time as dd/MMM/yyyy HH:mm:ss, with the month name in the default locale.
     */
    val bundle: Bundle get() {
        return Bundle().apply {
            putString(Firebase.PARAM.DATE, SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.getDefault()).format(Date()))
        }
    }
}
