/*
 * Reports whether a service the ActivityManager lists as running has exactly the given class name,
 * stopping at the first match.
 */
package com.brinolia.nuta.service

import android.app.ActivityManager
import android.content.Context

/**
 * Service utilities/helpers
 */
object ServiceTools {

    private val LOG_TAG = ServiceTools::class.java.name

    fun isServiceRunning(context: Context, serviceClassName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for no cap on the list size.
        for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.className == serviceClassName) {
                return true
            }
        }
        return false
    }

}
