/*
 * Tells whether the device is online for the screen it was made with, and shows a short toast when
 * it is not. Every getInstance call makes a new checker, so nothing is kept between checks.
 */
package com.brinolia.nuta.feature.cashier

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.brinolia.nuta.R
import com.brinolia.nuta.utils.Utils

/** Checks the device's connection from a screen and tells the user when it is down. */
class InternetX private constructor(private val activity: Activity?) {

    fun checkConnection(): Boolean {
        // With no activity there is nothing to ask, so the check reports offline and shows no
        // toast.
        val ctx = activity ?: return false
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = Utils.isNetworkAvailable(cm)
        if (!online) Toast.makeText(ctx, R.string.tidak_ada_koneksi, Toast.LENGTH_SHORT).show()
        return online
    }

    companion object {
        fun getInstance(activity: Activity?) = InternetX(activity)
    }
}
