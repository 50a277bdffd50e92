/*
 * Adapts MainActivity.blockingAlert into a (String) -> Unit callback.
 */
package com.brinolia.nuta.feature.home

internal class BlockingAlertCallback(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(msg: String) = activity.blockingAlert(msg)
}
