/*
 * Shows an edit/delete action sheet for one cash-in or cash-out record and passes the chosen
 * action to the caller through FinanceDialogInterface. A non-null cashBankIn selects the cash-in
 * permission flags of the logged-in user; otherwise the cash-out flags decide which buttons stay
 * visible. Both actions hand both constructor records to the callback unchanged, then dismiss.
 * onStart measures the width once and onResume reapplies it.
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
import android.widget.TextView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.utils.LoginHelper

/**
 * If both records are null the cash-out permission branch is used, and the callbacks receive two
 * nulls.
 */
class FinanceDialog(
    val cashBankIn: CashBankIn? = null,
    val cashBankOut: CashBankOut? = null,
    val mInterface: FinanceDialogInterface
) : BaseDialogFragment() {

    private var width = 0
    private var height = 0

    override fun initInjection(activity: BaseActivity) = Unit

    override fun initLayout(): Int {
        return R.layout.dialog_finance
    }

    override fun initProperties(view: View) {
        val currentUserData = LoginHelper.getInstance().user
        if (cashBankIn != null){
            // A permission counts as granted only when the flag equals exactly 1; 0 or any other
            // value hides the button.
            if (currentUserData.AllowEditUangMasuk != 1){
                requireView().findViewById<TextView>(R.id.tvEdit).gone()
            }

            if (currentUserData.AllowHapusUangMasuk != 1){
                requireView().findViewById<TextView>(R.id.tvDelete).gone()
            }
        }else{
            if (currentUserData.AllowEditUangKeluar != 1){
                requireView().findViewById<TextView>(R.id.tvEdit).gone()
            }

            if (currentUserData.AllowHapusUangKeluar != 1){
                requireView().findViewById<TextView>(R.id.tvDelete).gone()
            }
        }

        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener {
            // The callback runs before dismiss, so the receiver is notified while the dialog is
            // still showing.
            mInterface.onEdit(cashBankIn, cashBankOut)
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            mInterface.onDelete(cashBankIn, cashBankOut)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is 90% of the display width, so a 1080 px display gives 1080 * 90 / 100 = 972. The
        // values are cached, so later onStart calls skip the measurement. height is stored, but
        // the layout uses WRAP_CONTENT.
        if (width == 0 || height == 0) {
            val window = requireActivity().windowManager
            val size = Point()
            val display = window.defaultDisplay
            display.getSize(size)
            width = size.x * 90 / 100
            height = size.y
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must be called before the dialog's content is set, which is why it runs
        // here at creation.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This resource replaces the white ColorDrawable set on the previous line as the window
        // background.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the width cached in onStart each time the dialog resumes.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    interface FinanceDialogInterface{
        fun onEdit(cbi: CashBankIn?, cbo: CashBankOut?)
        fun onDelete(cbi: CashBankIn?, cbo: CashBankOut?)
    }

    override fun destroy() {

    }
}
