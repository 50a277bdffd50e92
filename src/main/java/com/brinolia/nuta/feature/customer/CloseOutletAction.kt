/*
 * Dialog callback that ignores its dialog argument and calls the activity's closeOutlet.
 */
package com.brinolia.nuta.feature.customer

import android.content.DialogInterface

class CloseOutletAction(
    private val activity: CustomerActivity
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        activity.closeOutlet()
    }
}
