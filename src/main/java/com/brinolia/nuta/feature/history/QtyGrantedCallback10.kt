package com.brinolia.nuta.feature.history

import android.widget.AutoCompleteTextView
import com.brinolia.nuta.ViewIds
import com.brinolia.nuta.utils.util
import kotlin.jvm.internal.Ref

class QtyGrantedCallback10(private val granted: Ref.BooleanRef, private val dialog: EditTransactionDialog) : Function1<Double, Unit> {
    override fun invoke(it: Double) {
        // Marks that access was granted before writing the quantity, so a caller checking the flag
        // sees it set once the text changes.
        granted.element = true
        dialog.requireView().findViewById<AutoCompleteTextView>(ViewIds.etQty).setText(
            util.formatDecimalToPrice(dialog.context, it)
        )
    }
}
