/*
 * Shows a dialog where the user picks one of three rounding modes, numbered 0 to 2, with radio
 * buttons, and reports the choice when the dialog closes. The mode it opened with is kept in
 * roundingmodeori and the live choice in roundingmode. The radio group writes only the live one.
 * Both are saved to and restored from the instance state, and on dismissal the listener is called
 * only when they differ. The window width is set on every start and resume, and the inflated view
 * tree is taken apart on destroy.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions

/**
 * Only the secondary constructor sets the listener and start values; a fragment recreated by the
 * framework through the empty constructor restores the values from saved state but leaves mListener
 * uninitialised.
 */
class RoundingModeDialog() : DialogFragment() {

    var mainWidth = 0
    internal var width = 0
    internal var height = 0
    internal var mGoposOptions: GoposOptions? = null
    /**
     * Current choice, updated by the radio group listener and compared with roundingmodeori on
     * dismissal.
     */
    private var roundingmode = 0
    /**
     * Mode the dialog opened with; it decides which radio button starts checked, and the radio
     * group never changes it.
     */
    private var roundingmodeori = 0
    /**
     * Screen offsets passed in by the caller, applied as the window's x and y in onCreateView.
     */
    private var _itemx = 0f
    private var _itemy = 0f

    internal var layout: View? = null
    internal var actvQty: AutoCompleteTextView? = null

    internal lateinit var mListener: RoundingModeDialogListener

    /**
     * Sets both mode fields to rm, so closing the dialog without touching the radio group makes no
     * callback.
     */
    constructor(rm: Int, x: Float, y: Float, listen: RoundingModeDialogListener) : this() {
        roundingmode = rm
        roundingmodeori = rm
        mListener = listen
        _itemx = x
        _itemy = y
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Keys match those written in onSaveInstanceState; each falls back to the field's
            // current value when it is missing.
            roundingmode = it.getInt("roundingmode", roundingmode)
            roundingmodeori = it.getInt("roundingmodeori", roundingmodeori)
            _itemx = it.getFloat("itemx", _itemx)
            _itemy = it.getFloat("itemy", _itemy)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("roundingmode", roundingmode)
        outState.putInt("roundingmodeori", roundingmodeori)
        outState.putFloat("itemx", _itemx)
        outState.putFloat("itemy", _itemy)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the dialog's content view is set, which is why it is done
        // here rather than in onCreateView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreateView, so this size replaces the 1024 by 100 layout set there.
        setupScreen()
    }

    /**
     * Sets the window to the screen width divided by 2.2, with height wrapping content; for
     * example, 1080 pixels gives 490. getMetrics fills metrics and returns Unit, so run reads
     * metrics only after the call. With no activity, width is null and the !! throws.
     */
    private fun setupScreen() {
        val metrics = DisplayMetrics()
        val width = activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
                ?.run { (metrics.widthPixels / 2.2).toInt() }
        dialog!!.window!!.setLayout(width!!, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        setupScreen()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        layout = inflater.inflate(R.layout.dialog_rounding_mode, container)

        // When the rounding step option is 100, the three description labels get replacement
        // texts; otherwise the layout's own texts stay.
        if (GoposOptions().getOptions(context).RoundingTo == 100) {
            layout!!.findViewWithId(R.id.deskripsi_rounding_terdekat).text = getString(R.string.deskripsi_rounding_terdekat)
            layout!!.findViewWithId(R.id.deskripsi_rounding_bawah).text = getString(R.string.deskripsi_rounding_bawah)
            layout!!.findViewWithId(R.id.deskripsi_rounding_atas).text = getString(R.string.deskripsi_rounding_atas)
        }


        var rgrounding: RadioGroup = layout!!.findViewById(R.id.rg_rounding_mode)
        // A value outside 0 to 2 leaves no button checked until the user picks one.
        if (roundingmodeori == 0) {
            rgrounding.check(R.id.rbRoundingMode0)
        } else if (roundingmodeori == 1) {
            rgrounding.check(R.id.rbRoundingMode1)
        } else if (roundingmodeori == 2) {
            rgrounding.check(R.id.rbRoundingMode2)
        }
        // Any checked id other than the three buttons leaves roundingmode unchanged.
        rgrounding.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbRoundingMode0 -> {
                    roundingmode = 0
                }
                R.id.rbRoundingMode1 -> {
                    roundingmode = 1
                }
                R.id.rbRoundingMode2 -> {
                    roundingmode = 2
                }
            }
        }

        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.window!!.attributes!!.windowAnimations = R.style.NotificationDialogAnimation
        val lp = dialog!!.window!!.attributes!!
        lp.softInputMode = 5
        // With CENTER gravity the window manager reads x and y as offsets from the centre, so the
        // passed coordinates shift the dialog away from the middle of the screen.
        lp.x = _itemx.toInt()
        lp.y = _itemy.toInt()
        dialog!!.window!!.attributes = lp
        // Temporary size; setupScreen overrides it in onStart and onResume.
        dialog!!.window!!.setLayout(1024, 100)


        return layout
    }


    /**
     * Lets the three description lookups above set text without a cast.
     */
    private fun View.findViewWithId(id: Int): TextView {
        return findViewById<TextView>(id)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Removes the fragment registered under the tag RoundingModeDialog. It then calls the listener
     * only if the mode changed and a listener was set, so a fragment rebuilt through the empty
     * constructor closes without a callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        val prev = activity!!.supportFragmentManager.findFragmentByTag("RoundingModeDialog")
        if (prev != null) {
            transaction.remove(prev)
            transaction.commit()
        }

        if(roundingmode!=roundingmodeori && ::mListener.isInitialized){
            mListener.afterRoundingModeDialogDismiss(roundingmode)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears drawable callbacks and child views before the layout reference is dropped.
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }

    private fun clearvariable() {
        layout = null
    }

    /**
     * Walks the tree depth first: each background loses its callback, each ImageView loses its
     * bitmap, and each ViewGroup has its children handled before it is emptied. AdapterView is
     * left unemptied because its removeAllViews throws UnsupportedOperationException.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            if (view !is AdapterView<*>) {
                view.removeAllViews()
            }
        }
    }

    internal var playSoundWhenTouchListener: OnTouchListener = OnTouchListener { v, event ->
        when (event.action) {
        }
        false

    }

    /**
     * Receives the new mode only when it differs from the opening one; the radio group sets it to
     * 0, 1 or 2.
     */
    interface RoundingModeDialogListener {
        fun afterRoundingModeDialogDismiss(roundingmode:Int)
    }

    internal var terpanggil = 1
}
