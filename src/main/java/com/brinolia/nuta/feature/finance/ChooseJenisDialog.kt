/*
 * Presents a two-option picker whose labels depend on isCashIn, and reports the tapped option to
 * mInterface as 1 for the first label or 2 for the second before dismissing itself. initProperties
 * fills the labels and wires the clicks, and onCreateDialog removes the title and sets the window
 * background. onStart and onResume both size the window to the stored width, with the height set
 * to wrap content.
 */
package com.brinolia.nuta.feature.finance

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener

class ChooseJenisDialog(val mInterface: ChooseJenisInterface, val isCashIn: Boolean) :
    BaseDialogFragment() {

    interface ChooseJenisInterface {
        /**
         * jenis is 1 for tvJenisSatu and 2 for tvJenisDua, and no other value is sent.
         */
        fun onItemClick(jenis: Int)
    }

    /**
     * Zero means unset, and onStart then computes a value from the display. A nonzero width set
     * before onStart is kept only if height is also nonzero.
     */
    var width: Int = 0
    var height: Int = 0

    override fun initInjection(activity: BaseActivity) {
    }

    override fun destroy() {
    }

    override fun initLayout(): Int {
        return R.layout.dialog_choose_jenis
    }

    override fun initProperties(view: View) {
        val label1 = if (isCashIn) "Pendapatan Lain" else "Biaya"
        val label2 = if (isCashIn) "Non Pendapatan" else "Non Biaya"


        requireView().findViewById<TextView>(R.id.tvJenisSatu).text = label1
        requireView().findViewById<TextView>(R.id.tvJenisDua).text = label2

        requireView().findViewById<TextView>(R.id.tvJenisSatu)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The choice reaches mInterface before dismiss is called.
                    mInterface.onItemClick(1)
                    dismiss()
                }

            })

        requireView().findViewById<TextView>(R.id.tvJenisDua)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    mInterface.onItemClick(2)
                    dismiss()
                }

            })

    }

    override fun onStart() {
        super.onStart()

        // size the dialog from the display when no size was set
        if (width == 0 || height == 0) {
            // For a 1080×1920 display, width becomes 1080*75/100 = 810 and height becomes 1920.
            // Integer division truncates, so a width of 1081 also gives 810.
            val point = requireActivity().windowManager.defaultDisplay.let { d ->
                Point().apply {
                    d.getSize(this)
                }
            }
            width = point.x * 75 / 100
            height = point.y
        }

        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // This is done here because Window.requestFeature has to run before the window's
            // content is set, which the fragment does after this dialog is created.
            window!!.requestFeature(
                Window.FEATURE_NO_TITLE
            )
            window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the size on resume, using the width computed in onStart.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
