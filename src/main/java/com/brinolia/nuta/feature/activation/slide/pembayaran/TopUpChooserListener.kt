/*
 * Stores the top-up amount chosen in the dialog on the fragment as a Double, then has the fragment
 * redraw its balance.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import com.brinolia.nuta.feature.activation.dialog.TopUpChooserDialog

class TopUpChooserListener(private val fragment : PembayaranPlaceHolderFragment) :
    TopUpChooserDialog.TopUpChooserDialogInterface{
    override fun onClick(balance: Int) {
        fragment.topUpBalance.postValue(balance.toDouble())
        fragment.setBalance()
    }
}
