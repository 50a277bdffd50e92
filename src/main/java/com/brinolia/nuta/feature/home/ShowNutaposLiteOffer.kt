package com.brinolia.nuta.feature.home

import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import kotlinx.coroutines.delay

/** Show Nutapos Lite offer dialog after a short delay. */
internal suspend fun MainActivity.showNutaposLiteOffer() {
    // Short pause before the keyboard is hidden and the offer dialog shown.
    delay(150)
    hideSoftKeyboard()
    NutaposLiteOfferDialogFragment().show(supportFragmentManager, "showSpecialoffer")
    // The countdown starts right after the dialog is requested.
    NutaposLiteOfferDialogFragment.startSpecialPriceCountDown()
}
