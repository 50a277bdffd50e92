/*
 * Builds analytics bundles for clicks and for screen resume or pause, and logs them to Firebase
 * Analytics through a Context. Callers build a bundle with bundleOnclick or bundleScreen, then
 * pass it with a Firebase.EVENT name to pushEvent. Both builders stamp the Date key at the moment
 * they are called.
 */
package com.brinolia.nuta.extension

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun bundleOnclick(outledId: Int, deviceNo: Int, clickFrom: String): Bundle {
    return Bundle().apply {
        putInt(Firebase.PARAM.OUTLETID, outledId)
        putInt(Firebase.PARAM.DEVICENO, deviceNo)
        putString(Firebase.PARAM.CLICKFROM, clickFrom)
        putString(Firebase.PARAM.DATE, SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.getDefault()).format(Date()))
    }
}

fun bundleScreen(outledId: Int, deviceNo: Int, isOnResume: Boolean, screenShow: String): Bundle {
    // A true isOnResume gives Type "OnResume" and false gives "OnPause", so resume and pause
    // produce bundles with the same keys.
    val statusScreen = if (isOnResume) "OnResume" else "OnPause"
    return Bundle().apply {
        putInt(Firebase.PARAM.OUTLETID, outledId)
        putInt(Firebase.PARAM.DEVICENO, deviceNo)
        putString(Firebase.PARAM.TYPE, statusScreen)
        putString(Firebase.PARAM.SCREENSHOW, screenShow)
        putString(Firebase.PARAM.DATE, SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.getDefault()).format(Date()))
    }
}

fun Context.pushEvent(event: String, bundle: Bundle){
    // The analytics instance is looked up from this context on every push, and logEvent sends the
    // bundle under the given event name.
    val firebase = FirebaseAnalytics.getInstance(this)
    firebase.logEvent(event, bundle)
}

/** pushEvent for callers that pass the context as the first argument. */
@JvmName("pushEventOf")
fun pushEvent(context: Context, event: String, bundle: Bundle) = context.pushEvent(event, bundle)
