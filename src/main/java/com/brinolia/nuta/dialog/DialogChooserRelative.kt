/*
 * Shows a list of string choices in a small rounded dialog that can be pinned to an anchor view on
 * screen, and reports the tapped index back to the caller. The caller passes the anchor, a map
 * from row index to label, a selection callback and a centring flag. initProperties wires the
 * nested adapter to the list and hands it the dialog so a row tap can close it. Placement happens
 * in onStart: the dialog is centred over the anchor, put at the anchor's top-left corner, or left
 * at the default place when there is no anchor.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_chooser_relative.*
import kotlinx.android.synthetic.main.item_dialog_chooser_relative.view.*

class DialogChooserRelative(private val view: View?, private val data: HashMap<Int, String>, private val interfaceDialogChooserRelative: InterfaceDialogChooserRelative, private val positionCenter: Boolean = false) : BaseDialogFragment(){

    private var width: Int = 0
    private var height: Int = 0

    override fun initLayout(): Int {
        return R.layout.dialog_chooser_relative
    }

    override fun initProperties(view: View) {
        rvDialogChooserRelative.layoutManager = LinearLayoutManager(requireContext())
        // The adapter keeps this Dialog to dismiss it after a selection, so getDialog() must
        // already be non-null when initProperties runs.
        rvDialogChooserRelative.adapter = AdapterDialogChooserRelative(data, interfaceDialogChooserRelative, getDialog()!!)
    }

    override fun initInjection(activity: BaseActivity) {

    }

    private fun convertPixelsToDp(px: Float): Float {
        val resources = resources
        val metrics = resources.displayMetrics
        return px / (metrics.densityDpi / 160f)
    }

    override fun onStart() {
        // Inside apply, `this` is the anchor View, so width and height below are the anchor's
        // pixel size, not this fragment's fields.
        super.onStart()
        view?.apply {
            if(positionCenter) {
                // Center the dialog over the anchor view
                val location = IntArray(2)
                view!!.getLocationOnScreen(location)

                val x = location[0]
                val y = location[1]
                val w = this.width
                val h = this.height
                // Width in pixels: 200 only on a tablet whose anchor is at most 600 px wide and
                // whose smallest screen width is under 720 dp, otherwise 350.
                var wDialog = if (isTablet()) {
                    if(w <= 600 && this@DialogChooserRelative.resources.configuration.smallestScreenWidthDp < 720){
                        200
                    } else {
                        350
                    }
                } else {
                    350
                }
                // hDialog only shifts the vertical position; the window's real height stays
                // WRAP_CONTENT.
                var hDialog = h * 0.5
                // Example: anchor at x=100 with w=600 and wDialog=200 gives globalX = 100 +
                // (600-200)/2 = 300; with h=400, hDialog is 200 and globalY = y + 100.
                val globalX = x + (w - wDialog)/2
                val globalY = y + (h - hDialog.toInt())/2

                // START|TOP gravity makes the x and y offsets count from the screen's top-left,
                // which matches the coordinates from getLocationOnScreen.
                dialog!!.window!!.setGravity(Gravity.START or Gravity.TOP)
                getDialog()?.getWindow()?.attributes?.x = globalX
                getDialog()?.getWindow()?.attributes?.y = globalY

                getDialog()?.getWindow()?.setLayout(wDialog, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                val location = IntArray(2)
                view!!.getLocationOnScreen(location)

                val x = location[0]
                val y = location[1]

                val lp = dialog!!.window!!.attributes
                // The dialog's top-left corner lands on the anchor's top-left corner, so it covers
                // the anchor instead of opening below it.
                dialog!!.window!!.setGravity(Gravity.START or Gravity.TOP)
                lp.x = x
                lp.y = y
                dialog!!.window!!.attributes = lp

                dialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } ?: dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This resource replaces the plain white drawable set just above, so the window shows the
        // rounded background.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.background_white_rounded_small)
        return dialog
    }

    class AdapterDialogChooserRelative(private val data: HashMap<Int, String>, private val interfaceDialogChooserRelative: InterfaceDialogChooserRelative, private val dialog: Dialog) : RecyclerView.Adapter<AdapterDialogChooserRelative.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_chooser_relative, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.apply {
                // The map is read by row index, so its keys are expected to run from 0 to size-1;
                // a missing key leaves the row with null text.
                tvChooserName.text = data[position]
                tvChooserName.setOnClickListener {
                    // The callback runs before dismiss, so the caller gets the index while the
                    // dialog is still showing.
                    interfaceDialogChooserRelative.onSelected(position)
                    dialog.dismiss()
                }
                // The first row gets the top-rounded ripple, the last the bottom one and the rest
                // the middle one; with a single row, position 0 takes the top style.
                tvChooserName.background = if(position == 0){
                    ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_top)
                } else if (position == itemCount - 1){
                    ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_bottom)
                } else {
                    ContextCompat.getDrawable(context, R.drawable.style_ripple_mouse_down_mid)
                }
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

    }

    override fun destroy() {
    }

    interface InterfaceDialogChooserRelative{
        fun onSelected(position: Int)
    }

}
