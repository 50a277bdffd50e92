/*
 * Opens the duration chooser dialog on a click, giving both the dialog and DurationChooserListener
 * the same position-to-label map, so the listener parses exactly the labels the dialog shows.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import android.view.View

import com.brinolia.nuta.dialog.DialogChooserRelative
import com.brinolia.nuta.utils.NutaOnClickListener

class DurationClickListener(
    private val data: HashMap<Int, String>,
    private val fragment : PembayaranPlaceHolderFragment
) : NutaOnClickListener() {
    override fun onSingleClick(v: View) {
        DialogChooserRelative(view = null, data = data, interfaceDialogChooserRelative = DurationChooserListener(fragment,data)).show(fragment.requireActivity().supportFragmentManager,"DialogChooserRelative")
    }
}
