/*
 * Turns each received broadcast into a connected or not-connected flag and passes it to the
 * listener held in the companion object; with no listener set, the broadcast is dropped. On
 * Android Q and later it checks the active network's internet capability, while older versions
 * report true as soon as any known network's info says it is connected.
 */
package com.brinolia.nuta.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class ConnectivityReceiver : BroadcastReceiver() {
    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener?=null
    }

    override fun onReceive(context: Context, intent: Intent) {
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnectedOrConnecting(context))
    }

    private fun isConnectedOrConnecting(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCapabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            // No active network gives null capabilities, which counts as not connected.
            networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } else {
            val allNetworkInfo = connMgr.allNetworks
            for (networkInfo in allNetworkInfo)
                if (connMgr.getNetworkInfo(networkInfo)?.isConnected == true)
                    return true
            false
        }
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
}
