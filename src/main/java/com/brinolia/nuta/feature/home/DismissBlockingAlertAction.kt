/*
 * Zero-argument action dismissing the activity's blockingAlert, or doing nothing when it is null.
 */
package com.brinolia.nuta.feature.home

internal class DismissBlockingAlertAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.blockingAlert?.dismiss()
    }
}
