/*
 * Connects the escalation dialog to the payment fragment for the percentage discount field. On a
 * grant, it enables the fragment's discount permission and passes the access code, name, reference
 * table, grantor and reason to tambahDiskon. On a dismissal without a grant, it unfocuses
 * actvDiscountPercent, revokes the permission and dismisses the fragment's escalation dialog.
 */
package com.brinolia.nuta.feature.cashier

import android.widget.AutoCompleteTextView

import com.brinolia.nuta.R
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface

class PercentDiscountDialogListener(private val fragment: PaymentFragment) : EskalasiDialogInterface {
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
        // The lookup is repeated after the null check, and view!! throws when the fragment
        // currently has no view.
        if (justDismissNotGranted && fragment.view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent) != null) {
            fragment.view!!.findViewById<AutoCompleteTextView>(R.id.actvDiscountPercent).clearFocus()
            fragment.mAllowDiskon = false
            fragment.eskalasiDialog.dismiss()
        }
    }
}
