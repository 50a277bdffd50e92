package com.brinolia.nuta.feature.cashierphone

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R

/**
 * The "more" menu of the phone receipt: asks before every item of the sale is cleared and hands
 * the confirmation to the interface.
 */
class DialogClearItem(private val mInterface: DialogClearItemInterface) : DialogFragment() {

    interface DialogClearItemInterface {
        fun deleteAllItem()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.konfirmasi))
            .setMessage(getString(R.string.cashierphone_hapus_semua_item))
            .setPositiveButton(getString(R.string.ya)) { _, _ -> mInterface.deleteAllItem() }
            .setNegativeButton(getString(R.string.tidak), null)
            .create()
}
