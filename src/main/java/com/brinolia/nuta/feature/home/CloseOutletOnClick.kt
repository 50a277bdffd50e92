/*
 * Dialog click callback that ignores the clicked DialogInterface and calls closeOutlet on the
 * activity.
 */
package com.brinolia.nuta.feature.home

import android.content.DialogInterface

class CloseOutletOnClick(private val activity: MainActivity): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.closeOutlet()
    }

}
