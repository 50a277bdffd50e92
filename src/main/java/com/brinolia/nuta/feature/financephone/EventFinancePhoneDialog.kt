/*
 * Shows a small untitled dialog with two choices, money in and money out, and hands the chosen one
 * to the EventFinancePhoneInterface given to the constructor before closing. The window width is
 * set in onStart and again in onResume to 70 percent of the screen width, with wrapped height.
 * Once the view exists, the logged-in user's permission flags decide which choices stay visible.
 */
package com.brinolia.nuta.feature.financephone

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.utils.LoginHelper

class EventFinancePhoneDialog(private val eventFinancePhoneInterface: EventFinancePhoneInterface) :
    DialogFragment() {

    /**
     * Only when both fields are already nonzero does onStart skip the 70 percent sizing; height
     * itself is never passed to setLayout.
     */
    var width = 0
    var height = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.dialog_event_finance, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Requested while the dialog is being created, before the fragment's view is set as its
        // content, since window features can't be requested after that.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            // For example, a 1080-pixel-wide display gives 1080 * 70 / 100 = 756. Height becomes
            // WRAP_CONTENT, which is nonzero, so later onStart calls keep the stored width.
            this.width = size.x * 70 / 100
            this.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog!!.window!!.setLayout(this.width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(this.width, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the user can't add, edit or delete outgoing money, the out option and the divider
        // are hidden and the in option gets the gray rounded background. The next block does the
        // same for incoming money; if both apply, both options are hidden.
        if (LoginHelper.getInstance().user.AllowTambahUangKeluar == 0 && LoginHelper.getInstance()
                .user.AllowEditUangKeluar == 0 && LoginHelper.getInstance().user.AllowHapusUangKeluar == 0
        ) {
            requireView().findViewById<TextView>(R.id.tv_finance_out).gone()
            requireView().findViewById<View>(R.id.viewFinance).gone()
            requireView().findViewById<TextView>(R.id.tv_finance_in)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
        }

        if (LoginHelper.getInstance().user.AllowTambahUangMasuk == 0 && LoginHelper.getInstance()
                .user.AllowEditUangMasuk == 0 && LoginHelper.getInstance().user.AllowHapusUangMasuk == 0
        ) {
            requireView().findViewById<TextView>(R.id.tv_finance_in).gone()
            requireView().findViewById<View>(R.id.viewFinance).gone()
            requireView().findViewById<TextView>(R.id.tv_finance_out)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
        }

        // Each option calls the listener first and then dismisses the dialog.
        requireView().findViewById<TextView>(R.id.tv_finance_in).setOnClickListener {
            eventFinancePhoneInterface.onFinanceIn()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_finance_out).setOnClickListener {
            eventFinancePhoneInterface.onFinanceOut()
            dismiss()
        }
    }

    interface EventFinancePhoneInterface {
        fun onFinanceIn()
        fun onFinanceOut()
    }
}
