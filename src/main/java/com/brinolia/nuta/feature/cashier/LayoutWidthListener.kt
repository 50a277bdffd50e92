/*
 * Records the layout's measured width in the fragment's popWidth after a global layout pass, when
 * measurement has finished. It then unregisters itself, so later layout passes don't fire it
 * again.
 */
package com.brinolia.nuta.feature.cashier

import android.os.Build
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

public class LayoutWidthListener(
    private val fragment: ReceiptFragment,
    private val layout: RelativeLayout
) :
    ViewTreeObserver.OnGlobalLayoutListener {
    public override fun onGlobalLayout() {
        fragment.popWidth = layout.measuredWidth

        // ensure we don't spam listeners after we're done
        if (layout.viewTreeObserver.isAlive) {
            // removeOnGlobalLayoutListener exists only from API 16; older devices need the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layout.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
            } else {
                layout.viewTreeObserver
                    .removeGlobalOnLayoutListener(this)
            }
        }
    }
}
