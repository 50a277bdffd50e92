package com.brinolia.nuta.feature.register

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.dataclass.VerifDialogCheck

/**
 * Tells the user where the confirmation code was sent and whom to contact when it does not come
 * (tablet form).
 */
open class CodeVerifDialog(private val data: VerifDialogCheck) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(data.verifTitle)
            .setMessage(listOf(data.verifMessage, data.verifInbox, data.verifSupport, data.verifWa).joinToString("\n\n"))
            .setPositiveButton("OK", null)
            .create()
    }
}

/** The same help on phones. */
class CodeVerifDialogPhone(data: VerifDialogCheck) : CodeVerifDialog(data)
