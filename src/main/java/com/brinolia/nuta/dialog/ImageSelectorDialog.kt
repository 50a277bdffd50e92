/*
 * Offers a camera or gallery choice, reports it through ImageSelectorInterface as a numeric code,
 * and then dismisses. Each button is handled through NutaOnClickListener's onSingleClick, and the
 * code is delivered before the dialog closes. The width is measured once in onStart, narrower when
 * isTablet() reports true, and reapplied in onResume.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener

/**
 * The interface is held from construction; both buttons report to it.
 */
class ImageSelectorDialog(private val mInterface: ImageSelectorInterface) : BaseDialogFragment() {

    private var width = 0
    private var height = 0

    override fun initInjection(activity: BaseActivity) = Unit

    override fun initLayout(): Int {
        return R.layout.dialog_image_selector
    }

    override fun initProperties(view: View) {
        // 1 = camera, 2 = gallery
        requireView().findViewById<LinearLayout>(R.id.btnCamera).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                // Callback first, then dismiss, so the receiver acts while the dialog is still
                // attached.
                mInterface.onClickButton(1)

                dismiss()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btnGallery).setOnClickListener(object : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                mInterface.onClickButton(2)

                dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val window = requireActivity().windowManager
            val size = Point()
            val display = window.defaultDisplay
            display.getSize(size)

            // Tablets get 30% of the display width and other devices 80%, so a 1000 px display
            // gives 300 px versus 800 px. height is stored but unused, because the layout uses
            // WRAP_CONTENT.
            width = if (isTablet()){
                size.x * 30 / 100
            }else{
                size.x * 80 / 100
            }
            height = size.y
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This resource replaces the white ColorDrawable set just above as the window background.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the width cached by onStart on every resume.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    interface ImageSelectorInterface{
        fun onClickButton(state: Int)
    }

    override fun destroy() {

    }
}
