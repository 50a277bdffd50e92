/*
 * AutoCompleteTextView that switches between a view style (transparent background, no padding,
 * gray hint) and an edit style (boxed background drawable, 5 px padding, hidden hint). The current
 * style is held in CURRENT_MODE. Assigning Mode stores the value and reapplies the style. A focus
 * change flips the mode and shows or hides the soft keyboard to match.
 */
package com.brinolia.nuta.customeview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView

import androidx.core.content.ContextCompat

import com.brinolia.nuta.R

class LineToBoxAutoCompleteTextView(context: Context, attrs: AttributeSet): AutoCompleteTextView(context, attrs) {

    internal var attrs: AttributeSet

    /**
     * Only 0 (view) and 1 (edit) have an effect; any other value makes both ApplyStyle and
     * ChangeMode do nothing.
     */
    protected var CURRENT_MODE = MODE_VIEW

    init {
        this.attrs = attrs
        // Applies the view-mode style when the view is constructed (what the Mode setter does).
        ApplyStyle()
        // The mode is toggled instead of being taken from b. Starting in view mode, gaining focus
        // switches to edit and losing focus switches back.
        this.setOnFocusChangeListener { view, b ->
            ChangeMode()
            val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (b) {
                imm.showSoftInput(view, 0)
            } else {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }

        }
    }



    var Mode: Int
        get() = CURRENT_MODE
        set(i) {
            CURRENT_MODE = i
            ApplyStyle()
        }

    private fun ApplyStyle() {
        if (CURRENT_MODE == MODE_VIEW) {
            ApplyStyleLine()
        } else if (CURRENT_MODE == MODE_EDIT) {
            ApplyBoxLine()
        }
    }

    private fun ApplyBoxLine() {
        val textViewDrawable = ContextCompat.getDrawable(context, R.drawable.edittext_background)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(textViewDrawable);
        } else {
            this.setBackgroundDrawable(textViewDrawable);
        }
        // setPadding takes pixels, so the inset does not scale with screen density.
        this.setPadding(5,5,5,5)
        // The hint is made transparent so it does not show inside the box while editing.
        this.setHintTextColor(Color.TRANSPARENT)
    }

    private fun ApplyStyleLine() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(ColorDrawable(Color.TRANSPARENT));
        } else {
            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        this.setPadding(0,0,0,0)
        this.setHintTextColor(ContextCompat.getColor(context, R.color.gray_dark))
    }

    private fun ChangeMode() {
        if (CURRENT_MODE == MODE_VIEW) {
            Mode = MODE_EDIT
        } else if (CURRENT_MODE == MODE_EDIT) {
            Mode = MODE_VIEW
        }
    }

    /**
     * Flips the mode on ACTION_DOWN and returns false, so the touch still reaches the default
     * handling.
     */
    private val touchListener = View.OnTouchListener { _, e ->
        if (e.action == MotionEvent.ACTION_DOWN)
            ChangeMode()
        false
    }



    companion object {

        protected val MODE_VIEW = 0
        protected val MODE_EDIT = 1
    }
}
