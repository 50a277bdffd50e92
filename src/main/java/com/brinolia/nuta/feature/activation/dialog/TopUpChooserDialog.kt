package com.brinolia.nuta.feature.activation.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.extension.toRp

/**
 * Lets the outlet pick how much top-up balance to buy; the chosen amount goes to the listener.
 * The amounts start at the Rp 500.000 minimum top-up.
 */
class TopUpChooserDialog(
    private val anchor: View?,
    private val listener: TopUpChooserDialogInterface
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = AMOUNTS.map { it.toDouble().toRp(requireContext(), true) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle("Pilih Saldo Top Up")
            .setItems(labels) { _, which -> listener.onClick(AMOUNTS[which]) }
            .create()
    }

    interface TopUpChooserDialogInterface {
        fun onClick(balance: Int)
    }

    companion object {
        val AMOUNTS = listOf(500000, 1000000, 2000000, 5000000)
    }
}
