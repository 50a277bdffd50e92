/*
 * Opens the sale's notes photo full screen when its image is tapped.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.utils.NutaOnClickListener

class SaleImageClickListener(private val sale: Sale, private val fragment: PageOrderFragment): NutaOnClickListener() {

    override fun onSingleClick(view: View?) {
        // The dialog gets the photo path, the card number and true, and is shown in the fragment's
        // child fragment manager.
        ImageViewDialog(fragment.requireContext(), sale.notesPhotoPath, sale.CardNumber, true).show(fragment.childFragmentManager, "ImageViewDialog")
    }
}
