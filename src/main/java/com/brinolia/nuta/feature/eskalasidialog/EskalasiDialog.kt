/*
 * Shows a dialog that asks for a password and a reason before a restricted sales action, chosen by
 * mode, may go ahead. onCreateView injects the presenter, inflates the layout, wires the buttons,
 * loads the users allowed for the mode and fills the spinner. When the request button is pressed,
 * the presenter checks the password. On success, requestGranted calls the listener method that
 * matches the mode and the dialog closes. onDismiss then tells the listener whether the action was
 * refused and removes fragments tagged "PageOrder", "Penjualan" and "EditQuantity", while show()
 * grants at once without the dialog unless the AccessPermission option is 1.
 */
package com.brinolia.nuta.feature.eskalasidialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * mode should be one of the companion constants, since requestGranted and the jenisIzin choice
 * only react to those values; position is passed on only for HAPUS_ORDER and HAPUS_ITEM_ORDER.
 */
class EskalasiDialog(
    position: Int? = null,
    eskalasiDialogInterface: EskalasiDialogInterface
    , val mode: String
) : DialogFragment() {


    /**
     * Zero means not yet computed; onStart fills width and height once and reuses them afterwards.
     */
    internal var height: Int = 0
    internal var width: Int = 0
    /**
     * Read once when the dialog is constructed; its Allow* flags decide jenisIzin and its Username
     * fills the description.
     */
    private val UserLogin: User = LoginHelper.getInstance().user

    internal var layout: View? = null


    /**
     * Used as the window x and y offsets in initDialogWindowProperties; nothing in this class
     * changes them from 0.
     */
    private var _itemx: Float = 0.toFloat()
    private var _itemy: Float = 0.toFloat()


    private var showPas = false

    /**
     * Copied from the logged-in user's flag for the mode. A value of 1 means the user types their
     * own password and the spinner is hidden; any other value means another user must be picked
     * from the spinner.
     */
    private var jenisIzin = 0





    /**
     * Holds the result of the last doLogin call; onDismiss reads it to report whether the action
     * was refused.
     */
    private var allowLogin = false


    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    /**
     * Returns null before injection instead of throwing the lateinit exception that reading
     * eskalsiUserPresenter directly would raise.
     */
    val presenter: EskalasiUserPresenter?
        get() = if (::eskalsiUserPresenter.isInitialized)
            eskalsiUserPresenter
        else
            null


    val PositionItem= position
    var mListener: EskalasiDialogInterface = eskalasiDialogInterface
    /**
     * Assigned in initListData, so initListView must run after it.
     */
    lateinit var ListUserAccount:ArrayList<User>
    val accessPermission = AccessPermission()
    private var goptions: GoposOptions = GoposOptions()
    /**
     * Mode strings also serve as header text and, lower-cased, inside the description; each
     * ALLOW_* key is sent to the listener along with a granted action.
     */
    companion object {
        const val HAPUS_ITEM_ORDER = "Hapus Item Order"

        const val HAPUS_ORDER = "Hapus Order"
        const val MENGURANGI_QUANTITY = "Mengurangi Quantity"
        const val TAMBAH_DISKON = "Tambah Diskon"
        const val HAPUS_PENJUALAN = "Hapus Penjualan"
        const val EDIT_PENJUALAN = "Edit Penjualan"
        const val ALLOW_KETIK_DISKON = "AllowKetikDiskon"
        const val ALLOW_HAPUS_ORDER = "AllowHapusOrder"
        const val ALLOW_MENGURANGI_QUANTITY ="AllowHapusOrder"
        const val ALLOW_HAPUS_PENJUALAN = "AllowHapusPenjualan"
        const val ALLOW_EDIT_PENJUALAN = "AllowEditPenjualan"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goptions = goptions.getOptions(activity)

        setStyle(DialogFragment.STYLE_NO_TITLE, com.brinolia.nuta.R.style.AppTheme_ActivityDialog)

    }

    /**
     * Transparent window background, so only the inflated layout's own shape is drawn.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Width is a fixed 720 dp converted to pixels with rounding, e.g. density 2.0 gives 720 * 2 +
     * 0.5 = 1440.5, truncated to 1440. Height is 95% of the screen height, e.g. 1920 gives 1824.
     */
    override fun onStart() {
        super.onStart()

        if (width == 0 || height == 0) {
            val wm = activity!!.windowManager
            val d = wm.defaultDisplay
            val point = Point()
            d.getSize(point)

            width = (720 * activity!!.resources.displayMetrics.density + 0.5f).toInt()
            height = point.y * 95 / 100

            Log.e("LebarLayarDP", convertPixelsToDp(point.x.toFloat()).toString())
            Log.e("TinggiLayarDP", convertPixelsToDp(point.y.toFloat()).toString())
        }
        // Tablets get the fixed width; phones span the full screen width. Both use content height.
        if (isTablet) {
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

    }

    /**
     * Divides by the density scale relative to 160 dpi, e.g. 1080 px at 480 dpi gives 1080 / 3 =
     * 360 dp.
     */
    fun convertPixelsToDp(px: Float): Float {
        return px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }


    /**
     * Reapplies the same sizing as onStart each time the dialog resumes.
     */
    override fun onResume() {
        super.onResume()
        if (isTablet) {
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        dialog!!.setCancelable(true)
    }

    /**
     * Counts as a tablet when the smallest screen width is at least 600 dp.
     */
    val isTablet: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Null when the host is not a BaseActivity; injection is then skipped, while the init steps
     * still use eskalsiUserPresenter directly.
     */
    val activityComponent: ActivityComponent?
        get() = if (activity is BaseActivity)
            (activity as BaseActivity?)!!.activityComponent
        else
            null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activityComponent = activityComponent
        activityComponent?.inject(this)

        layout = inflater.inflate(com.brinolia.nuta.R.layout.dialog_user_can_edit_delete, container)
        // The init steps run only on first creation, not when the view is rebuilt from saved
        // state.
        if (savedInstanceState != null) return layout
        // initView only wires listeners, which read jenisIzin at click time. initListData must
        // come before initListView because it assigns ListUserAccount.
        initView()
        initListData()
        initListView()

        initDialogWindowProperties()


        return layout
    }

    /**
     * Gives the reason field a hint that appears only while it is focused or empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val AutoCompletePass =
            requireView().findViewById(R.id.txtAlasan) as AutoCompleteTextView
        AutoCompletePass.aturPlaceholder("misal : salah pilih produk")
    }

    /**
     * Centers the window and forces the soft keyboard to show when the dialog opens.
     */
    private fun initDialogWindowProperties() {

        dialog!!.window!!.setGravity(Gravity.CENTER)
        val params = dialog!!.window!!.attributes
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        params.x = _itemx.toInt()
        params.y = _itemy.toInt()
        dialog!!.window!!.attributes = params

        val metrics = DisplayMetrics()
        val width = (metrics.widthPixels * 0.6).toInt()
        val height = (metrics.widthPixels * 0.6).toInt()
        dialog!!.window!!.setLayout(width, height)
        dialog!!.window!!.attributes.windowAnimations = com.brinolia.nuta.R.style.NotificationDialogAnimation

    }

    /**
     * Loads the users for the mode from the presenter. With none, the ViewFlipper shows child 1,
     * which is the no-user page with its own close button, and the form parts are hidden.
     */
    private fun initListData() {

        val Tanggal_Sekarang = util.GetTanggalJamNow().Tanggal_dd_MMMM_yyyy
        val Jam_Sekarang = util.GetTanggalJamNow().Jam

         ListUserAccount = ArrayList(eskalsiUserPresenter.userList(mode))
        if (ListUserAccount.isEmpty()) {
            val mViewFlipper = layout!!.findViewById(R.id.contentFrame) as ViewFlipper
            val buttonClose = layout!!.findViewById(R.id.BtnCancelIzin) as Button
            layout!!.findViewById<View>(R.id.DeskripsiIzin).visibility = View.GONE
            layout!!.findViewById<View>(R.id.spinnerr).visibility = View.GONE
            layout!!.findViewById<View>(R.id.relativeLayout12).visibility = View.GONE
            layout!!.findViewById<View>(R.id.textAlasan).visibility = View.GONE
            mViewFlipper.displayedChild = 1
            buttonClose.setOnClickListener { closeDialog() }
        }

        when {
            mode == HAPUS_ORDER || mode == HAPUS_ITEM_ORDER -> jenisIzin = UserLogin.AllowHapusOrder
            mode == MENGURANGI_QUANTITY -> jenisIzin = UserLogin.AllowHapusOrder
            mode == HAPUS_PENJUALAN ->  jenisIzin = UserLogin.AllowHapusPenjualan
            mode == EDIT_PENJUALAN ->  jenisIzin = UserLogin.AllowEditPenjualan
            mode == TAMBAH_DISKON ->  jenisIzin = UserLogin.AllowKetikDiskon
        }

            goptions = goptions.getOptions(context)

        val tvjenisIzinNoUser = layout!!.findViewById(R.id.tvjenisIzinNoUser) as TextView
        val tvDeskripsiIzin = layout!!.findViewById(R.id.DeskripsiIzin) as TextView
        val tvHeaderIzin = layout!!.findViewById(R.id.HeaderIzin) as TextView
        val spinner = layout!!.findViewById(R.id.spinnerr) as RelativeLayout
        // Own-password case: the header is the bare mode and the spinner is hidden. Otherwise the
        // header and text ask for another user who has the right.
        if (jenisIzin == 1) {
            tvHeaderIzin.text = mode
            tvDeskripsiIzin.text =
                "\nUser " + UserLogin.Username + " mau " + mode.toLowerCase() + " " + Tanggal_Sekarang +
                        ", " + Jam_Sekarang + ". \n" +
                        "Silakan ketik password dan alasan."
            spinner.gone()
        } else {
            spinner.visible()
            tvDeskripsiIzin.text =
                "\nUser " + UserLogin.Username + " meminta izin untuk " + mode.toLowerCase() + " " + Tanggal_Sekarang +
                        ", " + Jam_Sekarang + ". \n" + "Silakan pilih user lain yang mempunyai akses dan minta " + "diketikkan passwordnya."
            tvHeaderIzin.text = "Permintaan Akses $mode"
        }

        // Always filled, but seen only when the flipper shows the no-user page.
        tvjenisIzinNoUser.text = "Tidak ada user yang memiliki hak akses $mode."
        (layout!!.findViewById(R.id.jenisIzinNoUser) as TextView).text = mode

    }

    private fun initView() {
        val eyePas = layout!!.findViewById(R.id.eyePas) as ImageButton
        val etPassword = layout!!.findViewById(R.id.password) as AutoCompleteTextView

        // Each tap flips showPas and swaps both the password field's input type and the eye icon,
        // so they stay in step.
        eyePas.setOnClickListener(object : NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {
                showPas = !showPas

                if (showPas) {
                    etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    eyePas.setImageResource(com.brinolia.nuta.R.drawable.ic_eye_close)
                } else {
                    etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    eyePas.setImageResource(com.brinolia.nuta.R.drawable.ic_mata)
                }
            }
        })

        // The username to check is the logged-in user's when jenisIzin is 1, otherwise the name
        // selected in the spinner; the password comes from the password field in either case.
        layout!!.findViewById<View>(R.id.btnMintaIzin)
            .setOnClickListener {
                val spinner = layout!!.findViewById(R.id.spinner) as Spinner
                val txtUserNameManual = layout!!.findViewById(R.id.password) as AutoCompleteTextView
                val txtAlasan = layout!!.findViewById(R.id.txtAlasan) as AutoCompleteTextView
                val alasan = txtAlasan.text.toString()
                val mUserName_value: String
                if (jenisIzin == 1)
                    mUserName_value = UserLogin.Username
                else
                    mUserName_value = spinner.selectedItem.toString()
                val mUserName_password = txtUserNameManual.text.toString()
                // Login is tried only when the spinner has a selection and both password and
                // reason are non-empty.
                if (spinner.selectedItem != null && txtUserNameManual.text.isNotEmpty() && txtAlasan.text.isNotEmpty()) {
                    allowLogin = eskalsiUserPresenter.doLogin(context, mUserName_value, mUserName_password)
                    // On success allowLogin stays true, so the dismiss that follows reports the
                    // action as not refused.
                    if (allowLogin) {
                            this.requestGranted(mUserName_value, alasan)
                            closeDialog()
                        } else {
                            util.AlertWithoutTitle(context, "Kata Sandi yang Anda Masukan Salah!")
                            Log.e("Reuslt", "Ggal Login")
                        }
                } else {
                    // Picks one message: both fields empty, then reason empty, and in every other
                    // case the password message.
                    if (txtAlasan.text.isEmpty() && txtUserNameManual.text.isEmpty()) {
                        util.AlertWithTitle(context, "Password dan Alasan Wajib diisi", "Kolom Password dan Alasan Wajib diisi")
                    } else if (txtAlasan.text.isEmpty()) {
                        util.AlertWithTitle(context, "Alasan Wajib diisi", "Kolom Alasan Wajib diisi")
                    } else {
                        util.AlertWithTitle(context, "Password Wajib diisi", "Kolom Password Wajib diisi")
                    }
                }
            }
    }

    /**
     * Routes the grant to the listener method for the mode, always with source "Sale". The empty
     * defaults are what show() passes when it skips the dialog. Order deletions call back only
     * when PositionItem is non-null, and any other mode calls nothing.
     */
    private fun requestGranted(usernameValue: String = "", alasan : String = "") {
        when (mode) {
            MENGURANGI_QUANTITY -> mListener.onEditQuantity("true", ALLOW_MENGURANGI_QUANTITY, mode, "Sale", usernameValue, alasan)
            TAMBAH_DISKON -> mListener.onAddDicount("true", ALLOW_KETIK_DISKON, mode, "Sale", usernameValue, alasan)
            HAPUS_ORDER, HAPUS_ITEM_ORDER -> if (PositionItem != null)
                mListener.onHapusOrder(PositionItem, ALLOW_HAPUS_ORDER, mode, "Sale", usernameValue, alasan)
            HAPUS_PENJUALAN -> mListener.onHapusPenjualan(ALLOW_HAPUS_PENJUALAN, mode, "Sale", usernameValue, alasan)
            EDIT_PENJUALAN -> mListener.onEditPenjualan(ALLOW_EDIT_PENJUALAN, mode, "Sale", usernameValue, alasan)
        }
    }

    /**
     * Each username is wrapped in User_temp, so the ArrayAdapter shows it through toString.
     */
    private fun initListView() {
        val spinner = layout!!.findViewById(R.id.spinner) as Spinner
        val items = ListUserAccount
        val list = ArrayList<User_temp>()
        for (i in 0..items.size - 1) {
            list.add(User_temp(items[i].Username))
        }
        val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_dropdown_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
    }

    /**
     * Reports true to the listener when no login succeeded, whether by cancel or wrong password,
     * and false after a successful one. It then removes the tagged fragments in one transaction.
     * commitAllowingStateLoss avoids an exception when the activity state is already saved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if(allowLogin) {
            mListener.onDismiss(false)
        } else {
            mListener.onDismiss(true)
        }
        if (activity == null)
            return
        val fm = activity!!.supportFragmentManager
        val transaction = fm.beginTransaction()

        var tagFrag = activity!!.supportFragmentManager.findFragmentByTag("PageOrder")
        if (tagFrag != null) {
            transaction.remove(tagFrag)
        }

        tagFrag = activity!!.supportFragmentManager.findFragmentByTag("Penjualan")

        if (tagFrag != null) {
            transaction.remove(tagFrag)
        }
        tagFrag = activity!!.supportFragmentManager.findFragmentByTag("EditQuantity")
        if (tagFrag != null) {
            transaction.remove(tagFrag)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Detaches drawables from the whole view tree.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindDrawables(layout)
        System.gc()
    }

    /**
     * Recursively clears background callbacks and ImageView bitmaps, then empties each ViewGroup.
     * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
     */
    private fun unbindDrawables(view: View?) {
        if (view!!.background != null) {
            view.background.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            if (view !is AdapterView<*>) {
                view.removeAllViews()
            }
        }
    }

    private fun closeDialog() {
        this.dismiss()
    }

    /**
     * toString returns the name for the spinner and throws if it is null.
     */
    private class User_temp(var user_name: String?) {

        override fun toString(): String {
            return user_name!!
        }
    }

    /**
     * When the AccessPermission option is 1 the dialog is shown. Otherwise requestGranted runs
     * immediately with an empty username and reason, and onDismiss never fires.
     */
    fun show(tag: String, fragmentManager: FragmentManager) {
        if (GoposOptions().getOptions(activity?.applicationContext).AccessPermission == 1){
            show(fragmentManager, tag)
        } else {
            requestGranted()
        }
    }

}

/**
 * Shows msg as the hint while focused and clears it on focus loss. Both watchers then show the
 * hint whenever the text becomes empty and clear it once text is present.
 */
fun EditText.aturPlaceholder(msg: String) {
    setOnFocusChangeListener { _, hasFocus -> hint = if (hasFocus) msg else "" }
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(s.toString().isEmpty()){
                hint = msg
            } else hint = ""
        }

        override fun afterTextChanged(s: Editable?) {}
    })
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if(text.toString().isEmpty()){
                hint = msg
            } else hint = ""
        }
    })
}
