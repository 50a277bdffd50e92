/*
 * Passes the SaleItemDetail list chosen in ChooseVariantDialog unchanged to the edit dialog's
 * afterUbahVariantOrModifier.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog

class VariantChooserListener(private val dialog: EditTransactionDialog) : ChooseVariantDialog.InterfaceDialog {
    override fun setData(sid: ArrayList<SaleItemDetail>) {
        dialog.afterUbahVariantOrModifier(sid)
    }
}
