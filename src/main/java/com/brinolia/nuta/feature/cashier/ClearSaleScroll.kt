package com.brinolia.nuta.feature.cashier

import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.brinolia.nuta.R

/**
 * Smoothly scrolls the given view down to the height of the "clear sale" row.
 */
fun scrollToClearSale(h: NestedScrollView, fragment: ReceiptFragment) {
    // Throws if the fragment has no view yet; the scroll target is the row's height, not its
    // position.
    val scrollTo = fragment.view!!.findViewById<LinearLayout>(R.id.llClearSale).height
    h.smoothScrollTo(0, scrollTo)
}
