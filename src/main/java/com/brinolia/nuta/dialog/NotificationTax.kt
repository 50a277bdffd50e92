package com.brinolia.nuta.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R

/**
 * Notice shown when the "apply to all items" switch of a tax is tapped: that switch is not changed
 * on this screen.
 */
class NotificationTax : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.informasi_pajak)
            .setMessage(R.string.pajak_berlaku_semua_item)
            .setPositiveButton(R.string.ok_mengerti, null)
            .create()
}
