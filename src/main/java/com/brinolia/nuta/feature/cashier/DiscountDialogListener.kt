/*
 * Connects the escalation dialog to the payment fragment for the amount discount field. A granted
 * escalation sets the fragment's discount permission and applies the discount with the access and
 * grantor details. A dismissal without a grant clears the field's focus, revokes the permission
 * and closes the dialog.
 */
package com.brinolia.nuta.feature.cashier

import android.widget.AutoCompleteTextView

import com.brinolia.nuta.R
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface

class DiscountDialogListener(private val fragment: PaymentFragment) : EskalasiDialogInterface {
    override fun onAddDicount(
        AllowLogin: String,
        AccessCode: String,
        AccessName: String,
        ReferenceTable: String,
        GivenByUsername: String,
        Reason: String
    ) {
        fragment.mAllowDiskon = true
        fragment.tambahDiskon(
            AccessCode,
            AccessName,
            ReferenceTable,
            GivenByUsername,
            Reason
        )
    }

    override fun onDismiss(justDismissNotGranted: Boolean) {
        // The findViewById null check only guards layouts that lack actvDiscount, while view!!
        // throws if the fragment has no view.
        if (justDismissNotGranted && fragment.view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount) != null) {
            fragment.view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscount).clearFocus()
            fragment.mAllowDiskon = false
            fragment.eskalasiDialog.dismiss()
        }
    }
}
