/*
 * Function object that, when invoked, reopens the failed-print dialog with the same bytes and
 * printer address.
 */
package com.brinolia.nuta.dialog

internal class PilihCetakUlangDialogRetryAction(
    private val dialog: PilihCetakUlangDialog,
    private val printBytes: ByteArray,
    private val macAddress: String,
) : () -> Unit {

        override fun invoke() {
            dialog.showFailedPrintDialog(printBytes, macAddress)
        }

}
