/*
 * A dialog fragment that lets the user pick a guest count or choose a table action. A caller calls
 * one of the two show overloads, which store the starting count, the optional table and the
 * callback before the fragment is shown. onViewCreated then picks the counter panel or the options
 * panel from mode, wires the plus, minus and text input to selectedPax, and routes option clicks
 * to the callback. On dismissal, onDismiss resets the two option labels and, in COUNT mode,
 * reports selectedPax through setCount.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.extension.RuleOnTextChanged
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.utils.NutaOnClickListener
import android.content.DialogInterface

/**
 * shows dialog
 */

class PaxDialog() : DialogFragment() {

    /**
     * Set only by the secondary constructor; both show overloads read it, so an instance built
     * with the no-argument constructor throws UninitializedPropertyAccessException when show is
     * called.
     */
    lateinit var mFragmentManager: FragmentManager
    constructor(mFragmentManager: FragmentManager): this(){
        this.mFragmentManager = mFragmentManager
    }

    private var width = 0
    private var height = 0

    /**
     * OPTIONS shows the llPax panel with the move, combine and user rows; COUNT shows the rlPax
     * counter panel.
     */
    enum class MODE{
        OPTIONS, COUNT
    }

    /**
     * Changed by the text watcher and the plus and minus buttons, and passed to setCount on
     * dismissal in COUNT mode.
     */
    var selectedPax = 1
    var masterDiningTable: MasterDiningTable? = null
    var paxDialogInterface: PaxDialogInterface? = null

    var actvPaxRuleOnTextChanged = RuleOnTextChanged()

    interface PaxDialogInterface{
        fun moveTable()
        fun combineTable()
        fun setCount(pax: Int)
    }

    override fun onStart() {
        super.onStart()

        if (this.width == 0 || this.height == 0) {
            val display = this.activity!!.windowManager.defaultDisplay
            val metrics = Point()
            display.getSize(metrics)
            val scale = this.activity!!.resources.displayMetrics.density

            val proportionalWidth = metrics.x * 45 / 100
            this.width = proportionalWidth

            var metricsB = DisplayMetrics()
            this.activity!!.windowManager.defaultDisplay.getMetrics(metricsB)
            val widthPixels = metricsB.widthPixels
            val heightPixels = metricsB.heightPixels
            val scaleB = metricsB.density
            var widthDp = widthPixels / scaleB
            var heightDp = heightPixels / scaleB
            var smallestWidth = Math.min(widthDp, heightDp)
            this@PaxDialog.width = if (smallestWidth < 720)
                (480 * scaleB + 0.5f).toInt()
            else
                (600 * scaleB + 0.5f).toInt()
            this.height = metrics.y * 95 / 100
        }

        // The window is sized to wrap its content.
        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    }

