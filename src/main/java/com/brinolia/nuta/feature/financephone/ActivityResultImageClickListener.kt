/*
 * Opens the fragment's imageString in an ImageViewDialog, tagged "ImageViewDialog", when the view
 * is single-clicked.
 */
package com.brinolia.nuta.feature.financephone

import android.content.Context
import android.view.View
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.utils.NutaOnClickListener

class ActivityResultImageClickListener(
    private val context: Context,
    private val fragment: FinanceInPhoneFragment,
) : NutaOnClickListener() {

    override fun onSingleClick(v: View?) {
        // Reads fragment.imageString at click time, so whatever image the fragment holds then is
        // shown.
        ImageViewDialog(context, fragment.imageString).show(fragment.supportFM, "ImageViewDialog")
    }
}
