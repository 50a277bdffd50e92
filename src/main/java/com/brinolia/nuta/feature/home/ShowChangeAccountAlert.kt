/*
 * When shouldLogout is set, resets the Lite offer timer and shows a change-account confirmation
 * that has CloseOutletListener as its callback, so it leads to closeOutlet.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.R
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.extension.buildAlertDialog

internal fun MainActivity.showChangeAccountAlert() {
    // When the flag is false, nothing is reset or shown.
    if (shouldLogout) {
        NutaposLiteOfferDialogFragment.resetTimer(applicationContext)
        val message = getString(R.string.message_change_account)
        val alertDialog = buildAlertDialog(
            getString(R.string.konfirmasi),
            message,
            "OK",
            "",
            false,
            CloseOutletListener(this)
        )
        alertDialog.show()
    }
}
