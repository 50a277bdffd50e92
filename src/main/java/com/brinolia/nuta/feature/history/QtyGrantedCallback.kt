/*
 * Runs with an approved quantity. It sets the shared granted flag to true and writes the quantity,
 * formatted by util.formatDecimalToPrice, into the dialog's etQty field. Ref.BooleanRef lets the
 * creator read the flag afterwards.
 */
package com.brinolia.nuta.feature.history

import android.widget.AutoCompleteTextView
import com.brinolia.nuta.R
import com.brinolia.nuta.utils.util
import kotlin.jvm.internal.Ref

class QtyGrantedCallback(private val granted: Ref.BooleanRef, private val dialog: EditTransactionDialog) : Function1<Double, Unit> {
    override fun invoke(it: Double) {
        granted.element = true
        dialog.requireView().findViewById<AutoCompleteTextView>(R.id.etQty).setText(
            util.formatDecimalToPrice(dialog.context, it)
        )
    }
}
