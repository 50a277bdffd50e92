/*
 * Creates a new order session through the presenter and closes itself when that finishes, or loads
 * the outlet's existing sessions and lists them. The choice is made by createQRCode. The presenter
 * is attached during injection and detached in destroy. Between those calls it reports back
 * through updateList, printLoading, setMessage and setError. Window styling depends on isTablet
 * and createQRCode: a phone listing sessions gets a full-screen white window, and every other case
 * gets a transparent, undimmed panel at the top end of the screen, with a blurred backdrop on
 * tablets. Each row expands to reveal print and delete actions, which forward to the presenter.
 */
package com.brinolia.nuta.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dialog.adapter.AdapterExternalSale
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.network.InterfaceMyNutapos
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util
import eightbitlab.com.blurview.BlurView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionQRListDialog : BaseDialogFragment(), SessionQRListInterface {


    companion object {

        /**
         * createQRCode sets the mode that initProperties, onCreateDialog, onStart, onResume and
         * updateList all branch on.
         */
        fun newInstance(
            createQRCode: Boolean,
            callback: (Boolean) -> Unit,
        ): SessionQRListDialog {
            val dialog = SessionQRListDialog()
            dialog.createQRCode = createQRCode
            dialog.callback = callback

            return dialog
        }
    }

    private var createQRCode: Boolean = false
    /**
     * The adapter is an inner class so its rows can reach goposOptions, getString and the
     * presenter. One instance lives as long as the dialog, and updateList swaps its data.
     */
    private var adapter: AdapterMyNutaposSession = AdapterMyNutaposSession()

    private var callback: ((Boolean) -> Unit)? = null
    private var loader: ProgressDialogUtil? = null

    /**
     * This value is in dp, not pixels, and onStart compares it against 720 to narrow the panel on
     * large screens.
     */
    private val smallestWidth: Int
        get() = resources.configuration.smallestScreenWidthDp

    override fun initLayout(): Int {
        return R.layout.dialog_session_qr_list
    }

    /**
     * Once attached, the presenter's results come back through the SessionQRListInterface methods
     * in this class. destroy undoes this with detachView.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        sessionQRListPresenter.attachView(this)
    }

    @Inject
    lateinit var sessionQRListPresenter: SessionQRListPresenter

    override fun initProperties(view: View) {
        // The loader is created before any presenter request so that printLoading has something to
        // show or hide.
        loader = ProgressDialogUtil(context = requireContext(), msgCust = "Sedang mencetak di kasir", 300)

        if (createQRCode) {
            // In create mode the trailing lambda dismisses the dialog when the presenter invokes
            // it. The RecyclerView and toolbar are never set up in this mode.
            sessionQRListPresenter.addOrderSessions(
                options = this@SessionQRListDialog.goposOptions,
                context = requireContext()
            ) {
                this.dismiss()
            }
        } else {
            // This is list mode. The sessions for the current outlet arrive asynchronously in
            // updateList, which fills the adapter attached just below.
            sessionQRListPresenter.getOrderSessions(outletID = this@SessionQRListDialog.goposOptions.OutletID)

            val rvMynutaposSession = requireView().findViewById<RecyclerView>(R.id.rvMynutaposSession)

            rvMynutaposSession.adapter = adapter
            rvMynutaposSession.layoutManager = LinearLayoutManager(requireContext())

            // On phones the window fills the screen, so the toolbar with its close button is the
            // visible way out.
            if (!isTablet()) {
                requireView().findViewById<RelativeLayout>(R.id.ll_toolbar)?.visible()
                requireView().findViewById<ImageView>(R.id.ic_close)?.setOnClickListener(object : NutaOnClickListener(){
                    override fun onSingleClick(v: View?) {
                        dismiss()
                    }
                })
            }
        }

    }

    /**
     * This runs only on tablets. It blurs the activity's content view behind blurView131 and clips
     * the blur to the outline of blurView131's own background, so its shape is kept. If the host
     * is not a MainActivity, contentView is null and setupWith is skipped.
     */
    private fun renderGlassyView() {
        if (isTablet()) {
            val rootView = (activity as? MainActivity)
                ?.window?.decorView
            val contentView = rootView?.findViewById<ViewGroup>(android.R.id.content)
            val windowBackground = rootView?.background
            requireView().findViewById<BlurView>(R.id.blurView131)?.also { blurView ->
                blurView.visibleIf(true)
                blurView.clipToOutline = true
                blurView.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        blurView.background.getOutline(outline!!)
                        outline.alpha = 1f
                    }
                }

                // The window background is used as the frame clear drawable. Auto update keeps the
                // blur in step with changes underneath, using a small radius of 2.
                contentView?.let {
                    blurView.setupWith(it)
                        .setFrameClearDrawable(windowBackground)
                        .setBlurAutoUpdate(true)
                        .setBlurRadius(2f)
                }
            }
        }
    }

    override fun destroy() {
        sessionQRListPresenter.detachView()
    }


    /**
     * This branch applies to a phone listing sessions, matching the white background chosen in
     * onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        if (!isTablet() && !createQRCode) {
            dialog!!.window!!.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            return
        } else {
            // Shown as an undimmed panel anchored to the top end of the screen
            dialog?.window?.attributes?.apply {
                dimAmount = 0f
                // These are pixel offsets measured from the top and end edges, which apply because
                // of the TOP or END gravity set below.
                y = 70
                x = 35
                dialog?.window?.attributes = this
            }
            // The sizes are computed once and cached in the fields. For example, a 1280x800
            // display gives width 640 and height 680. If smallestWidth is 720 or more, width
            // becomes 588, because integer division drops the fraction of 588.8.
            if (width == 0 || height == 0) {
                val size = Point()
                val display = requireActivity().windowManager.defaultDisplay
                display.getSize(size)
                width = size.x * 50 / 100
                if (smallestWidth >= 720) {
                    width = size.x * 46 / 100
                }
                height = size.y * 85 / 100
            }
            dialog!!.window!!.setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            dialog!!.window!!.setGravity(Gravity.TOP or Gravity.END)
        }
    }

    /**
     * requestFeature has to run before the dialog receives content, which is why it is done here
     * on the freshly built dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the panel's own drawable and the blur show through. Only the
        // full-screen phone list gets a white fill.
        if (!isTablet() && !createQRCode) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        } else {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        return dialog
    }

    /**
     * The layout is reapplied on every resume, and width is already set because onStart runs
     * first. renderGlassyView repeats the blur setup each time.
     */
    override fun onResume() {
        super.onResume()
        if (!isTablet() && !createQRCode) {
            dialog!!.window!!.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        } else {
            dialog!!.window!!.setLayout(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            dialog!!.window!!.setGravity(Gravity.TOP or Gravity.END)
        }
        renderGlassyView()

    }

    /**
     * An empty list shows tvNoData and hides the RecyclerView. A non-empty list replaces the
     * adapter data wholesale.
     */
    override fun updateList(data: List<InterfaceMyNutapos.OrderSessions>) {

        if (data.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoData).visible()
            requireView().findViewById<RecyclerView>(R.id.rvMynutaposSession).gone()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvMynutaposSession).visible()

            adapter.datas = data
            adapter.notifyDataSetChanged()
            // Because && binds tighter than ||, this reads as (more than 3 rows on a tablet) or
            // create mode. For example, a tablet with 4 sessions gets the fixed height of 85
            // percent of the display, while 3 sessions keep the wrap-content height.
            if (data.size > 3 && isTablet() || createQRCode) {
                dialog!!.window!!.setLayout(width, height)
            }
        }
    }

    /**
     * Presenter callbacks may arrive off the main thread, so UI work is posted to
     * Dispatchers.Main.
     */
    override fun printLoading(isLoading: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            loader?.showIf(isLoading)
        }
    }

    override fun setMessage(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            context?.let { ctx->
                util.Alert(context = ctx, Description = message)
            }
        }
    }

    /**
     * Messages containing either connection phrase, matched case-insensitively, are replaced by
     * the localized koneksi_mati string. Other messages are shown unchanged.
     */
    override fun setError(message: String) {
        CoroutineScope(Dispatchers.Main).launch {
            context?.let { ctx ->
                val msg = if (message
                        .contains(
                            "Failed to connect",
                            true
                        ) || message.contains("Unable to resolve", true)
                )
                    getString(R.string.koneksi_mati) else message
                util.Alert(context = ctx, Description = msg)
            }
        }
    }

    /**
     * These hold pixel sizes and stay 0 until onStart measures the display. onResume and
     * updateList reuse them.
     */
    private var height = 0
    private var width = 0

    /**
     * Rows collapse and expand in place by toggling expandedView, btnArrowExpand and btnAction.
     */
    inner class AdapterMyNutaposSession : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        var datas: List<InterfaceMyNutapos.OrderSessions> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Binding only touches itemView, so the holder built with
            // AdapterExternalSale.MyViewHolder works for these rows.
            return AdapterExternalSale.MyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mynutapos_sessions, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        /**
         * The timestamp is read as UTC and shown with Indonesian month names in GMT+7. For
         * example, 10:00:00 UTC is displayed as 17:00:00.
         */
        private fun parseDate(dateString: String): String {
            // Parse the UTC date-time string
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            // Keep only the millisecond digits of the fractional second
            val date = inputFormat.parse(dateString.replace(Regex("(\\.\\d{3})\\d+"), "\$1"))

            // Format the date to the desired output format
            val outputFormat = date?.let { d->
                SimpleDateFormat("dd MMMM yyyy, HH:mm:ss", Locale("id", "ID")).apply {
                    timeZone = TimeZone.getTimeZone("GMT+7")
                }.format(d)
            }


            return outputFormat ?: "-"
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Rows are recycled, so every bind starts with expandedView collapsed.
            val items = datas[position]
            holder.itemView.apply {
                findViewById<ConstraintLayout>(R.id.expandedView).visibility = View.GONE
                findViewById<TextView>(R.id.tvDicetakOleh).text = getString(R.string.dicetak_oleh, items.Username)
                if (items.created_at != null) findViewById<TextView>(R.id.tvTanggalCetak).text =
                    parseDate(items.created_at)

                findViewById<TextView>(R.id.btnAction).setOnClickListener(object :
                    NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        findViewById<ConstraintLayout>(R.id.expandedView).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnArrowExpand).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnAction).visibility = View.GONE
                    }
                })

                findViewById<ImageView>(R.id.btnArrowExpand).setOnClickListener(object :
                    NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        findViewById<ConstraintLayout>(R.id.expandedView).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnArrowExpand).visibility = View.GONE
                        findViewById<TextView>(R.id.btnAction).visibility = View.VISIBLE
                    }
                })

                findViewById<TextView>(R.id.btnPrintQR)?.apply {
                    // The print button is clickable only when goposOptions.UseBluetoothPrinter is
                    // true.
                    isEnabled = goposOptions.UseBluetoothPrinter
                    setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            // The row's own context is passed to the presenter, and the completion
                            // lambda is empty.
                            sessionQRListPresenter.printQR(sessionsID = items.id, options = goposOptions, context = this@apply.context) {
                            }
                        }
                    })

                }
                findViewById<TextView>(R.id.btnDeleteQR).setOnClickListener(object :
                    NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        // The row collapses locally right after the delete request. Removing it
                        // from the list depends on the presenter.
                        sessionQRListPresenter.deleteQR(
                            orderSessions = items,
                            options = goposOptions
                        )
                        findViewById<ConstraintLayout>(R.id.expandedView).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnArrowExpand).visibility = View.GONE
                        findViewById<TextView>(R.id.btnAction).visibility = View.VISIBLE
                    }
                })
                // The last row hides its divider so there is no line below the final entry.
                if (position == datas.size-1) {
                    findViewById<View>(R.id.divider21).visibility = View.INVISIBLE
                }
            }
        }

    }

}
