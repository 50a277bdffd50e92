/*
 * Forwards the grant from an escalation dialog for deleting an order to hapusOrder, with the
 * access details. A dismissal without a grant closes the escalation dialog.
 */
package com.brinolia.nuta.feature.history

import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface

class EditHapusOrderEskalasiListener(private val dialog: EditTransactionDialog) : EskalasiDialogInterface {
    override fun onHapusOrder(
        index: Int,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {
        dialog.hapusOrder(
            AccessCode,
            AccessName,
            ReferenceTable,
            GivenByUsername,
            Reason
        )
    }

    /**
     * When justDismissNotGranted is false, this method does nothing.
     */
    override fun onDismiss(justDismissNotGranted: Boolean) {
        if (justDismissNotGranted){
            dialog.eskalasiDialog.dismiss()
        }
    }
}
