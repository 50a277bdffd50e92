/*
 * Routes the ImageSelectorDialog choice to the fragment: state 1 opens the camera and state 2 the
 * gallery.
 */
package com.brinolia.nuta.feature.financephone

import com.brinolia.nuta.dialog.ImageSelectorDialog

class RefreshTextSelectorListener(private val fragment: FinanceInPhoneFragment) :
    ImageSelectorDialog.ImageSelectorInterface {
    override fun onClickButton(state: Int) {
        // Any other state value is ignored.
        when (state) {
            1 -> {
                fragment.showCamera()
            }
            2 -> {
                fragment.showGallery()
            }
        }
    }
}
