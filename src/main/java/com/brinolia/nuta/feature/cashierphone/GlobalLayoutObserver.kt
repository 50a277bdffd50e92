/*
 * Copies the layout's measured width into the fragment's popWidth once, after the first global
 * layout pass.
 */
package com.brinolia.nuta.feature.cashierphone

import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout

class GlobalLayoutObserver(
    private val fragment: ReceiptPhoneFragment,
    private val layout: ConstraintLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Read here because measuredWidth stays zero until the view has been measured.
        fragment.popWidth = layout.measuredWidth
        // Ensure you call it only once :
        if (layout.viewTreeObserver.isAlive) {
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
