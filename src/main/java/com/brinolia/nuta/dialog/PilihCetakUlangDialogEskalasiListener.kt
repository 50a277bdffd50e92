/*
 * Bridges the escalation dialog back to PilihCetakUlangDialog. When deletion of an order is
 * granted, it asks for confirmation, then deletes the order through the dialog's callback, records
 * the grant or deletion through the dialog's presenter and closes the dialog. It holds no state
 * besides the dialog and the order name; the sale, position and access permission are all read
 * from the dialog when the user confirms.
 */
package com.brinolia.nuta.dialog

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface

internal class PilihCetakUlangDialogEskalasiListener(
    private val dialog: PilihCetakUlangDialog,
    private val nameOrder: String,
) : EskalasiDialogInterface {

        override fun onHapusOrder(
            orderId: Int,
            AccessCode: String,
            AccessName: String,
            ReferenceTable: String,
            GivenByUsername: String,
            Reason: String,
        ) {
            // A detached dialog has no context, so the call ends without showing anything.
            val context = dialog.context ?: return
            // Deleting, recording and dismissing all run only in the positive action; dismiss runs
            // even when the context is gone and nothing is recorded.
            context.buildAlertDialog(
                title = dialog.getString(R.string.konfirmasi),
                message = "Apakah Anda yakin menghapus order $nameOrder?",
                positiveAction = {
                    dialog.interfaceDeletOrder?.deleteOrder(dialog.getSale(), dialog.position)

                    val sale = dialog.getSale()
                    val realTransactionID = sale.RealTransactionID
                    val deviceNo = sale.DeviceNo
                    dialog.context?.let { ctx ->
                        val options = GoposOptions().getOptions(dialog.activity?.applicationContext)
                        // Only an AccessPermission of 1 passes GivenByUsername and Reason on; any
                        // other value records the deletion without them.
                        if (options.AccessPermission == 1) {
                            dialog.eskalsiUserPresenter.saveAccessPermission(
                                ctx,
                                dialog.accessPermission,
                                AccessCode,
                                AccessName,
                                ReferenceTable,
                                GivenByUsername,
                                Reason,
                                realTransactionID,
                                deviceNo
                            )
                        } else {
                            dialog.eskalsiUserPresenter.recordTheSaleDeletion(
                                dialog.requireContext(),
                                dialog.accessPermission,
                                AccessCode,
                                AccessName,
                                ReferenceTable,
                                realTransactionID,
                                deviceNo
                            )
                        }
                    }

                    dialog.dismiss()
                }
            )?.show()
        }

        override fun onDismiss(justDismissNotGranted: Boolean) {
            if (justDismissNotGranted) dialog.eskalasiDialog.dismiss()
        }

}
