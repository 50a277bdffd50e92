/*
 * Gives receipt rows pressed-state feedback. The background turns gray on touch-down and goes back
 * to transparent when the gesture ends, leaves the row or is cancelled.
 */
package com.brinolia.nuta.feature.cashierphone

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.brinolia.nuta.R

class ReceiptItemTouchListener(
    private val holder: ReceiptPhoneFragment.ViewHolderReceipt,
    private val adapter: ReceiptPhoneFragment.AdapterReceipt
) : View.OnTouchListener {
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (holder.adapterPosition < (adapter.datas?.size ?: 0)) {
            if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_DOWN) {
                view?.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.gray))
            }
            // Each of these actions ends the press, so the highlight is cleared; a null view has
            // no background to reset.
            if (((motionEvent != null && motionEvent.action == MotionEvent.ACTION_OUTSIDE) ||
                        (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) ||
                        (motionEvent != null && motionEvent.action == MotionEvent.ACTION_SCROLL) ||
                        (motionEvent != null && motionEvent.action == MotionEvent.ACTION_CANCEL) ||
                        (motionEvent != null && motionEvent.action == MotionEvent.ACTION_HOVER_EXIT))
                && view != null
            ) {
                view.setBackgroundColor(Color.TRANSPARENT)
            }
        }
        // Returning false leaves the event unconsumed, so the row's click listener and list
        // scrolling still receive it.
        return false
    }
}
