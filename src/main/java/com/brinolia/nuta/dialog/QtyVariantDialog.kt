/*
 * Shows a small dialog where the user sets a numeric quantity, either by typing into a formatted
 * text field or by tapping plus and minus buttons, and passes each new value to a listener. The
 * four-argument constructor stores the starting quantity, a window offset and the listener.
 * onCreateView fills the field, wires a text watcher and both buttons, and positions the window.
 * Typing, button presses and the final dismiss all call qtyVariantUpdated. Dismiss re-reads the
 * field and raises negative values to zero. The companion flag canAdd is shared by every instance
 * and decides whether plus does anything.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R
import com.brinolia.nuta.utils.util

class QtyVariantDialog : DialogFragment {
    internal lateinit var actvQty: AutoCompleteTextView
    var mainWidth = 0
    internal var width = 0
    internal var height = 0
    internal var layout: View? = null
    internal var terpanggil = 1
    var mListener: OnAdapterInteractionListener? = null
    /**
     * Current quantity: seeded by the constructor, then overwritten by text parsing, the buttons
     * and onDismiss.
     */
    private var qtyChoice = 0.0
    /**
     * Copied into the window attributes x and y in onCreateView, where they act as offsets from
     * the centered position.
     */
    private var _itemx = 0f
    private var _itemy = 0f


    interface OnAdapterInteractionListener {
        fun qtyVariantUpdated(qty: Double)
    }

    /**
     * Fragments recreated by the framework use this constructor, which leaves mListener null and
     * qtyChoice at 0.0, so a recreated dialog reports nothing.
     */
    constructor() : super()

    constructor(qty: Double, x: Float, y: Float, listener: OnAdapterInteractionListener) {
        mListener = listener
        qtyChoice = qty
        _itemx = x
        _itemy = y
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested while the dialog is created, before onCreateView supplies content, because
        // window features cannot be requested after content is set.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Runs only while a size is still unset. For example, 1080x1920 pixels at density 3 is
        // 360x640 dp; the smaller side, 360, is below 720, so width becomes (int)(480*3+0.5) =
        // 1440, replacing the 45% value. Height becomes 1920*95/100 = 1824.
        if (width == 0 || height == 0) {
            val display: Display = activity!!.windowManager.defaultDisplay
            val size = Point();
            display.getSize(size);
            val scale = activity!!.resources.displayMetrics.density;
            width = size.x * 45 / 100
            val metrics = DisplayMetrics()
            val wmgr: WindowManager = activity!!.windowManager
            wmgr.defaultDisplay.getMetrics(metrics)
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels
            val scaleFactor = metrics.density
            val widthDp = screenWidth / scaleFactor
            val heightDp = screenHeight / scaleFactor
            val smallestWidth = Math.min(widthDp, heightDp)
            if (smallestWidth < 720) {
                width = (480 * scaleFactor + 0.5f).toInt()
            } else {
                width = (600 * scaleFactor + 0.5f).toInt()
            }
            height = size.y * 95 / 100
        }
        val dialog: Dialog? = dialog
        // onStart runs after onCreateView, so this WRAP_CONTENT layout replaces the fixed 1024x100
        // set there; onResume applies it again.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onResume() {
        super.onResume()
        val dialog = dialog
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.dialog_qtychoice, container)
        actvQty = layout!!.findViewById(R.id.actvQtyChoice)
        actvQty.setText(util.formatDecimalToPrice(context!!, qtyChoice))
        actvQty.addTextChangedListener(object : TextWatcher {
            // callOnTextChanged blocks re-entry, because the setText call below fires this watcher
            // again while the outer call is still running.
            var prevString = ""
            var callOnTextChanged = true
            var allowDecimal = true
            var allowMinus = false
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                prevString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (callOnTextChanged) {
                    callOnTextChanged = false
                    val instring = s.toString()
                    var decSep = ""
                    // Measured back from the end of the text, so the caret keeps its place
                    // relative to the end when reformatting inserts characters ahead of it.
                    val cursorPostion = actvQty.text.toString().length - actvQty.selectionStart
                    val oldLength = actvQty.text.toString().length
                    var substring = instring
                    if (substring.length > 0) {
                        // A trailing '.' with no comma in the previous text makes a ',' get
                        // appended after formatting.
                        if (substring.get(substring.length - 1) == '.' && !prevString.contains(
                                ","
                            )
                        ) {
                            decSep = ","
                        }
                        // Typing '-' prefixes the previous text with a minus, and '+' removes the
                        // leading character of previous negative text. Because allowMinus is
                        // false, the '-' is then stripped again below.
                        if (substring.contains("-") && !prevString.contains("-")) {
                            substring = "-$prevString"
                        } else if (substring.contains("+") && prevString.contains("-")) {
                            substring = prevString.substring(1)
                        }
                    }
                    if (!allowDecimal) substring = substring.replace(",", "")
                    if (!allowMinus) substring = substring.replace("-", "")
                    val formatted = util.formatStringOnTextChanged(activity, substring)
                    actvQty.setText("$formatted$decSep")
                    val newLength = actvQty.text.toString().length
                    // Growth in length minus one, never below zero. For example, old length 5, new
                    // length 7 and a caret 2 from the end give selection 1 and caret position
                    // 7+1-2 = 6, provided that lies strictly inside the text. Otherwise the caret
                    // goes to the end.
                    var selection = newLength - oldLength - 1
                    if (selection < 0) {
                        selection = 0
                    }
                    if (cursorPostion > 0) {
                        if (((actvQty.text.toString().length + selection) - cursorPostion) > 0
                            && actvQty.text.toString().length > (actvQty.text.toString().length + selection) - cursorPostion
                        ) {
                            actvQty.setSelection(
                                (actvQty.text.toString()
                                    .length + selection) - cursorPostion
                            )
                        } else {
                            actvQty.setSelection(actvQty.text.toString().length)
                        }
                    } else {
                        actvQty.setSelection(actvQty.text.toString().length)
                    }
                    callOnTextChanged = true
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Runs for the nested setText as well as the outer edit, so the listener can be
                // notified more than once per keystroke. A null parse result throws here.
                qtyChoice = util.FormattedStringToDouble(context, editable.toString())!!
                mListener?.qtyVariantUpdated(qtyChoice)
            }
        })
        layout!!.findViewById<View>(R.id.btPlus).setOnClickListener {
            // canAdd lives in the companion, so clearing it disables plus for every instance at
            // once.
            if (canAdd) {
                qtyChoice += 1.0
                actvQty.setText(util.formatDecimalToPrice(context!!, qtyChoice))
                mListener?.qtyVariantUpdated(qtyChoice)
            }
        }
        layout!!.findViewById<View>(R.id.btMinus).setOnClickListener {
            // Only values already at or below zero are reset to 0.0. Any other value drops by
            // exactly one, so 0.5 becomes -0.5.
            if (qtyChoice <= 0.0) {
                qtyChoice = 0.0
                actvQty.setText(util.formatDecimalToPrice(context!!, qtyChoice))
                mListener?.qtyVariantUpdated(qtyChoice)
            } else {
                qtyChoice -= 1.0
                actvQty.setText(util.formatDecimalToPrice(context!!, qtyChoice))
                mListener?.qtyVariantUpdated(qtyChoice)
            }
        }
        dialog!!.window!!.setGravity(Gravity.CENTER)

        val wmlp = dialog!!.window!!.attributes
        // Asks for the soft keyboard whenever the dialog window is shown.
        wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        wmlp.x = _itemx.toInt()
        wmlp.y = _itemy.toInt()
        dialog!!.window!!.attributes = wmlp
        dialog!!.window!!.setLayout(1024, 100)
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Removes the fragment tagged "QtyChoice" from the activity's manager, then reports a final
     * value. Empty text reports qtyChoice unchanged; otherwise the text is parsed and negatives
     * are raised to 0.0. Nothing happens when the fragment is detached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val activity = activity
        if (activity != null) {
            val mFragmentTransaction = activity.supportFragmentManager.beginTransaction()
            val prev = activity.supportFragmentManager.findFragmentByTag("QtyChoice")
            if (prev != null) {
                mFragmentTransaction.remove(prev)
                mFragmentTransaction.commit()
            }
            if (mListener != null) {
                if (actvQty.text.toString().length == 0) {
                    mListener!!.qtyVariantUpdated(qtyChoice)
                } else {
                    qtyChoice =
                        util.FormattedStringToDouble(context, actvQty.text.toString())!!
                    if (qtyChoice < 0) qtyChoice = 0.0
                    mListener!!.qtyVariantUpdated(qtyChoice)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Requires layout to be set, so onCreateView must have run before destruction. Afterwards,
        // layout is released.
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }

    private fun clearvariable() {
        layout = null

    }

    /**
     * Recursively clears background callbacks and image bitmaps, then empties each ViewGroup.
     * AdapterView is skipped because it rejects removeAllViews with an
     * UnsupportedOperationException.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }

        // set picture to null
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            val viewgroup = view
            var i = 0
            while (i < viewgroup.childCount) {
                unbindDrawables(viewgroup.getChildAt(i))
                i++
            }

            if (view !is AdapterView<*>) {
                viewgroup.removeAllViews()
            }
        }
    }

    companion object {
        /**
         * Belongs to the class rather than an instance, so its value persists across dialogs for
         * as long as the process lives.
         */
        var canAdd = true
    }
}
