/*
 * Shows a small report menu with four entries and hides, rounds and separates them according to
 * the logged-in user's report permissions. onViewCreated reads four permission flags from the user
 * held by LoginHelper and hides entries the user lacks. It picks corner backgrounds so the visible
 * entries form one rounded block, and hides divider views view1 to view3 that would otherwise be
 * left over. Each entry's click forwards to the matching EventReportPhoneInterface method given in
 * the constructor and then dismisses the dialog. onCreateDialog removes the title and window
 * background, and onStart sizes the window to 70 percent of the screen width.
 */
package com.brinolia.nuta.feature.reportphone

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
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.utils.LoginHelper

class EventReportPhoneDialog(
    private val interfaceEventReportPhoneDialog: EventReportPhoneInterface
) : DialogFragment() {

    /**
     * Window width in pixels; 0 means onStart computes it from the screen, after which later
     * starts reuse the stored value.
     */
    var width = 0
    /**
     * Only checked against 0 in onStart; the layout call itself always uses wrap-content height.
     */
    var height = 0

    /**
     * Callbacks fired by the four menu entries, one per entry; the dialog dismisses itself right
     * after each call.
     */
    interface EventReportPhoneInterface {
        fun onReportSell()
        fun onReportCategory()
        fun onReportAccount()
        fun onReportCloud()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_event_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The sell entry gets top-only corners unless it is the only entry shown, in which case it
        // gets full corners and every divider is hidden. For example, with only
        // AllowLaporanPenjualan true, the second branch runs and view1, view2 and view3 all go.
        if (!userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_sell).gone()
        } else if (!userPermission().AllowLaporanSaldoKasRekening.toBoolean() && !userPermission().AllowLaporanRekapPenjualan.toBoolean() && !userPermission().AllowLaporanAwan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_sell)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
            requireView().findViewById<View>(R.id.view2).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tv_report_sell)
                .setBackgroundResource(R.drawable.bg_top_corner_radius_gray)
        }

        // The callback is invoked first and then the dialog closes; all four entries follow this
        // order.
        requireView().findViewById<TextView>(R.id.tv_report_sell).setOnClickListener {
            interfaceEventReportPhoneDialog.onReportSell()
            dismiss()
        }

        // Category entry has five cases: hidden along with view1; sole entry with full corners and
        // no dividers; last entry (account and cloud missing) with bottom corners, dropping view2
        // and view3; first entry (sell missing) with top corners, dropping view1; otherwise square
        // corners in the middle.
        if (!userPermission().AllowLaporanRekapPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_category).gone()
            requireView().findViewById<View>(R.id.view1).gone()
        } else if (!userPermission().AllowLaporanSaldoKasRekening.toBoolean() && !userPermission().AllowLaporanAwan.toBoolean() && !userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_category)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
            requireView().findViewById<View>(R.id.view2).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else if (!userPermission().AllowLaporanSaldoKasRekening.toBoolean() && !userPermission().AllowLaporanAwan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_category)
                .setBackgroundResource(R.drawable.bg_bottom_corner_radius_gray)
            requireView().findViewById<View>(R.id.view2).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else if (!userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_category)
                .setBackgroundResource(R.drawable.bg_top_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tv_report_category)
                .setBackgroundResource(R.drawable.bg_gray_no_rounded)
        }

        requireView().findViewById<TextView>(R.id.tv_report_category).setOnClickListener {
            interfaceEventReportPhoneDialog.onReportCategory()
            dismiss()
        }

        // Account entry mirrors the category cases: hidden with view3; sole entry; first entry
        // when sell and category are both missing, dropping view1 and view2; last entry when cloud
        // is missing, dropping view3; otherwise square corners. With all four flags true, sell is
        // top-rounded, category and account are square, cloud is bottom-rounded, and all dividers
        // stay.
        if (!userPermission().AllowLaporanSaldoKasRekening.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_account).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else if (!userPermission().AllowLaporanRekapPenjualan.toBoolean() && !userPermission().AllowLaporanAwan.toBoolean() && !userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_account)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
            requireView().findViewById<View>(R.id.view2).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else if (!userPermission().AllowLaporanRekapPenjualan.toBoolean() && !userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_account)
                .setBackgroundResource(R.drawable.bg_top_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
            requireView().findViewById<View>(R.id.view2).gone()
        } else if (!userPermission().AllowLaporanAwan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_account)
                .setBackgroundResource(R.drawable.bg_bottom_corner_radius_gray)
            requireView().findViewById<View>(R.id.view3).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tv_report_account)
                .setBackgroundResource(R.drawable.bg_gray_no_rounded)
        }


        requireView().findViewById<TextView>(R.id.tv_report_account).setOnClickListener {
            interfaceEventReportPhoneDialog.onReportAccount()
            dismiss()
        }

        // Cloud entry never takes top-only corners: it is hidden, the sole entry with full
        // corners, or given bottom corners.
        if (!userPermission().AllowLaporanAwan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_cloud).gone()
        } else if (!userPermission().AllowLaporanSaldoKasRekening.toBoolean() && !userPermission().AllowLaporanRekapPenjualan.toBoolean() && !userPermission().AllowLaporanPenjualan.toBoolean()) {
            requireView().findViewById<TextView>(R.id.tv_report_cloud)
                .setBackgroundResource(R.drawable.bg_corner_radius_gray)
            requireView().findViewById<View>(R.id.view1).gone()
            requireView().findViewById<View>(R.id.view2).gone()
            requireView().findViewById<View>(R.id.view3).gone()
        } else {
            requireView().findViewById<TextView>(R.id.tv_report_cloud)
                .setBackgroundResource(R.drawable.bg_bottom_corner_radius_gray)
        }

        requireView().findViewById<TextView>(R.id.tv_report_cloud).setOnClickListener {
            interfaceEventReportPhoneDialog.onReportCloud()
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestFeature has to run before the window's content is set, so the title is removed
        // right after the base dialog is built.
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // make dialog itself transparent
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Computed on the first start, or whenever a caller left width or height at 0. A
        // 1080-pixel-wide screen gives 1080 * 70 / 100 = 756. The value -2 is the wrap-content
        // layout size.
        if (width == 0 || height == 0) {
            val defaultDisplay = requireActivity().windowManager.defaultDisplay
            val size = Point()
            defaultDisplay.getSize(size)
            val deviceWidth = size.x
            width = deviceWidth * 70 / 100
            height = -2
        }
        // Height is always passed as wrap-content here, so the stored height only matters for the
        // check above.
        requireDialog().window!!.setLayout(width, -2)
    }

    /**
     * Fetched again on every call, so each check reads whatever user LoginHelper holds at that
     * moment.
     */
    private fun userPermission(): User {
        return LoginHelper.getInstance().user
    }
}
