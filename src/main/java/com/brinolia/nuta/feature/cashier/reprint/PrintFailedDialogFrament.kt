package com.brinolia.nuta.feature.cashier.reprint

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.model.EventModel.EventPrintFailed

/**
 * Tells the user that a print job did not reach its printer (printFrom 1 cashier, 2 kitchen,
 * 3 bar, 4 cash drawer) and offers to try again; "Coba Lagi" runs onRetry.
 */
class PrintFailedDialogFrament(
    private val event: EventPrintFailed? = null,
    private val onRetry: (() -> Unit)? = null
) : DialogFragment() {
    @set:JvmName("setMessageValue")
    var message: String? = null

    /** Replaces the default text; "bill" names the bill instead of the receipt. */
    fun setMessage(message: String) {
        this.message = message
    }

    private fun defaultMessage(): String {
        val target = when (event?.printFrom) {
            Contants.BT_FROM_KITCHEN -> "pesanan ke printer dapur"
            Contants.BT_FROM_BAR -> "pesanan ke printer bar"
            Contants.BT_FROM_DRAWER -> return "Gagal membuka laci kasir"
            else -> if (event?.isNota == true) "struk" else "pesanan"
        }
        val saleNo = event?.saleNo.orEmpty()
        return "Gagal mencetak $target" + (if (saleNo.isNotEmpty()) " $saleNo" else "") + "."
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val text = when (message) {
            null -> defaultMessage()
            "bill" -> "Gagal mencetak bill."
            else -> message
        }
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle("Gagal Mencetak")
            .setMessage(
                text + "\nKemungkinan:\n- Printer mati\n- Printer tidak terhubung\n- Printer kehabisan kertas"
            )
            .setPositiveButton("Coba Lagi") { _, _ -> onRetry?.invoke() }
            .setNegativeButton("Tutup") { dialog, _ -> dialog.dismiss() }
            .create()
    }

    // The close-outlet screens hand in what a reprint reports back to them.
    var rePrint: RePrint? = null
    fun setInterface(rePrint: RePrint) {
        this.rePrint = rePrint
    }
}
