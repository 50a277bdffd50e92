/*
 * Shows the account settings screen: a ViewFlipper whose child 0 is the account page and whose
 * child 1 is the change-password form. The account page lists outlet and app-account rows, and
 * offers app logout, data reset and cloud logout. The injected presenter is attached in
 * initInjection before initProperties uses it. getInfoOutlet's response comes back through setData
 * into the outlet adapter. saveProfile's outcome comes back through setMessage. namaPerusahaan is
 * shared state: the adapter's setData writes it and the cloud-logout dialog reads it. backPress
 * moves from the password form back to the account page.
 */
package com.brinolia.nuta.feature.setting

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.j256.ormlite.stmt.PreparedQuery
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

import org.json.JSONObject

/**
 * Implements the presenter's view callbacks and back handling. NAME_SHADOWING is suppressed
 * because the code shadows on purpose, as in the local namaPerusahaan copy and the lambda
 * parameters named user.
 */
@Suppress("NAME_SHADOWING")
@SuppressLint("NonConstantResourceId")
class SettingNutacloudFragment : BaseFragment(), SettingNutacloudInterface,
    InterfaceBackHandling {


    /**
     * Loaded in initProperties. The save handler compares its Password with the old-password
     * field, then edits it in place (password, RowVersion, SynMode) before passing it to
     * saveProfile.
     */
    private var user: User? = null
    /**
     * Visibility flags for the three password fields. Each starts false, so the first tap on an
     * eye button switches its field to the revealed input type.
     */
    private var showNew = false
    private var showPas = false
    private var showRe = false

    /**
     * Used only after initInjection has run. initProperties calls getInfoOutlet and saveProfile on
     * it, so injection must come first.
     */
    @Inject
    lateinit var settingNutacloudPresenter: SettingNutacloudPresenter

    @Inject
    lateinit var dbAdapter: DBAdapter
    /**
     * Read from the "position_preference" store. A value of 1 makes the account page scroll to the
     * bottom once, after which the stored value is reset to 0.
     */
    var position = 0
    /**
     * Null until the outlet JSON arrives through AdapterNutacloud.setData. Until then, the company
     * row and the cloud-logout message fall back to goposOptions.CompanyName.
     */
    var namaPerusahaan : String? = null

    override fun setError(message: String) {

    }

    /**
     * inject must run before attachView, because attachView is called on the presenter that inject
     * fills in.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        settingNutacloudPresenter.attachView(this)
    }

    /**
     * Reacts only to this exact success text and ignores every other message. It clears the three
     * password fields, hides the form layout, and slides the scroll container back in. view!!
     * throws if the view has already been destroyed.
     */
    override fun setMessage(message: String) {
        if (message == "Penyimpanan Berhasil") {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_to_lefts)
            view!!.findViewById<AutoCompleteTextView>(R.id.etOldPassword)?.setText("")
            view!!.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.setText("")
            view!!.findViewById<AutoCompleteTextView>(R.id.etRePassword)?.setText("")
            view!!.findViewById<LinearLayout>(R.id.llUbahPassword)?.visibility = View.GONE
            view!!.findViewById<NestedScrollView>(R.id.llContainerParent)?.visibility = View.VISIBLE
            view!!.findViewById<NestedScrollView>(R.id.llContainerParent)?.startAnimation(animation)
            Toast.makeText(
                requireContext(),
                "Password berhasil diubah", Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Only adapterNutacloud receives the outlet data. A full refresh is used because any row's
     * value may change.
     */
    override fun setData(jsonObject: JSONObject) {
        adapterNutacloud.setData(jsonObject)
        adapterNutacloud.notifyDataSetChanged()
    }

    /**
     * Detaches the fragment from the presenter so later results are not delivered to it.
     */
    override fun destroy() {
        settingNutacloudPresenter.detachView()
    }

    /**
     * Each row is one label from a string array. The row's value is chosen by matching the label
     * text against string resources. Two instances exist: one fed through labelsList1 and one
     * through labelsList2.
     */
    inner class AdapterNutacloud : RecyclerView.Adapter<ViewHolderNutaCloud>() {
        var labelsList1: Array<String>? = null
        var labelsList2: Array<String>? = null
        var namaOutlet: String? = null
        var email: String? = null
        var owner: String? = null
        var handphone: String? = null
        var alamat: String? = null
        /**
         * Fetched once when the adapter is created and not read again on bind. It is a separate
         * reference from the fragment's own user field.
         */
        val user: User? = LoginHelper.getInstance().refresedLoggedUser(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderNutaCloud {
            return ViewHolderNutaCloud(
                LayoutInflater.from(parent.context).inflate(R.layout.item_nutacloud, parent, false)
            )
        }

        /**
         * labelsList1 wins when both lists are set. For example, a labelsList1 of 5 gives 5 rows
         * whatever labelsList2 holds. With neither list set, the count is 0.
         */
        override fun getItemCount(): Int {
            return when {
                labelsList1 != null -> {
                    labelsList1!!.size
                }
                labelsList2 != null -> {
                    labelsList2!!.size
                }
                else -> {
                    0
                }
            }
        }

        /**
         * getString throws JSONException if a key is missing. The fields before the missing key
         * stay updated and the rest keep their old values. namaPerusahaan is the fragment's field,
         * not the adapter's, so both adapters and the logout dialog see it.
         */
        fun setData(jsonObject: JSONObject) {
            namaPerusahaan = jsonObject.getString("namaperusahaan")
            namaOutlet = jsonObject.getString("namaoutlet")
            email = jsonObject.getString("email")
            owner = jsonObject.getString("pemilik")
            handphone = jsonObject.getString("nomerhp")
            alamat = jsonObject.getString("alamatoutlet")
        }

        /**
         * Chooses the list with the same precedence as getItemCount, so position always falls
         * within the list being bound.
         */
        override fun onBindViewHolder(holder: ViewHolderNutaCloud, position: Int) {
            val labels = if (labelsList1 != null) {
                labelsList1!!

            } else {
                labelsList2
            }

            labels?.let {

                val item = labels[position]

                holder.itemView.findViewById<TextView>(R.id.tvLabel).text = item

                // Labels must equal these string resources exactly, or the row shows an empty
                // value. Loaded JSON values override the goposOptions fallbacks. The password row
                // shows one asterisk per character, so a 6-character password shows "******". With
                // a null user, the username and password rows get null text.
                holder.itemView.findViewById<TextView>(R.id.tvValue).text =
                    when(item){
                        getString(R.string.perusahaan) -> namaPerusahaan ?: goposOptions.CompanyName
                        getString(R.string.outlet) -> namaOutlet ?: goposOptions.OutletName
                        getString(R.string.alamat_outlet) -> alamat ?: goposOptions.CompanyAddress
                        getString(R.string.no_handphone) -> handphone ?: goposOptions.MobilePhone
                        getString(R.string.email) -> email ?: goposOptions.CompanyEmail
                        getString(R.string.username) -> user?.let { user -> user.Username ?: "" }
                        getString(R.string.password) -> user?.let { user -> "*".repeat(user.Password.length) }
                        else -> {
                            ""
                        }
                    }
            }
        }
    }

    /**
     * Holds no view references. Binding looks up tvLabel and tvValue on each call.
     */
    class ViewHolderNutaCloud(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only adapterNutacloud receives setData. In adapterAkunAplikasi the per-adapter fields stay
     * null, so matched rows fall back to goposOptions, except the company row, which reads the
     * shared namaPerusahaan.
     */
    lateinit var adapterNutacloud: AdapterNutacloud
    lateinit var adapterAkunAplikasi: AdapterNutacloud

    override fun initLayout(): Int {
        return R.layout.fragment_nutacloud
    }

    /**
     * Wires every control of both flipper pages. It always starts on child 0, the account page.
     */
    override fun initProperties(view: View) {
        view.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.inAnimation =
            AnimationUtils.loadAnimation(context, R.anim.slide_in_to_lefts)
        view.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.displayedChild = 0

        val sharedPref : SharedPreferences = requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE)
        position = sharedPref.getInt("position", 0)

        if (position == 1){
            // Posted so the scroll runs after layout, when the content height is known.
            view.findViewById<NestedScrollView>(R.id.llContainerParent)?.post {
                view.findViewById<NestedScrollView>(R.id.llContainerParent)?.fullScroll(View.FOCUS_DOWN)
            }
            // Reset right away so the next time the screen opens it starts at the top.
            sharedPref.edit().putInt("position", 0).apply()

        }

        // Reloaded on each initProperties, so the password check uses the currently stored user.
        user = LoginHelper.getInstance().refresedLoggedUser(requireContext())

        // Switches the flipper to child 1, the change-password form. backPress and
        // btnBackUbahPassword return from it.
        view.findViewById<LinearLayout>(R.id.llChangePassword)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                view.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.displayedChild = 1
            }

        })

        // The device number label is set only on tablets. Other layouts keep their default text.
        if (isTablet) view.findViewById<TextView>(R.id.tvDeviceNo).text = "ke - ${goposOptions.DeviceNo}"
        // After confirmation, the handler logs out, opens LoginActivity, and finishes the current
        // activity so Back does not return to it.
        view.findViewById<TextView>(R.id.btnLogoutAplikasi)?.setOnClickListener {
            context?.buildAlertDialog("Konfirmasi", "Apakah anda yakin untuk Logout?",
                null, null, false, {
                    LoginHelper.getInstance().Logout(requireActivity())
                    val intent = Intent(requireActivity(), LoginActivity::class.java)
                    startActivity(intent)
                    requireActivity().finish()
                },null
            )?.show()
        }
        // The reset data screen (delete transactions up to a date) opens from the account page.
        view.findViewById<TextView>(R.id.btnResetData)?.setOnClickListener {
            startActivity(Intent(requireActivity(), SettingResetDataActivity::class.java))
        }
        // Goes through the activity's back handling rather than setting displayedChild directly.
        view.findViewById<ImageButton>(R.id.btnBackUbahPassword)?.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        // Each of the three watchers shows its field's eye button and recomputes whether Save is
        // enabled. checkValidity also refreshes the mismatch divider and hint.
        view.findViewById<AutoCompleteTextView>(R.id.etOldPassword)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                view.findViewById<ImageButton>(R.id.eyePas)?.visible()
                view.findViewById<Button>(R.id.btnSave)?.isEnabled = checkValidity()
            }
        })

        view.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                view.findViewById<ImageButton>(R.id.eyeNew)?.visible()
                view.findViewById<Button>(R.id.btnSave)?.isEnabled = checkValidity()
            }
        })

        view.findViewById<AutoCompleteTextView>(R.id.etRePassword)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                view.findViewById<ImageButton>(R.id.eyeRe)?.visible()
                view.findViewById<Button>(R.id.btnSave)?.isEnabled = checkValidity()
            }

        })

        // Each eye button flips its flag, switches the field between the two input types, and
        // swaps the icon to match.
        view.findViewById<ImageButton>(R.id.eyePas)?.setOnClickListener(object : NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {

                showPas = !showPas

                if (showPas) {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etOldPassword).inputType = 144
                    view.findViewById<ImageButton>(R.id.eyePas)?.setImageResource(R.drawable.ic_eye_close)
                } else {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etOldPassword).inputType = 129

                    view.findViewById<ImageButton>(R.id.eyePas)?.setImageResource(R.drawable.ic_mata)
                }
            }
        })

        view.findViewById<ImageButton>(R.id.eyeNew)?.setOnClickListener(object : NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {
                showNew = !showNew

                if (showNew) {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etNewPassword).inputType = 144
                    view.findViewById<ImageButton>(R.id.eyeNew)?.setImageResource(R.drawable.ic_eye_close)
                } else {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etNewPassword).inputType = 129
                    view.findViewById<ImageButton>(R.id.eyeNew)?.setImageResource(R.drawable.ic_mata)
                }
            }
        })

        view.findViewById<ImageButton>(R.id.eyeRe)?.setOnClickListener(object : NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {
                showRe = !showRe

                if (showRe) {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etRePassword).inputType = 144
                    view.findViewById<ImageButton>(R.id.eyeRe)?.setImageResource(R.drawable.ic_eye_close)
                } else {
                    view.findViewById<AutoCompleteTextView>(
                        R.id.etRePassword).inputType = 129
                    view.findViewById<ImageButton>(R.id.eyeRe)?.setImageResource(R.drawable.ic_mata)
                }
            }
        })

        // The old-password check runs first and shows an alert on mismatch. checkValidity then
        // runs again, so Save does nothing unless all three field rules hold.
        view.findViewById<Button>(R.id.btnSave)?.setOnClickListener {
            if (user?.Password != view.findViewById<AutoCompleteTextView>(R.id.etOldPassword)?.text.toString()) {
                util.Alert(requireContext(), "Password lama salah")
            } else {
                if (checkValidity()) {
                    // From API 28, longVersionCode is truncated to Int. Earlier versions use
                    // versionCode.
                    val version: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val pInfo = requireActivity().packageManager.getPackageInfo(
                            requireActivity().packageName, 0
                        )
                        pInfo.longVersionCode.toInt()
                    } else {
                        requireActivity().packageManager.getPackageInfo(
                            requireActivity().packageName, 0
                        ).versionCode
                    }
                    user?.let {
                        it.Password =
                            view.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.text.toString()

                    }
                    // The revision goes up by one, for example 3 to 4, and SynMode is set to
                    // SYN_UPDATE before the whole user is sent to saveProfile.
                    user!!.RowVersion++
                    user?.let {
                        it.SynMode = SynModeConstant.SYN_UPDATE
                    }

                    settingNutacloudPresenter.saveProfile(user!!, version)
                }
            }
        }

        // Both lists use vertical linear layouts. Label arrays are assigned right after the
        // adapters are attached, followed by a full refresh.
        adapterNutacloud = AdapterNutacloud()
        view.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterNutacloud
        adapterNutacloud.labelsList1 = resources.getStringArray(R.array.nutacloud_labels)
        adapterNutacloud.notifyDataSetChanged()



        adapterAkunAplikasi = AdapterNutacloud()
        view.findViewById<RecyclerView>(R.id.rvAkunAplikasi)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvAkunAplikasi)?.adapter = adapterAkunAplikasi
        adapterAkunAplikasi.labelsList2 = resources.getStringArray(R.array.account_aplication_labels)
        adapterAkunAplikasi.notifyDataSetChanged()
        // Requests outlet info for the current company and outlet. The reply reaches
        // adapterNutacloud through setData.
        settingNutacloudPresenter.getInfoOutlet(
            goposOptions.PerusahaanID, goposOptions.OutletID.toString()
        )

        // Replaces the "$nutacloud" placeholder in the layout text with the cloud_name string.
        view.findViewById<TextView>(R.id.txtLoginSebagai).text =
            view.findViewById<TextView>(R.id.txtLoginSebagai).text.toString().replace("\$nutacloud", getString(R.string.cloud_name))

        // ActivityManager.clearApplicationUserData exists from API 19, so the cloud-logout button
        // is shown only from KITKAT on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.findViewById<TextView>(R.id.btnLogoutNutacloud)?.visible()
        } else {
            view.findViewById<TextView>(R.id.btnLogoutNutacloud)?.gone()
        }

        // ctx is captured here so the dialog's confirm lambda can reach the ActivityManager.
        if(context != null) {
            val ctx: Context = context!!
            view.findViewById<TextView>(R.id.btnLogoutNutacloud)?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Local copy, so the fallback does not overwrite the shared field.
                    var namaPerusahaan = namaPerusahaan
                    if (namaPerusahaan == null) {
                        namaPerusahaan = goposOptions.CompanyName
                    }
                    // Each query finds rows whose SynMode is 1 or 2 in one of four tables.
                    // queryForFirst returns null when a table has none.
                    val preparedQuery1: PreparedQuery<Purchase> =
                        DBAdapter.getInstance(context).daortPurchase.queryBuilder()
                            .where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val preparedQuery2: PreparedQuery<Sale> =
                        DBAdapter.getInstance(context).daortSale.queryBuilder().where()
                            .eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val preparedQuery3: PreparedQuery<CashBankIn> =
                        DBAdapter.getInstance(context).daortCashBankIn.queryBuilder()
                            .where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val preparedQuery4: PreparedQuery<CashBankOut> =
                        DBAdapter.getInstance(context).daortCashBankOut.queryBuilder()
                            .where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()

                    val purchase =
                        DBAdapter.getInstance(context).daortPurchase.queryForFirst(preparedQuery1)
                    val sale = DBAdapter.getInstance(context).daortSale.queryForFirst(preparedQuery2)
                    val cashBankIn = DBAdapter.getInstance(context).daortCashBankIn.queryForFirst(preparedQuery3)
                    val cashBankOut = DBAdapter.getInstance(context).daortCashBankOut.queryForFirst(preparedQuery4)

                    // Without any such row the plain confirmation is shown. Otherwise the warning
                    // about unfinished sync is shown. Both branches clear app data on "Ya" and
                    // only dismiss on "Tidak".
                    if (purchase == null && sale == null && cashBankIn == null && cashBankOut == null) {
                        util.Confirm(
                            context,
                            "",
                            "Anda akan keluar dari akun Perusahaan \"" + namaPerusahaan + "\".\nApakah Anda yakin?",
                            "Ya",
                            "Tidak",
                            { dialog: android.content.DialogInterface, which: Int ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData() // note: it has a return value!
                                }
                                dialog.dismiss()
                            }
                        ) { dialog: android.content.DialogInterface, which: Int -> dialog.dismiss() }
                    } else {
                        util.Confirm(
                            context,
                            "",
                            "Sinkronisasi belum selesai, Anda akan kehilangan data.\nAnda akan keluar dari akun Perusahaan \"" + namaPerusahaan + "\".\nApakah Anda yakin?",
                            "Ya",
                            "Tidak",
                            { dialog: android.content.DialogInterface, which: Int ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData() // note: it has a return value!
                                }
                                dialog.dismiss()
                            }) { dialog: android.content.DialogInterface, which: Int -> dialog.dismiss() }
                    }
                }
            })
        }
    }

    /**
     * The form is valid when old is non-empty, new is non-empty, and new equals the repeat. With
     * new "abc" and repeat "ab", both fields are filled and unequal, so the divider turns red, the
     * hint shows, and it returns false. With new "abc" and an empty repeat, it also returns false,
     * but the divider stays neutral and the hint stays hidden. With both empty, confOK is true but
     * newOK is false.
     */
    private fun checkValidity(): Boolean {
        val oldOK: Boolean =
            view!!.findViewById<AutoCompleteTextView>(R.id.etOldPassword)?.text.toString().isNotEmpty()


        val newOK: Boolean =
            view!!.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.text.toString()
                .isNotEmpty()

        val confOK: Boolean =
            view!!.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.text.toString()
                .equals(view!!.findViewById<AutoCompleteTextView>(R.id.etRePassword)?.text.toString())

        // red only when both fields are filled and do not match
        view!!.findViewById<View>(R.id.divider3)?.setBackgroundColor(
            if (confOK || !(view!!.findViewById<AutoCompleteTextView>(R.id.etRePassword)?.text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.text.toString().length > 0)) Color.parseColor(
                "#ECECEC"
            ) else Color.RED
        )

        view!!.findViewById<TextView>(R.id.tvConfNewPasswordInfo)?.visibility =
            if (confOK || !(view!!.findViewById<AutoCompleteTextView>(R.id.etRePassword)?.text.toString().length > 0 && view!!.findViewById<AutoCompleteTextView>(R.id.etNewPassword)?.text.toString().length > 0)) View.GONE else View.VISIBLE

        return oldOK && confOK && newOK
    }

    /**
     * Returns true while the account page is shown. On the password form it flips back to child 0
     * and returns false, so the caller can tell the two cases apart.
     */
    override fun backPress(): Boolean {

        return if (view!!.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.displayedChild == 0) {
            true
        } else {
            if (view!!.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.displayedChild == 1) {
                view!!.findViewById<ViewFlipper>(R.id.vfAccountNutacloud)?.displayedChild = 0
            }
            false
        }
    }
}
