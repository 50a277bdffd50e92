/*
 * Shows a finance confirmation dialog with cancel and confirm buttons and a "remember" checkbox.
 * Width comes from the screen size on phones; tablets wrap the content. Confirming can save a flag
 * in a private preferences file and then tells the caller through FinanceAlertInterface.
 * Cancelling only closes the dialog.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_finance_alert.*

class FinanceAlertDialog(val mInterface: FinanceAlertInterface) : BaseDialogFragment() {

    private var width: Int = 0
    private var height: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // The style_dialog_reservation resource takes the place of the white drawable set just
        // before it.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // On first start the width becomes 93% of the display width, for example 1080 px gives
        // 1004. Height stores the full display height but only the width is used.
        if(width == 0 || height == 0){
            val display: Display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = (size.x * 93) / 100
            height = size.y
        }
        if(!isTablet()){
            // Phones use the computed width with wrapped height; tablets wrap both sides and
            // ignore the stored width.
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onResume() {
        super.onResume()
        if(!isTablet()){
            // Reapplies the same size rule on resume.
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_finance_alert
    }

    override fun initProperties(view: View) {
        // The editor is made once here and reused by the confirm button's click handler.
        val pref: SharedPreferences? = context?.getSharedPreferences("finance_preference", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref!!.edit()
        btnBatal.setOnClickListener {
            dismiss()
        }
        btnYakin.setOnClickListener {
            // Only a checked box writes show_notif=true; an unchecked box writes nothing, so a
            // value saved earlier stays.
            if(cbRemember.isChecked){
                editor.putBoolean("show_notif", true).apply()
            }
            dismiss()
            // Dismiss comes before the callback, so the caller runs after the dialog has been
            // asked to close.
            mInterface.onClick()
        }
    }

    override fun destroy() {}

    override fun initInjection(activity: BaseActivity) {}

    interface FinanceAlertInterface {
        fun onClick()
    }

}
