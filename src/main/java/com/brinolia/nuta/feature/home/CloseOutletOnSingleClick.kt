/*
 * Dialog callback that ignores its DialogInterface argument and calls MainActivity.closeOutlet,
 * leaving the dialog itself untouched.
 */
package com.brinolia.nuta.feature.home

import android.content.DialogInterface

class CloseOutletOnSingleClick(private val activity: MainActivity): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.closeOutlet()
    }

}
