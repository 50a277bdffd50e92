/*
 * Shows a two-action dialog, edit and delete, for a customer entry, sized to a share of the screen
 * width. The labels swap the word "Pelayan" for a term stored in preferences. Each action is
 * hidden when the logged-in user lacks the matching permission. A tap calls the caller's callback
 * and then closes the dialog.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.utils.LoginHelper
import kotlinx.android.synthetic.main.fragment_event_waitress_dialog.*

class EventWaitressDialogFragment(val callback: EventWaitressDialogInterface) :
    DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_event_waitress_dialog, container, false)
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    var width: Int = 0
    var height: Int = 0

    override fun onStart() {
        super.onStart()

        // Width is worked out once. Height becomes WRAP_CONTENT, which is -2 and not zero, so
        // later onStart calls keep the stored width. Example: a 1080 px wide display gives
        // 1080*70/100 = 756.
        if(width == 0 || height == 0){
            val display: Display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = (size.x * 70) / 100
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the same width on every resume, so the window keeps its size after coming back
        // to the foreground.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val waitress = CustomPreference.getString(requireContext(), "key_change_waitress").run {
            // An empty preference falls back to "Pelayan", so the replace below leaves the labels
            // unchanged.
            if(this.isEmpty()){
                "Pelayan"
            } else {
                this
            }
        }
        tv_edit_pelanggan.text = tv_edit_pelanggan.text.toString().replace("Pelayan", waitress)
        tv_delete_pelanggan.text = tv_delete_pelanggan.text.toString().replace("Pelayan", waitress)

        tv_edit_pelanggan.apply {
            // A permission flag of 0 hides the row; any other value keeps it visible.
            if(LoginHelper.getInstance().getUser().AllowEditCustomer == 0){
                gone()
            }
            setOnClickListener {
                // The callback fires before dismiss, so the caller acts while the fragment is
                // still attached.
                callback.onEditClick()
                dismiss()
            }
        }
        tv_delete_pelanggan.apply {
            if(LoginHelper.getInstance().getUser().AllowHapusCustomer == 0){
                gone()
            }
            setOnClickListener {
                callback.onDeleteClick()
                dismiss()
            }
        }
    }

    interface EventWaitressDialogInterface{
        fun onEditClick()
        fun onDeleteClick()
    }

}
