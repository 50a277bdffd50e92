package com.brinolia.nuta.feature.cashier

import com.brinolia.nuta.dataclass.Sale

/**
 * Listener called once the sale-type picker has been dismissed; passes the sale back to the
 * cashier and updates the sale-type tag.
 */
class SaleTypeDialogListener(
    private val sale: Sale,
    private val fragment: ReceiptFragment
) : ChooseSaleTypeDialog.ChooseSaleTypeInterfaceDialog {

    public override fun afterSaleTypeDismiss() {
        // Cleared before the sale is handed back, so the cashier does not take tax settings from
        // the sale.
        sale.isSetTaxFromSale = false
        fragment.cashierInterface?.setSale(sale)

        fragment.setTagOpsiMakan(sale.NamaOpsiMakan)
    }
}
