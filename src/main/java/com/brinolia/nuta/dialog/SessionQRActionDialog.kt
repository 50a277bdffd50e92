/*
 * Shows two buttons; each opens the session QR list dialog and then closes this one. Both handlers
 * first look up a dialog already shown under the tag "Info MyNutapos Session" and dismiss it. They
 * then show the new one under the same tag, so a list opened earlier from here is closed first.
 * The window width is worked out on first start as 70 percent of the screen and reapplied on every
 * start and resume.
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
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.utils.NutaOnClickListener

class SessionQRActionDialog : BaseDialogFragment() {

    private var width = 0
    private var height = 0

    override fun initProperties(view: View) {
        requireView().findViewById<TextView>(R.id.btn_list_qr_session)?.setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Uses the plain constructor, unlike the create button below, which builds the
                    // dialog through newInstance(true) with an empty callback.
                    val dialogInfo = SessionQRListDialog()
                    val fragmentManager = activity?.supportFragmentManager
                    // The cast assumes that anything found under this tag is a
                    // SessionQRListDialog.
                    activity?.supportFragmentManager?.findFragmentByTag("Info MyNutapos Session")
                        ?.apply { (this as SessionQRListDialog).dismiss() }
                    dialogInfo.show(fragmentManager!!, "Info MyNutapos Session")

                    this@SessionQRActionDialog.dismiss()
                }
            }
        )

        requireView().findViewById<TextView>(R.id.btn_create_qr_session)?.setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val dialogInfo = SessionQRListDialog.newInstance(true) {}
                    val fragmentManager = activity?.supportFragmentManager
                    activity?.supportFragmentManager?.findFragmentByTag("Info MyNutapos Session")
                        ?.apply { (this as SessionQRListDialog).dismiss() }
                    dialogInfo.show(fragmentManager!!, "Info MyNutapos Session")

                    this@SessionQRActionDialog.dismiss()
                }
            }
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Reapplies the cached width; by the first resume, onStart has already computed it.
     */
    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()

        // After the first pass, height holds WRAP_CONTENT, which is not zero. So the width is
        // computed only once per instance, for example 756 for a 1080 pixel wide screen.
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = size.x * 70 / 100
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initInjection(activity: BaseActivity) {
    }

    override fun initLayout(): Int = R.layout.dialog_session_qr_action

    override fun destroy() {
    }
}
