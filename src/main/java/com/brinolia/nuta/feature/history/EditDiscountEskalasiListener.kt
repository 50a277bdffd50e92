/*
 * Handles the outcome of an escalation dialog for adding a discount in EditTransactionDialog. On a
 * grant it sets allowDiskon and passes the access details on to tambahDiskon. On a dismissal
 * without a grant it resets the flag, clears focus from the discount field and closes the
 * escalation dialog.
 */
package com.brinolia.nuta.feature.history

import android.widget.AutoCompleteTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface

class EditDiscountEskalasiListener(private val dialog: EditTransactionDialog) : EskalasiDialogInterface {

    override fun onAddDicount(
        AllowLogin: String,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {
        // The flag is set before tambahDiskon runs, so it is already true during that call.
        dialog.allowDiskon = true;
        dialog.tambahDiskon(
            AccessCode,
            AccessName,
            ReferenceTable,
            GivenByUsername,
            Reason
        )
    }

    override fun onDismiss(justDismissNotGranted: Boolean) {
        if (justDismissNotGranted){
            // If the discount field is not in the dialog's view, nothing here changes and the
            // escalation dialog stays open.
            if (dialog.requireView()
                    .findViewById<AutoCompleteTextView>(R.id.editDiscount) != null
            ) {
                dialog.allowDiskon = false
                dialog.requireView()
                    .findViewById<AutoCompleteTextView>(R.id.editDiscount).clearFocus()
                dialog.eskalasiDialog.dismiss()
            }
        }
    }
}
