/*
 * Acts on FinanceDialog choices for a cash-in entry. Edit makes btn_simpan visible and passes the
 * entry to initEditFinanceIn. Delete asks for confirmation first.
 */
package com.brinolia.nuta.feature.financephone

import android.view.View
import android.widget.Button
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dialog.FinanceDialog
import com.brinolia.nuta.extension.buildAlertDialog

class FinanceInPhoneAdapterListener(private val fragment: FinanceInPhoneFragment) :
    FinanceDialog.FinanceDialogInterface {
    override fun onEdit(cbi: CashBankIn?, cbo: CashBankOut?) {
        fragment.rootView.findViewById<Button>(R.id.btn_simpan).visibility = View.VISIBLE
        fragment.initEditFinanceIn(cbi)
    }

    /**
     * cbi may be null here, because it is only dereferenced inside DeleteCashBankInHandler when
     * the user confirms.
     */
    override fun onDelete(cbi: CashBankIn?, cbo: CashBankOut?) {
        // Nothing is deleted here, since deletion runs only from the alert's positive action.
        fragment.requireContext().buildAlertDialog(
            fragment.getString(R.string.hapus_uang_masuk),
            fragment.getString(R.string.apakah_anda_yakin_menghapus_uang_masuk_ini),
            positiveAction = DeleteCashBankInHandler(fragment, cbi)
        ).show()
    }
}
