/*
 * Lets the user pick a cloud outlet and then download its master data into the app, while showing
 * progress and status on the screen. Tapping the outlet field calls getListOutlet, which fetches
 * the outlet list on a background thread, fills the shared ChooseOutletDialog and shows it.
 * OutletSelected stores the chosen id, and the download button passes that id to
 * downloadFromCloud. downloadFromCloud broadcasts a service stop, sets NutaEnvironment globals and
 * starts DownloadSize with this fragment as its listener. The download callbacks set sukses and
 * clear the DownloadSedangDiklik flag, which blocks every click listener while a download is
 * running.
 */
package com.brinolia.nuta.feature.outlet

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Outlet
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.DownloadSize
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

/**
 * Implements the download listener so that it can be handed to DownloadSize as the callback target
 * for OnDownloadComplete and OnDownloadFailed.
 */
class DownloadDariAwan : Fragment(), DownloadJSON.OnDownloadInteractionListener {
    internal var btnNext: Button? = null
    internal var btnPrev: Button? = null
    private val CurrentPage = 1
    /**
     * Zero means no outlet has been chosen yet, and downloadFromCloud returns at once when it gets
     * zero.
     */
    internal var outletID: Int = 0
    internal lateinit var layout: View
    internal var deviceID: String = ""
    internal var password: String = ""
    /**
     * Set only by OnDownloadComplete; onDestroy sends the service restart broadcast only while
     * this is still false.
     */
    internal var sukses: Boolean = false
    /**
     * One dialog instance is reused for every fetch; getListOutlet replaces its list each time
     * rather than appending to it.
     */
    internal var chooseItemDialog = ChooseOutletDialog()

    internal var goposOptions = GoposOptions()

    /**
     * Checked first by all three click listeners, so taps made during a download do nothing.
     */
    internal var DownloadSedangDiklik = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loaded before the listeners are attached because both the outlet fetch and the download
        // read its PerusahaanID, UsernameRegistrasi, DeviceNo and OutletID.
        goposOptions = goposOptions.getOptions(activity)
        view.findViewById<Button?>(R.id.btnDownload)?.setOnClickListener {
            if (DownloadSedangDiklik) return@setOnClickListener

            // Passes the stored outletID, so tapping download before an outlet is chosen passes 0
            // and nothing happens.
            downloadFromCloud(outletID)
        }
        view.findViewById<AutoCompleteTextView>(R.id.actvOutletSignIn).setOnClickListener {
            if (DownloadSedangDiklik) return@setOnClickListener

            getListOutlet()
        }
        // Only phones get the compact layout adjustments; tablets keep the inflated layout
        // unchanged.
        if (!(activity as BaseActivity).isTablet()) {
            initNonTabletView(view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in a field because the callbacks and OutletSelected look up views through it rather
        // than through getView.
        layout = inflater.inflate(R.layout.fragment_download_dari_awan, container, false)

        return layout
    }

    //region fun downloadFromCloud(id: Int = 0, isAuto: Int = 0)
    fun downloadFromCloud(id: Int = 0, isAuto: Int = 0) {
        // The block runs only while the view lifecycle is at least resumed; it is suspended
        // otherwise, so a tap made while paused starts the download only after the fragment
        // resumes.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            outletID = id
            if (outletID == 0) {
                return@launchWhenResumed
            }
            // Set once an outlet is chosen so the click listeners ignore taps from here on; only
            // OnDownloadComplete and OnDownloadFailed reset it to false.
            DownloadSedangDiklik = true
            view?.findViewById<Button?>(R.id.btnDownload)?.gone()

            // Sends Data "0" on this action; onDestroy sends "1" on the same action when the
            // download did not succeed.
            val intentStopService = Intent(util.ROOT_PACKAGE + ".please_start_or_stop_service")
            intentStopService.putExtra("DataTag", "please_start_or_stop_service")
            intentStopService.putExtra("Data", "0")
            requireActivity().sendBroadcast(intentStopService)

            // Process-wide settings on NutaEnvironment are set before the task starts, so they
            // apply to this download.
            NutaEnvironment.CurrentDownloadMode = NutaEnvironment.DownloadMasterOnly
            NutaEnvironment.DeviceNo = goposOptions.DeviceNo
            // The URL is the configured export-url plus "gettotaldownload". Both outlet ids go in
            // as strings: the chosen cloud outlet first, then the device's own configured
            // OutletID.
            DownloadSize(NutaEnvironment.get(activity).varString("export-url") + "gettotaldownload", activity, layout.findViewById(R.id.txtStatus)
                    , layout.findViewById(R.id.progressBar)
                    , DBAdapter.getInstance(activity)
                    , """$outletID"""
                    , """${goposOptions.OutletID}"""
                    , this@DownloadDariAwan
            ).execute("")

            layout.findViewById<FrameLayout>(R.id.progressContainer).visible()
            layout.findViewById<TextView>(R.id.txtStatus).gone()
            // isAuto 2 (after an Excel import) changes the image and header text. isAuto 1 (after
            // copying data) changes only the header text. Both hide the outlet picker. The default
            // 0 leaves the picker visible.
            if (isAuto == 2) { //setelah import dari excel
                context?.let {
                    val imageUpload = layout.findViewById<ImageView>(R.id.ivImage)
                    imageUpload.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.download_from_excel))
                }

                layout.findViewById<LinearLayout>(R.id.listContainer).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlPilihOutletYangIngin).gone()
                requireView().findViewById<TextView>(R.id.tvPilihOutletYangIngin).gone()

