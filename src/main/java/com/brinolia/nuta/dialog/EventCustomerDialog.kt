/*
 * Inflates a two-choice layout, sizes its window to 70 percent of the display width in onStart and
 * hides each choice the user may not use. A tap on a choice forwards the customer to the callback
 * and then closes the dialog.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.utils.LoginHelper

/**
 * Edit/delete choice for one customer, opened by a long press on the customer list. Each choice is
 * shown only when the logged-in user holds that permission; the customer chosen in the open order
 * (custId) cannot be deleted from here.
 */
class EventCustomerDialog(
    val callback: EventCustomerDialogInterface,
    val masterCustomer: MasterCustomer,
    val custId: Int
) : DialogFragment() {

    interface EventCustomerDialogInterface {
        /**
         * This dialog always passes 0 as position, so implementers cannot rely on it to find the
         * row; use masterCustomer instead.
         */
        fun onEditClick(masterCustomer: MasterCustomer, position: Int)
        fun onDeleteClick(masterCustomer: MasterCustomer, position: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_event_customer_dialog, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog's content is set, which is why both window
        // calls are made here and not in onStart.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val size = Point()
        requireActivity().windowManager.defaultDisplay.getSize(size)
        // The window only takes a size once the dialog has started. For example, a display 1280 px
        // wide gives a width of 1280 * 70 / 100 = 896 px, with the height following the content.
        dialog!!.window!!.setLayout(size.x * 70 / 100, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = LoginHelper.getInstance().user
        view.findViewById<TextView>(R.id.tv_edit_pelanggan).apply {
            // A permission flag of 0 hides the choice; any other value keeps it visible.
            if (user.AllowEditCustomer == 0) gone()
            setOnClickListener {
                callback.onEditClick(masterCustomer, 0)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.tv_delete_pelanggan).apply {
            // Delete is also hidden for the customer already chosen in the open order. A custId of
            // 0 never blocks delete, even for a customer whose ID is 0.
            if (user.AllowHapusCustomer == 0 || (custId != 0 && custId == masterCustomer.CustomerID)) gone()
            setOnClickListener {
                callback.onDeleteClick(masterCustomer, 0)
                dismiss()
            }
        }
    }
}
