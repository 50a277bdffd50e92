/*
 * Shows a dialog that lists DataNotSync records, or a message when there are none, and lets the
 * user check whether the server answers. The list comes from the constructor or, if none was
 * passed, from DataNotSync.getAllDataNotSync during initProperties, and it feeds AdapterNotSync in
 * a vertical RecyclerView. The check button first tests connectivity, then shows a progress dialog
 * and asks ShowNotSyncPresenter for options. The presenter's callback carries a status text back,
 * and the dialog shows it in an alert. The window width is worked out once in onStart and reused
 * on later starts, and the presenter is detached when the view is destroyed.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class ShowNotSyncDialog(private var listNotSync: List<DataNotSync>? = null) : BaseDialogFragment(), ShowNotSyncInterface {

    @Inject
    lateinit var rxBus: RxBus
    @Inject
    lateinit var showNotSyncPresenter: ShowNotSyncPresenter

    override fun initLayout(): Int {
        return R.layout.dialog_show_not_sync
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
    }

    /**
     * These are the cached window width and height in pixels; zero means not yet measured, which
     * makes onStart read the display size.
     */
    private var width = 0
    private var height = 0

    override fun initProperties(view: View)
    {
        if(listNotSync == null)
            listNotSync = DataNotSync.getAllDataNotSync(requireContext())
        if(listNotSync!!.isEmpty()) {
            this.view!!.findViewById<TextView>(R.id.tvAllSync).visible()
            this.view!!.findViewById<RecyclerView>(R.id.rvNotSync).gone()
        } else {
            // Invisible, unlike gone in the other branch, keeps tvAllSync's space in the layout
            // while it is hidden.
            this.view!!.findViewById<TextView>(R.id.tvAllSync).invisible()
            this.view!!.findViewById<RecyclerView>(R.id.rvNotSync).visible()
            val sync = AdapterNotSync(listNotSync!!)
            this.view!!.findViewById<RecyclerView>(R.id.rvNotSync).adapter = sync
            this.view!!.findViewById<RecyclerView>(R.id.rvNotSync).layoutManager = LinearLayoutManager(activity)
        }
        this.view!!.findViewById<TextView>(R.id.btnOk).setOnClickListener {
            dismiss()
        }

        this.view!!.findViewById<TextView>(R.id.btnCheckServer).setOnClickListener {
            val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if(Utils.isNetworkAvailable(cm)) {
                val dialog = ProgressDialog.show(requireContext(), "", "Harap tunggu sebentar..")
                // Only a failed result is handled here: it shows the status in an alert and closes
                // the progress dialog, while a successful one leaves the progress dialog open.
                showNotSyncPresenter.hitGetOptions(getGoposOptions()) { status, isSuccess ->
                    if (!isSuccess) {
                        util.Alert(requireContext(), status)
                        dialog.dismiss()
                    }
                }

            } else {
                util.Alert(requireContext(), getString(R.string.silahkan_cek_koneksi_internet_anda_lalu_coba_lagi))
            }
        }
    }

    override fun destroy() {
    }

    override fun onStart() {
        super.onStart()

        if (width == 0 || height == 0) {
            val dm = Point()
            requireActivity().windowManager.defaultDisplay.getSize(dm)
            // For example, a 1000 px wide display gives 600 px on a tablet and 900 px otherwise;
            // height is computed too, but only the width is applied below.
            width = if (isTablet()) dm.x * 60 / 100 else dm.x * 90 / 100
            height = dm.y * 95 / 100
        }
        // The height stays WRAP_CONTENT, so the dialog grows to fit its content.
        dialog!!.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        if (isTablet()) {
            view!!.findViewById<TextView>(R.id.tvServiceOff).gravity = Gravity.CENTER
        }
    }

    override fun setMessage(message: String) {
    }

    override fun setError(message: String) {
    }

    override fun setLoading(isLoading: Boolean) {
        Log.d("TAGLOADING", "$isLoading s")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.WHITE)
        )
        // This resource replaces the white ColorDrawable set just above, so the window ends up
        // with the drawable's background.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        showNotSyncPresenter.detachView()
    }
}
