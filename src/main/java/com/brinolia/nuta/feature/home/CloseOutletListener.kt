/*
 * Wraps MainActivity.closeOutlet as a (DialogInterface) -> Unit callback; the dialog argument is
 * ignored.
 */
package com.brinolia.nuta.feature.home

import android.content.DialogInterface

internal class CloseOutletListener(private val activity: MainActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = activity.closeOutlet()
}
