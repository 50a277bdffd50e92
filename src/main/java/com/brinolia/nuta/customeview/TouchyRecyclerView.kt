/*
 * A RecyclerView that tells one registered listener when a press lands on empty space outside
 * every child view, then still passes the event on to normal RecyclerView touch handling.
 */
package com.brinolia.nuta.customeview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class TouchyRecyclerView : RecyclerView {
    interface OnNoChildClickListener {
        fun onNoChildClick()
    }

    private var listener: OnNoChildClickListener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun setOnNoChildClickListener(listener: OnNoChildClickListener) {
        this.listener = listener
    }

    /**
     * Runs before the superclass sees the event, so the listener fires on the down press even if a
     * child or scroll later takes the gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A press that lands outside every child counts as a click on empty space
        if ((ev?.action == MotionEvent.ACTION_DOWN) && findChildViewUnder(
                ev?.x ?: 0f,
                ev?.y ?: 0f
            ) == null
        ) {
            if (listener != null) {
                listener!!.onNoChildClick()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
