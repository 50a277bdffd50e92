/*
 * Handles a pick in the duration chooser and updates the cart fragment. The picked label's leading
 * number becomes the fragment's duration and is shown in the tvLangganan text view. The cart is
 * then reloaded.
 */
package com.brinolia.nuta.feature.activation

import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dialog.DialogChooserRelative

class DurationSelectListener(
    private val fragment: CartAddItemFragment,
    private val durationData: HashMap<Int, String>
) : DialogChooserRelative.InterfaceDialogChooserRelative {

    override fun onSelected(position: Int) {
        // Only the text before the first space is parsed, so a label such as "12 Bulan" gives 12.
        // A missing position or a non-numeric prefix throws.
        fragment.duration = durationData[position]!!
            .substringBefore(" ").toInt()

        fragment.requireView().findViewById<TextView>(R.id.tvLangganan).text =
            buildString {
                append(durationData[position]!!
                    .substringBefore(" ")
                    .toInt())
                append(" Bulan")
            }

        // Runs after duration is set, so the reload uses the new value.
        fragment.fetchKeranjangBelanja()
    }
}