                requireView().findViewById<TextView>(R.id.tvHeaderInfo).text = "User nutacloud baru saja selesai mengupload data dari excel.\nAplikasi akan mendownload data terbaru dari nutacloud."
            } else if (isAuto == 1) { //copy data manual
                layout.findViewById<LinearLayout>(R.id.listContainer).gone()
                requireView().findViewById<RelativeLayout>(R.id.rlPilihOutletYangIngin).gone()
                requireView().findViewById<TextView>(R.id.tvPilihOutletYangIngin).gone()

                requireView().findViewById<TextView>(R.id.tvHeaderInfo).text = "User nutacloud baru saja meng-copy data dari outlet lain.\nAplikasi akan mendownload data terbaru dari nutacloud."
            }

        }
    }

    //endregion
    //region private fun initNonTabletView(view: View)
    private fun initNonTabletView(view: View) {
        val llContainer = view.findViewById<LinearLayout>(R.id.container)
        val llContainerSignIn = view.findViewById<LinearLayout>(R.id.llContainerSignIn)
        val llPilihOutlet: LinearLayout = view.findViewById(R.id.llPilihOutlet)
        val ivYuk = view.findViewById<View>(R.id.ivYuk) as ImageView
        val tvWelcome = view.findViewById<TextView>(R.id.text_welcome)
        val tvOutlet = view.findViewById<TextView>(R.id.tvOutlet)
        //disable logo
        val params = llContainer.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP
        val margin = resources.getDimension(R.dimen.margin_small).toInt()
        llContainer.setPadding(margin, margin, margin, margin)
        llContainerSignIn.orientation = LinearLayout.VERTICAL
        ivYuk.visibility = View.GONE
        llPilihOutlet.visibility = View.VISIBLE
        llPilihOutlet.setOnClickListener {
            if (DownloadSedangDiklik) return@setOnClickListener
            getListOutlet()
        }
        tvWelcome.gravity = Gravity.LEFT
        tvOutlet.visibility = View.GONE
    }
    //endregion
    //region private fun getJsonStatus(ex : String) : String
    private fun getJsonStatus(ex: String): String {
        // Returns an empty string when the reply is not JSON or has no "status". getListOutlet
        // then treats that as an unknown status and shows the raw response.
        var result = ""
        try {
            val objJSON = JSONObject(ex)
            result = objJSON.getString("status")
        } catch (ee: JSONException) {
            ee.printStackTrace()
        }
        return result
    }

    //endregion
    //region private fun getJsonMessage(ex : String) : String
    private fun getJsonMessage(ex: String): String {
        // Joins the "message" array with newlines; for example ["a","b"] builds "\na\nb", and
        // dropping the first character gives "a\nb". A missing or non-array message yields an
        // empty string.
        var result = ""
        try {
            val objJSON = JSONObject(ex)
            val array = objJSON.getJSONArray("message")
            for (i in 0 until array.length()) {
                result += "\n" + array.getString(i)
            }
            if (result.length > 0) result = result.substring(1)
        } catch (ee: JSONException) {
            ee.printStackTrace()
        }
        return result
    }

    //endregion
    //region private fun getListOutlet()
    private fun getListOutlet() {
        // Created on the main thread by the click handler, so the blocks posted to it run on the
        // UI thread, where the dialog and alerts must be shown.
        val handler = Handler()
        val progressHandler = ProgressDialog.show(ContextThemeWrapper(activity, R.style.AppTheme_DialogFragment), "", "Mohon tunggu sebentar")
        // The request runs off the main thread because execute("").get() blocks until the response
        // arrives.
        Thread {
            val client = RestClient(NutaEnvironment.get(activity).varString("api-url") + "/outlets/getlist")
            client.AddParam("c", goposOptions.PerusahaanID)
            client.AddParam("u", goposOptions.UsernameRegistrasi)
            client.AddParam("p", "download")
            client.SetRequestMethod(RestClient.RequestMethod.POST)
            try {
                val res = client.execute("").get() as String
                // The progress dialog is closed before the status is checked, and the exception
                // path closes it too.
                progressHandler.dismiss()
                val status = getJsonStatus(res)
                // "OK" must match exactly, while "FAIL" is compared after upper-casing. Any other
                // status falls through to the generic error alert.
                if (status == "OK") {
                    handler.post {
                        // The list is reset before parsing so that a repeated fetch does not
                        // append duplicate outlets.
                        chooseItemDialog.listItemStock = ArrayList()
                        try {
                            val objJSON = JSONObject(res)
                            val array = objJSON.getJSONArray("message")
                            var x = 0
                            while (x < array.length()) {
                                val objItemStock = Outlet()
                                val obj = array.getJSONObject(x)
                                objItemStock.OutletID = obj.getString("outletid").toInt()
                                objItemStock.OutletName = obj.getString("outletname")
                                objItemStock.OutletAddress = obj.getString("outletaddress")
                                chooseItemDialog.listItemStock!!.add(objItemStock)
                                x++
                            }
                        } catch (ee: JSONException) {
                            ee.printStackTrace()
                            util.Alert(activity, ee.message)
                            // On a parse error an alert is shown and the dialog is not opened,
                            // although any outlets parsed before the error stay in the list.
                            return@post
                        }
                        chooseItemDialog.mcaller = this@DownloadDariAwan
                        // If the fragment is no longer attached, activity is null and the dialog
                        // is simply not shown.
                        val fm: FragmentManager = activity?.supportFragmentManager ?: return@post
                        chooseItemDialog.show(fm, "CHOOSEITEM")
                    }
                } else if (status.uppercase(Locale.getDefault()) == "FAIL") {
                    // show message
                    handler.post { util.Alert(activity, getJsonMessage(res)) }
                } else {
                    handler.post { util.Alert(activity, "Terjadi kesalahan dengan pesan : $res") }
                }
            } catch (e: java.lang.Exception) {
                progressHandler.dismiss()
                e.printStackTrace()
                handler.post { util.Alert(activity, activity?.getString(R.string.check_internet_connection)) }
            }
        }.start()
    }

    //endregion
    //region fun OutletSelected(o: Outlet)
    fun OutletSelected(o: Outlet) {
        // Stores the id that the next tap on download will use and shows the outlet's name in the
        // field.
        outletID = o.OutletID
        layout.findViewById<AutoCompleteTextView>(R.id.actvOutletSignIn).setText(o.OutletName)
    }

    /**
     * Changes only the displayed text; outletID keeps its previous value.
     */
    fun setName(name: String) {
        layout.findViewById<AutoCompleteTextView>(R.id.actvOutletSignIn).setText(name)
    }

    //endregion
    //region fun onDestroy
    override fun onDestroy() {
        super.onDestroy()
        // The restart broadcast is sent only when the host is a MainActivity.
        if (!sukses) {
            if (activity is MainActivity) {
                val intentStartService = Intent(util.ROOT_PACKAGE + ".please_start_or_stop_service")
                intentStartService.putExtra("DataTag", "please_start_or_stop_service")
                intentStartService.putExtra("Data", "1")
                requireActivity().sendBroadcast(intentStartService)
            }
        }
        // Releases drawables and child views recursively.
        unbindDrawables(layout)
        clearvariable()
        System.gc()
    }
    //endregion

    //region private fun unbindDrawables(view: View)
    private fun unbindDrawables(view: View) {
        // Clearing the callback detaches the background drawable from the view that is being torn
        // down.
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            // AdapterView subclasses are skipped because their removeAllViews throws
            // UnsupportedOperationException.
            if (view !is AdapterView<*>) view.removeAllViews()

        }
    }
    //endregion

    //region override fun OnDownloadComplete()
    override fun OnDownloadComplete() {
        sukses = true
        // Taps are re-enabled 2000 ms later. The download button was hidden in downloadFromCloud
        // and stays hidden after a success.
        layout.findViewById<Button>(R.id.btnDownload).postDelayed({
            try {

                DownloadSedangDiklik = false
            } catch (ignored: Exception) {
            }
        }, 2000)
    }

    //endregion
    //region override fun OnDownloadFailed(ex: Exception)
    override fun OnDownloadFailed(ex: Exception) {
        // The failure is recorded in Crashlytics, and a status message is shown at once.
        FirebaseCrashlytics.getInstance().recordException(ex)
        layout.findViewById<TextView>(R.id.txtStatus).visible()
        layout.findViewById<TextView>(R.id.txtStatus).text = "Gagal download dari nutacloud."
        // After 2000 ms the button is shown again and the flag is cleared so the user can retry.
        // The catch swallows the IllegalStateException that requireView throws if the view has
        // been destroyed by then.
        layout.findViewById<Button>(R.id.btnDownload).postDelayed({
            try {
                requireView().findViewById<Button>(R.id.btnDownload).visible()
                layout.findViewById<TextView>(R.id.txtStatus2).gone()
                DownloadSedangDiklik = false
            } catch (ignored: Exception) {
            }
        }, 2000)
    }
    //endregion

    companion object {
        internal var TxtStatusImage: TextView? = null
    }

    private fun ChangePage() {

    }

    private fun clearvariable() {

    }
}
