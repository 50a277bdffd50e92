/*
 * Watches cellular and Wi-Fi networks through ConnectivityManager and forwards connection changes
 * to one listener. enable registers this callback, stores the listener and returns whether the
 * active network is connected right now; disable unregisters it. Networks the system reports are
 * kept in a set, so losing one while another remains does not report a disconnection.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import com.brinolia.nuta.base.ConnectivityReceiver

class ConnectionStateMonitor : ConnectivityManager.NetworkCallback() {

    private val networkRequest: NetworkRequest
    private var connectivityManager: ConnectivityManager? = null
    private var mInterface: ConnectivityReceiver.ConnectivityReceiverListener? = null
    /**
     * Networks reported available and not yet lost; empty means no tracked connection remains.
     */
    private val availableNetworks = mutableSetOf<Network>()

    init {
        networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
    }

    fun enable(context: Context,inter:ConnectivityReceiver.ConnectivityReceiverListener): Boolean {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager != null) {
            try {
                // Emptied before each registration so networks from an earlier registration don't
                // keep the set non-empty.
                availableNetworks.clear()
                connectivityManager!!.registerNetworkCallback(networkRequest, this)
            }catch (ex:Exception){
                Log.e("ConnectionStateMonitor",ex.message.toString())
            }

        }
        // The listener is stored even when registration failed, and replaces any earlier one.
        mInterface = inter
        val activeNetwork = if (connectivityManager != null) connectivityManager!!.activeNetworkInfo else null
        return activeNetwork?.isConnected == true
    }

    fun disable() {
        if (connectivityManager != null) {
            connectivityManager!!.unregisterNetworkCallback(this)
        }
    }

    override fun onAvailable(network: Network) {
        availableNetworks.add(network)
        // Fires once per network, so the listener can receive true several times in a row.
        mInterface?.onNetworkConnectionChanged(true)
    }

    override fun onUnavailable() {
        super.onUnavailable()
        mInterface?.onNetworkConnectionChanged(false)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        availableNetworks.remove(network)
        if (availableNetworks.isEmpty()) {
            mInterface?.onNetworkConnectionChanged(false)
        }
    }

}
