/*
 * Forwards the top-up amount picked in the chooser dialog to the cart fragment, widening it from
 * Int to Double.
 */
package com.brinolia.nuta.feature.activation

import com.brinolia.nuta.feature.activation.dialog.TopUpChooserDialog

internal class BalanceSelectListener(
    private val fragment: CartAddItemFragment
) : TopUpChooserDialog.TopUpChooserDialogInterface {

    override fun onClick(balance: Int) {
        fragment.setBalance(balance.toDouble())
    }
}
