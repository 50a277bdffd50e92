/*
 * A dialog that offers edit, delete and delete-all-dummies actions for one cashier product item,
 * showing each action only when the logged-in user's permissions and the item allow it. Each click
 * passes the item (and its position, for edit and delete) to the host's EventCashierPhoneInterface
 * callback and then dismisses the dialog. The width is worked out once in onStart from the screen
 * size and applied again in onResume, while the height always wraps its content.
 */
package com.brinolia.nuta.feature.cashierphone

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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper

class EventCashierPhone(
    val masterItem: MasterItem,
    val position: Int,
    val interfaceEventCashierPhone: EventCashierPhoneInterface
) : DialogFragment() {

    /**
     * Zero means the size is not yet computed; onStart fills it once and later calls reuse it.
     */
    var width = 0

    var height = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_event_cashier, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Example: on a display 1080 px wide, 1080 * 70 / 100 = 756. Multiplying before dividing
        // keeps integer math from truncating the result.
        if (width == 0 || height == 0) {
            // Dialog takes 70% of the screen width
            val display: Display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            // WRAP_CONTENT is a nonzero constant, so this also stops the block from running again;
            // setLayout below passes WRAP_CONTENT directly anyway.
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = size.x * 70 / 100
        }
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onResume() {
        super.onResume()
        // Relies on onStart having run first, so width is already set and not 0.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private val isTablet: Boolean
        get() = (requireActivity() as MainActivity).isTablet()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvEdit = requireView().findViewById<TextView>(R.id.tv_edit_produk)
        // The viewProduct divider is hidden along with edit; the delete check below can hide it as
        // well.
        if (LoginHelper.getInstance().user.AllowEditMenu == 0 || isTablet) {
            tvEdit.gone()
            requireView().findViewById<View>(R.id.viewProduct).gone()
        }

        // A lowercase match on the "#paket#" marker in Unit hides only edit, leaving the divider
        // visible.
        if (masterItem.Unit.lowercase().contains("#paket#")) {
            tvEdit.gone()
        }

        tvEdit.setOnClickListener {
            interfaceEventCashierPhone.onUpdate(masterItem, position)
            dismiss()
        }

        val tvDelete = requireView().findViewById<TextView>(R.id.tv_delete_produk)
        tvDelete.text = "Hapus ${masterItem.ItemName}"

        if (LoginHelper.getInstance().user.AllowHapusMenu == 0) {
            tvDelete.gone()
            requireView().findViewById<View>(R.id.viewProduct).gone()
        }

        tvDelete.setOnClickListener {
            interfaceEventCashierPhone.onDelete(masterItem, position)
            dismiss()
        }

        val tvDeleteAllDummies = requireView().findViewById<TextView>(R.id.tv_delete_all_dummies)
        // Shown only when the user may delete and the item is a dummy item.
        if (LoginHelper.getInstance().user.AllowHapusMenu == 0 || !masterItem.isDummiesItem()) {
            tvDeleteAllDummies.gone()
            requireView().findViewById<View>(R.id.viewProduct2).gone()
        }

        tvDeleteAllDummies.setOnClickListener {
            interfaceEventCashierPhone.onDeleteAllDumies()
            dismiss()
        }
    }

    interface EventCashierPhoneInterface {
        /**
         * The empty default body means hosts may leave onUpdate unimplemented.
         */
        fun onUpdate(masterItem: MasterItem,position: Int){}

        fun onDelete(masterItem: MasterItem,position: Int)

        fun onDeleteAllDumies()
    }

}