    /**
     * requestFeature has to run before any content is added to the window, which is why it sits
     * here rather than in onViewCreated. The transparent background leaves only the inflated
     * layout visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_pax, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //Build UI
        if (mode === MODE.COUNT){
            requireView().findViewById<LinearLayout>(R.id.rlPax).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llPax).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.rlPax).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPax).visibility = View.VISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.llMove).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llCombine).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llSetTable).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llUser).visibility = View.GONE

        // Seeds the field from the value passed to show, so reopening starts from the caller's
        // count.
        requireView().findViewById<AutoCompleteTextView>(R.id.actvPax).setText(selectedPax.toString())

        this.context?.let { context ->
            val etQty = requireView().findViewById<AutoCompleteTextView>(R.id.actvPax)
            etQty.watch(context, object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Empty text leaves selectedPax unchanged. Up to three characters are parsed
                    // directly. Longer text has dots removed first, so "1.000" becomes 1000. Text
                    // that still holds non-digits makes toInt throw NumberFormatException.
                    if (s?.toString() !== null && s?.toString()!!.length > 0) {
                        if (s!!.length <= 3)
                            selectedPax = s.toString().toInt()
                        else
                            selectedPax = s.toString().replace(".", "").toInt()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }, false, false, false, actvPaxRuleOnTextChanged)
        }

        requireView().findViewById<ImageView>(R.id.imgMinus).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The count stays at least 1 here: 3 becomes 2, but 1 stays 1.
                if (selectedPax >1){
                    selectedPax -= 1
                }
                // The flag is false only while the field is rewritten from code and is set back to
                // true straight afterwards.
                actvPaxRuleOnTextChanged.callOnTextChanged = false
                requireView().findViewById<AutoCompleteTextView>(R.id.actvPax).setText(selectedPax.toString())
                actvPaxRuleOnTextChanged.callOnTextChanged = true
            }
        })

        requireView().findViewById<ImageView>(R.id.imgPlus).setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // There is no upper bound, and the new value is written to the field the same way
                // as in the minus handler.
                selectedPax += 1
                actvPaxRuleOnTextChanged.callOnTextChanged = false
                requireView().findViewById<AutoCompleteTextView>(R.id.actvPax).setText(selectedPax.toString())
                actvPaxRuleOnTextChanged.callOnTextChanged = true
            }
        })

        // With a table, both labels are formatted with its NumberOrName, and the move and combine
        // rows are shown while the user row is hidden. Without a table, all three rows are shown.
        // Nothing runs here if the fragment has no context.
        context?.let {context ->
            masterDiningTable?.let{masterDiningTable ->
                requireView().findViewById<TextView>(R.id.tvPindah).text = String.format(context.resources.getString(R.string.move_n), masterDiningTable.NumberOrName)
                requireView().findViewById<TextView>(R.id.tvGabung).text = String.format(context.resources.getString(R.string.combine_n, masterDiningTable.NumberOrName))

                requireView().findViewById<LinearLayout>(R.id.llMove).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llCombine).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llUser).visibility = View.GONE
            } ?:run {
                requireView().findViewById<LinearLayout>(R.id.llMove).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llCombine).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llUser).visibility = View.VISIBLE
            }
        }

        // Tells the callback to move the table, then closes the dialog, which triggers onDismiss.
        requireView().findViewById<LinearLayout>(R.id.llMove).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                paxDialogInterface?.moveTable()
                dismiss()
            }
        })

        // Both branches make the same call, so combineTable runs and the dialog closes whether or
        // not a table is set.
        requireView().findViewById<LinearLayout>(R.id.llCombine).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                masterDiningTable?.let{masterDiningTable ->
                    paxDialogInterface?.combineTable()
                    dismiss()
                } ?:run {
                    paxDialogInterface?.combineTable()
                    dismiss()
                }
            }
        })

        // Switches to the counter panel in place, without closing the dialog. Because mode is now
        // COUNT, the chosen count is reported through setCount when the dialog is later dismissed.
        requireView().findViewById<LinearLayout>(R.id.llUser).setOnClickListener(object: NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                mode = MODE.COUNT
                requireView().findViewById<LinearLayout>(R.id.rlPax).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llPax).visibility = View.GONE
            }
        })

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        masterDiningTable = null
        // Restores the default label texts, since onViewCreated may have formatted them with a
        // table name.
        requireView().findViewById<TextView>(R.id.tvPindah).setText(R.string.pindah_meja)
        requireView().findViewById<TextView>(R.id.tvGabung).setText(R.string.gabung_meja)
        when(mode){
            MODE.COUNT -> {
                paxDialogInterface?.setCount(selectedPax)
            }
            MODE.OPTIONS -> {
                masterDiningTable?.let{
                    paxDialogInterface?.setCount(selectedPax)
                }
            }
        }
    }

    /**
     * The default is COUNT, so a fresh instance opened through the two-argument show starts on the
     * counter panel.
     */
    var mode = MODE.COUNT

    /**
     * Opens on the options panel with the given table. The fields are assigned before showing,
     * because onViewCreated reads them.
     */
    fun show(pax: Int, masterDiningTable: MasterDiningTable, paxDialogInterface: PaxDialogInterface){
        selectedPax = pax
        this.masterDiningTable = masterDiningTable
        this.paxDialogInterface = paxDialogInterface
        mode = MODE.OPTIONS
        show(mFragmentManager, "PaxDialog")
    }

    /**
     * Sets only the count and the callback. The mode and table stay as this instance last held
     * them, so a fresh instance opens in COUNT mode.
     */
    fun show(pax: Int, paxDialogInterface: PaxDialogInterface){
        selectedPax = pax
        this.paxDialogInterface = paxDialogInterface
        show(mFragmentManager, "PaxDialog")
    }

}
