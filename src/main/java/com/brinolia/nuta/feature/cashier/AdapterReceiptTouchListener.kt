/*
 * Gives receipt rows a pressed highlight: the background turns gray on touch-down and goes back to
 * 0 on up, cancel, outside, scroll or hover-exit. The listener always returns false, so it never
 * consumes the touch and the row's click listener still sees the tap.
 */
package com.brinolia.nuta.feature.cashier

import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R

class AdapterReceiptTouchListener(
    private val holder: ReceiptFragment.ViewHolderReceipt,
    private val adapter: ReceiptFragment.AdapterReceipt
) : View.OnTouchListener {
    public override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val position = holder.bindingAdapterPosition
        // Only the upper bound is checked here, unlike the click listener's full range check.
        if (position < (adapter.datas?.size ?: 0)) {
            if (event?.action == MotionEvent.ACTION_DOWN && v != null) {
                v.setBackgroundColor(
                    ContextCompat.getColor(adapter.context, R.color.gray)
                )
            }
            if (((event?.action == MotionEvent.ACTION_OUTSIDE) || (event?.action == MotionEvent.ACTION_UP) || (event?.action == MotionEvent.ACTION_SCROLL) || (event?.action == MotionEvent.ACTION_CANCEL) || (event?.action == MotionEvent.ACTION_HOVER_EXIT)) && v != null) {
                // Color 0 is fully transparent, so the row shows what lies behind it rather than
                // any background it had before the press.
                v.setBackgroundColor(0)
            }
        }

        return false
    }
}
