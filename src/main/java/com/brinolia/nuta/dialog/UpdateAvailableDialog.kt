/*
 * Shows a top-anchored dialog announcing an app update, fetches the changelog for the installed
 * version code from the server and lists it, and offers to open the store page or postpone until
 * later. onCreateDialog builds a title-less, transparent window. onCreateView inflates and
 * positions the layout, starts the request and wires the buttons, and onStart and onResume size
 * the window. The request's callback parses the reply into CatatanUpdate rows for the inner
 * adapter, or shows an alert. On dismissal the fragment tagged "UPDATE" is removed, and onDestroy
 * unhooks drawables and nulls the layout and options.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CatatanUpdate
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

class UpdateAvailableDialog : DialogFragment {
    internal var layout: View? = null
    var goptions: GoposOptions? = null
    private var _current_mode: mode_save? = null
    /**
     * Offsets copied into the window's x and y in onCreateView; with gravity top and horizontal
     * center they shift the dialog from that anchor rather than placing it at absolute
     * coordinates.
     */
    private var _itemx: Float = 0.toFloat()
    private var _itemy: Float = 0.toFloat()

    // set both height and width
    internal var height: Int = 0
    /**
     * Zero in either field means the size has not been worked out yet, so onStart computes both
     * once and onResume reuses them.
     */
    internal var width: Int = 0

    /**
     * Used when the framework recreates the fragment; that instance gets default options and zero
     * offsets.
     */
    constructor() : super() {
        goptions = GoposOptions()
    }

    /**
     * Values given here live only in fields, not in the fragment's arguments, so a recreated
     * instance comes through the no-argument constructor instead.
     */
    @SuppressLint("ValidFragment")
    constructor(
            mGoption: GoposOptions,
            mode: mode_save,
            x: Float,
            y: Float
    ) : super() {
        goptions = GoposOptions()
        goptions = mGoption
        _current_mode = mode
        _itemx = x
        _itemy = y
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature has to be requested before the dialog gets content, and the
        // transparent background leaves the layout to draw its own frame.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Width is half the display width, e.g. a 1080-pixel display gives 1080 * 50 / 100 = 540;
        // height is read from the window's current attributes, which onCreateView last set through
        // setLayout.
        if (this.width == 0 || this.height == 0) {
            val display = activity!!.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = (1 * size.x) * 50 / 100
            // set height according to contents
            this.height = dialog!!.window!!.attributes.height
        }
        // Only tablets get the computed width; phones stretch across the full width at the same
        // height.
        if (isTablet) {
            dialog!!.window!!.setLayout(width, height)
        } else {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }


    /**
     * Applies the same size rule as onStart, using the width and height stored there.
     */
    override fun onResume() {
        super.onResume()
        if (isTablet) {
            dialog!!.window!!.setLayout(width, height)
        } else {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }

    /**
     * True when the smallest screen width is at least 600 dp, e.g. 600 counts as a tablet and 599
     * does not.
     */
    val isTablet: Boolean
        get() = (resources.configuration.smallestScreenWidthDp >= 600)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Relies on the dialog from onCreateDialog already existing, since its window is adjusted
        // right after inflating.
        layout = inflater.inflate(R.layout.dialog_update_available, container)
        dialog!!.window!!.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        dialog!!.window!!.attributes.windowAnimations =
                R.style.NotificationDialogAnimation

        val params = dialog!!.window!!.attributes
        params.softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        params.x = this._itemx.toInt()
        params.y = this._itemy.toInt()

        dialog!!.window!!.attributes = params
        // Provisional size; onStart replaces it with the computed width or the full width.
        dialog!!.window!!.setLayout(1024, 100)

        // If the package lookup fails, the version sent to the server is 0.
        var currentVersionCode = 0
        try {
            currentVersionCode = activity!!.packageManager
                    .getPackageInfo(activity!!.packageName, 0).versionCode
        } catch (e: Exception) {
            currentVersionCode = 0
        }

        val rest = RestClient(NutaEnvironment.get(context).varString("api-url") + "/update/getchangelog")
        rest.AddParam("version", currentVersionCode.toString())
        rest.SetRequestMethod(RestClient.RequestMethod.POST)
        // Returns early once the fragment is detached, because activity and resources are used
        // below.
        rest.mOnTaskComplete = RestClient.OnTaskComplete { result ->
            if (!isAdded) return@OnTaskComplete
        try {
            // The reply is handled here, on the main thread, once the request finishes; any
            // failure, including the cast, lands in the outer catch and shows the connection
            // message.
            var jsonresult = result as String
            var status = getJsonStatus(jsonresult)
            // An unparseable reply makes getJsonStatus return "", which is neither OK nor FAIL, so
            // the raw reply is shown in the alert.
            if (status == "OK") {
                try {
                    var objects = JSONObject(jsonresult)
                    var arrayLog = objects.getJSONArray("message")
                    var updatelog = ArrayList<CatatanUpdate>()
                    // An empty message array gives the range 0..-1, so no rows are added and the
                    // list stays empty.
                    for (i in 0..arrayLog.length() - 1) {
                        var log = arrayLog.getJSONObject(i)
                        var logNew = CatatanUpdate()
                        logNew.VersionName = log.getString("AppVersionName")
                        logNew.UpdateLog = log.getString("log")
                        updatelog.add(logNew)
                    }
                    // The adapter stays null if the fragment has no context, which leaves the list
                    // without rows.
                    var updatelogAdapter = context?.let { Adapter_CatatanUpdate(it, R.layout.item_update_available, updatelog) }
                    layout!!.findViewById<ListView>(R.id.lvListOfUpdate)
                            .adapter = updatelogAdapter
                } catch (e: JSONException) {
                    e.printStackTrace()
                    util.Alert(activity, e.message)
                }
            } else {
                when (status.uppercase(Locale.getDefault())) {
                    "FAIL" -> {
                        util.Alert(activity, getJsonMessage(jsonresult))
                    }
                    else -> {
                        util.Alert(activity, "Terjadi kesalahan dengan pesan : " + jsonresult)
                    }
                }
            }
        } catch (e: Exception) {
            util.Alert(activity, resources.getString(R.string.check_internet_connection))
        }
        }
        rest.execute("")

        // Opens the store page through an implicit view intent, then closes the dialog.
        layout!!.findViewById<View>(R.id.btnUpdateFromUpdateAvailable).setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.brinolia.nuta")
            startActivity(intent)
            dismiss()
        }
        // Saves the current time as the last check before closing.
        layout!!.findViewById<View>(R.id.btnRememberTomorrow).setOnClickListener {
            RememberLater()
            dismiss()
        }
        // The changelog list only becomes visible after this tap.
        layout!!.findViewById<View>(R.id.tvFiturTerbaru).setOnClickListener {
            layout!!.findViewById<View>(R.id.lvListOfUpdate).visible()
        }
        return layout
    }

    /**
     * Removes the fragment tagged "UPDATE" from the host's fragment manager; a commit that throws,
     * such as after the state has been saved, is only logged.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (activity != null) {
            try {
                val fragment = activity!!.supportFragmentManager.beginTransaction()
                var stdFragment = activity!!.supportFragmentManager.findFragmentByTag("UPDATE")
                if (stdFragment != null) fragment.remove(stdFragment)
                fragment.commit()
            } catch (ex: Exception) {
                Log.e("UpdateAvailableDismiss", "FragmentTransaction")
            }

        }
    }

    /**
     * Stores the current date-time string from util in LastCheckUpdate and persists the options
     * through the host activity.
     */
    private fun RememberLater() {
        goptions!!.LastCheckUpdate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam
        goptions!!.Save(activity)
    }

    /**
     * Returns "" when the reply is not JSON or has no status field.
     */
    private fun getJsonStatus(ex: String): String {
        var status = ""
        try {
            var objects = JSONObject(ex)
            status = objects.getString("status")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return status
    }

    /**
     * Joins the message array with newlines, e.g. ["a","b"] builds "\na\nb" and cutting the
     * leading newline gives "a\nb"; an empty array or a parse failure returns "".
     */
    private fun getJsonMessage(ex: String): String {
        var message = ""
        try {
            var objects = JSONObject(ex)
            var messageArray = objects.getJSONArray("message")
            for (i in 0.rangeTo(messageArray.length() - 1)) {
                message += "\n" + messageArray.getString(i)
            }
            if (message.isNotEmpty()) {
                message = message.substring(1)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return message
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drawables are unhooked before clearvariable runs, since it nulls the layout reference
        // used here.
        unbindDrawables(this.layout!!)
        this.clearvariable()
        System.gc()
    }

    private fun clearvariable() {
        layout = null
        goptions = null
    }

    /**
     * Clears background callbacks and image bitmaps through the whole view tree so the views stop
     * holding them.
     */
    private fun unbindDrawables(view: View) {
        if (view.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0..view.childCount - 1)
                unbindDrawables(view.getChildAt(i))

            // AdapterView is skipped because it rejects removeAllViews with an exception.
            if ((view !is AdapterView<*>)) view.removeAllViews()
        }
    }

    enum class mode_save {
        ADD, EDIT
    }

    class ViewHolder {
        var tvVersion: TextView? = null
        var tvLog: TextView? = null
    }

    /**
     * Binds each CatatanUpdate to a row showing a version heading and its log text.
     */
    inner class Adapter_CatatanUpdate(private val _context: Context, private val _layoutID: Int,
                                      private val _values: ArrayList<CatatanUpdate>) :
            ArrayAdapter<CatatanUpdate>(_context, _layoutID, _values) {
        var options: GoposOptions = GoposOptions(_context).getOptions(_context)
        var rowWidth: Int = 0
        var actvunitWidth: Int = 0

        override fun getCount(): Int {
            return _values.size
        }

        override fun getItem(position: Int): CatatanUpdate {
            return _values[position]
        }

        /**
         * Reuses a recycled row when given, taking its holder from the tag, so findViewById runs
         * only when a row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // ViewHolder untuk menyimpan referensi untuk item di list
            val holder: ViewHolder
            var view = convertView
            // Cek apakah ada item yang bisa digunakan dong, jika view null
            if (view == null) {
                // Inflate layout XML.
                val inflater = (_context as Activity).layoutInflater
                // The inflater comes from casting the context to Activity, so the adapter must be
                // built with an Activity.
                view = inflater.inflate(_layoutID, null)

                // Instantiate view holder
                holder = ViewHolder()
                // Lookup semua view yang terkandung dalam xml (Inflate)
                holder.tvVersion = view!!.findViewById<TextView>(R.id.tvVersionName)
                holder.tvLog = view.findViewById<TextView>(R.id.tvLog)
                view.tag = holder
            } else {
                // Mengambil kembali holder dari view
                holder = view.tag as ViewHolder
            }

            // Set data untuk ditampilkan pada views
            val item = _values[position]

            holder.tvVersion!!.text = "Yang baru di versi " + item.VersionName + " : "
            // Turns each literal backslash followed by n into a line break, then drops any other
            // backslashes, e.g. the text a\nb\" becomes a, a line break, then b".
            holder.tvLog!!.text = item.UpdateLog.replace("\\n", "\n").replace("\\", "")

            return view!!
        }
    }

}
