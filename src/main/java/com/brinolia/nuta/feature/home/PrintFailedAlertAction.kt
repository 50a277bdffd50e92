/*
 * Holds one EventPrintFailed and, when invoked, passes it to MainActivity.showPrintFailedAlert as
 * a deferred no-argument callback.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.model.EventModel.EventPrintFailed

class PrintFailedAlertAction(
    private val activity: MainActivity,
    private val failed: EventPrintFailed
): () -> Unit {
    override fun invoke() {
        activity.showPrintFailedAlert(failed)
    }

}
