/*
 * Shows a dialog telling the user that data is still waiting to sync. The four nullable
 * transactions passed to the constructor act only as flags: each non-null one makes the detail
 * button look up the pending-sync record for its table. The detail button passes those records to
 * a second dialog and closes this one, while OK just closes it. onCreateDialog removes the title
 * and sets a white background, then onStart sizes the window by screen width and device type.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.TableNameNotSync

class WaitSyncDialog(private val purchase: Purchase?, private val sale: Sale?, private val cashBankIn: CashBankIn?, private val cashBankOut: CashBankOut?)
    : BaseDialogFragment() {
    /**
     * Measured once in onStart, and measured again only while either value is still 0.
     */
    var width: Int = 0
    var height: Int = 0

    override fun initLayout(): Int {
        return R.layout.dialog_wait_sync
    }

    override fun initProperties(view: View) {
        val btnDetail = this.view!!.findViewById<TextView>(R.id.btnDetail)
        btnDetail.setOnClickListener {
            val dataNotSyncList = ArrayList<DataNotSync>()
            // Only the table name is used and the transaction's fields are never read. A null
            // lookup adds nothing, so the list passed on may be empty.
            purchase?.let { DataNotSync.getDataNotSyncByTableName(TableNameNotSync.Purchase, requireContext())?.let { dataNotSyncList.add(it) } }
            sale?.let { DataNotSync.getDataNotSyncByTableName(TableNameNotSync.Sale, requireContext())?.let { dataNotSyncList.add(it) } }
            cashBankIn?.let { DataNotSync.getDataNotSyncByTableName(TableNameNotSync.CashBankIn, requireContext())?.let { dataNotSyncList.add(it) } }
            cashBankOut?.let { DataNotSync.getDataNotSyncByTableName(TableNameNotSync.CashBankOut, requireContext())?.let { dataNotSyncList.add(it) } }
            // Shown through the activity's fragment manager, so it stays open after this dialog
            // dismisses itself.
            ShowNotSyncDialog(dataNotSyncList).show(requireActivity().supportFragmentManager, "NotSyncData")
            dismiss()
        }

        val btnOk = this.view!!.findViewById<TextView>(R.id.btnOk)
        btnOk.setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        if (width == 0 || height == 0) {
            val window = requireActivity().windowManager
            val point = Point()
            window.defaultDisplay.getSize(point)
            // Tablets get 38% of the display width and phones get 95%. For example, a phone 1080
            // px wide gets 1026 px.
            width = if (isTablet()) {
                (point.x * 38) / 100
            } else {
                (point.x * 95) / 100
            }
            height = (point.y * 95) / 100
        }
        // Only phones use the computed width. Tablets wrap their content and add 20 dp of
        // horizontal padding around the message instead.
        if (!isTablet()) {
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            val hor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
            view!!.findViewById<TextView>(R.id.tvMessage).setPadding(hor.toInt(), 0, hor.toInt(), 0)
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must run before the dialog's content is set, so it is called here rather
        // than in onStart.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        return dialog
    }

    override fun destroy() {}

    override fun initInjection(activity: BaseActivity) {}

}
