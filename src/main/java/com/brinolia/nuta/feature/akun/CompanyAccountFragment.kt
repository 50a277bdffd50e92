/*
 * Shows the current company account's details and lets the user change the app password, log out,
 * or leave the company account entirely. initProperties fills the labels once from a GoposOptions
 * snapshot and the refreshed logged-in user, then wires every click and text listener. A
 * ViewFlipper switches between the details page and the change-password page; onBackCashier and
 * onBack move back between them. Three TextWatchers and the update button share local flags
 * captured in initProperties. The password check reads currentUser, which only applyRestriction
 * assigns, so applyRestriction must run before the update button is used.
 */
package com.brinolia.nuta.feature.akun

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewFlipper
import android.widget.Toast

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.profile.ProfilePresenter
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

/**
 * Implements InterfaceBackHandling so the host can route back presses into backPress, which takes
 * the same path as the close icon.
 */
class CompanyAccountFragment : BaseFragment(), InterfaceBackHandling {
    private var param1: String? = null
    private var param2: String? = null
   /**
    * Assigned only in applyRestriction; the update handler dereferences it with !!, checks the old
    * password against it and mutates it before saving.
    */
   var currentUser: User? = null
    /**
     * When non-null, replaces GoposOptions.CompanyName in the leave-company dialog text; nothing
     * in this file assigns it.
     */
    var namaPerusahaan: String? = null

    @Inject
    lateinit var profilePresenter: ProfilePresenter
    /**
     * Replaced in initProperties with the refreshed logged-in user; the masked password label is
     * built from that same data.
     */
    var users: User = User()

    /**
     * newInstance stores its arguments under the keys "param1" and "param2", which onCreate reads
     * back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CompanyAccountFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance; both param fields
        // then stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_company_account
    }

    override fun initInjection(activity: BaseActivity) {
        // Fills profilePresenter, which the update button needs when it saves the changed user.
        getActivityComponent()?.let { it: ActivityComponent -> it.inject(this) }
    }

    override fun destroy() {

    }

    @SuppressLint("SetTextI18n")
    override fun initProperties(view: View) {
        // Read once, so the labels below do not change while this view lives, even if the options
        // change.
        var goposOption = GoposOptions().getOptions(context)
        requireView().findViewById<ImageView>(R.id.ic_close).setOnClickListener(){
            onBack()
        }

        // These locals are captured by the three TextWatchers and the update listener, which all
        // read and write the same copies for the life of the view.
        var isOldPassword = false
        var isNewPassword = false
        var isConfNewPassword = false
        var pwBaru = ""
        var konfirmasiPwBaru = ""

        // If any of these properties is a nullable value that is null, Kotlin's toString turns it
        // into the literal text "null".
        var tempPerusahaanID = goposOption.PerusahaanID.toString()
        var tempOutletID = goposOption.OutletName.toString()
        var tempCompanyAddress = goposOption.CompanyAddress.toString()
        var tempCompanyPhone = goposOption.MobilePhone.toString()
        var tempCompanyEmail = goposOption.CompanyEmail.toString()
        var tempUsername = goposOption.LoggedinUsername.toString()
        var tempSadad = ""
        // For example, DeviceNo 3 gives the label "Perangkat ke - 3".
        var tempVersion = "Perangkat ke - "+goposOption.DeviceNo
         // Without a context the mask stays an empty string and the password label is blank.
         context?.let {
             val data = LoginHelper.getInstance().refresedLoggedUser(it)
             users = data

             val password = data.Password
             val countChar = password.length
             // One asterisk per character, so a five-character password becomes "*****"; only the
             // length is shown.
             for (i in 0 until countChar) {
                 val cd = password[i]
                 tempSadad += "*"
             }
         }

        var layoutCompany = requireView().findViewById<View>(R.id.layoutCompany)
        requireView().findViewById<TextView>(R.id.actvUsernameApplication)?.setText(tempUsername)
        requireView().findViewById<TextView>(R.id.actvPasswordApplication).setText(tempSadad)
        requireView().findViewById<TextView>(R.id.actvNamaPerusahaan)?.setText(tempPerusahaanID)
        requireView().findViewById<TextView>(R.id.actvNamaOutlet)?.setText(tempOutletID)
        requireView().findViewById<TextView>(R.id.actvAddress)?.setText(tempCompanyAddress)
        requireView().findViewById<TextView>(R.id.actvNoTelepon)?.setText(tempCompanyPhone)
        requireView().findViewById<TextView>(R.id.actvEmailCompany)?.setText(tempCompanyEmail)
        requireView().findViewById<TextView>(R.id.tvDeviceNo).setText(tempVersion)

        // All three click listeners are attached only when a context exists at this point.
        context?.let { ctx ->
            requireView().findViewById<TextView>(R.id.tvSignOut).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val x = namaPerusahaan?:goposOption.CompanyName

                    // Each query matches rows in its table whose SynMode is 1 or 2; the four
                    // tables are checked the same way.
                    val mPurchase = DBAdapter.getInstance(layoutCompany.context).getDaortPurchase().queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val mSale = DBAdapter.getInstance(layoutCompany.context).getDaortSale().queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val mCashBankIn = DBAdapter.getInstance(layoutCompany.context).getDaortCashBankIn().queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
                    val mCashBankOut = DBAdapter.getInstance(layoutCompany.context).getDaortCashBankOut().queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()


                    // queryForFirst returns the first matching row or null; only whether a row
                    // exists matters below.
                    val tempPur = DBAdapter.getInstance(layoutCompany.context).getDaortPurchase().queryForFirst(mPurchase)
                    val tempS = DBAdapter.getInstance(layoutCompany.context).getDaortSale().queryForFirst(mSale)
                    val tempCashBankIn = DBAdapter.getInstance(layoutCompany.context).getDaortCashBankIn().queryForFirst(mCashBankIn)
                    val tempCashBankOut = DBAdapter.getInstance(layoutCompany.context).getDaortCashBankOut().queryForFirst(mCashBankOut)

                    // If no table has a matching row, a plain leave confirmation is shown;
                    // otherwise the message also warns that sync is unfinished and data will be
                    // lost. In both cases "Ya" calls clearApplicationUserData on KitKat and newer,
                    // which erases this app's own data, and "Tidak" only dismisses.
                    if (tempPur == null && tempS == null && tempCashBankIn == null && tempCashBankOut == null) {
                        util.Confirm(layoutCompany.context,
                            "",
                            "Anda akan keluar dari akun Perusahaan \"$x\".\nApakah Anda yakin?",
                            "Ya",
                            "Tidak",
                            { dialogInterface: DialogInterface, i: Int ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                                }
                                dialogInterface.dismiss()
                            }
                    ) { dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() }
                    } else {
                        /// Check transaksi baru atau update
                        util.Confirm(layoutCompany. context, "", "Sinkronisasi belum selesai, Anda akan kehilangan data.\nAnda akan keluar dari akun Perusahaan \"$x\".\nApakah Anda yakin?", "Ya", "Tidak",
                            { dialogInterface: DialogInterface, i: Int ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                                }
                                dialogInterface.dismiss()
                            }) { dialogInterface: DialogInterface, i: Int -> dialogInterface.dismiss() }

                    }
                }
            })

            requireView().findViewById<TextView>(R.id.tvLogOut).setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {

                    // On confirm, logs out through LoginHelper, opens LoginActivity and finishes
                    // the current activity.
                    ctx.buildAlertDialog(
                        "Konfirmasi",
                        "Apakah anda yakin untuk Logout?", positiveAction = {
                            LoginHelper.getInstance().Logout(activity)
                            val intent = Intent(activity, LoginActivity::class.java)
                            startActivity(intent)
                            activity?.finish()
                        }
                    ).show()
                }
            })
            // Opens the change-password page and shows the update button, which onBackCashier
            // hides again.
            requireView().findViewById<RelativeLayout>(R.id.btnChangePassword).setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
                    // ViewFlipper uses the animations in place when a flip happens, so these are
                    // set after showNext and take effect on the following flip.
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(requireContext(), R.anim.slide_in_from_right)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setOutAnimation(requireContext(), R.anim.slide_out_to_left)
                    // Scrolls the container to the top so the new page starts at its first field.
                    requireView().findViewById<ScrollView>(R.id.svContainer).smoothScrollTo(0, 0)
                    requireView().findViewById<TextView>(R.id.tvTitleToolbar).setText("Ubah Password")

                    var btnUpdate = requireView().findViewById<Button>(R.id.btnUpdate)
                    btnUpdate.visible()
                }
            })
        }
        //layout ubah password
        requireView().findViewById<View>(R.id.layoutChangePassword).findViewById<EditText>(R.id.etOldPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isOldPassword = s!!.isNotEmpty()
                // The button is enabled only when all three flags are true, and its text color
                // follows: green when enabled, dark gray otherwise.
                requireView().findViewById<Button>(R.id.btnUpdate).isEnabled = isOldPassword && isNewPassword && isConfNewPassword
                if (requireView().findViewById<Button>(R.id.btnUpdate).isEnabled) {
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.nuta_green))
                } else
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.gray_dark))
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Rechecks the match against the last confirmation text, so editing this field after the
        // confirmation still updates the result. For example, with confirmation "abc", typing "ab"
        // shows the mismatch alert, and typing "abc" hides it.
        requireView().findViewById<View>(R.id.layoutChangePassword).findViewById<EditText>(R.id.etNewPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isNewPassword = s!!.isNotEmpty()
                pwBaru = s.toString()
                isConfNewPassword = s.toString() == konfirmasiPwBaru
                requireView().findViewById<TextView>(R.id.tvAlertConfPass).visibleIf(!isConfNewPassword)
                requireView().findViewById<Button>(R.id.btnUpdate).isEnabled = isOldPassword && isNewPassword && isConfNewPassword
                if (requireView().findViewById<Button>(R.id.btnUpdate).isEnabled) {
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.nuta_green))
                } else
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.gray_dark))
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Does not touch isNewPassword, so when both fields are empty they match, but the button
        // stays disabled.
        requireView().findViewById<View>(R.id.layoutChangePassword).findViewById<EditText>(R.id.etConfNewPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                isConfNewPassword = s.toString() == pwBaru
                konfirmasiPwBaru = s.toString()
                requireView().findViewById<TextView>(R.id.tvAlertConfPass).visibleIf(!isConfNewPassword)
                requireView().findViewById<Button>(R.id.btnUpdate).isEnabled = isOldPassword && isNewPassword && isConfNewPassword
                if (requireView().findViewById<Button>(R.id.btnUpdate).isEnabled) {
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.nuta_green))
                } else
                    requireView().findViewById<Button>(R.id.btnUpdate).setTextColor(resources.getColor(R.color.gray_dark))
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // On a wrong old password, shows an alert and leaves the fields and the user unchanged.
        requireView().findViewById<Button>(R.id.btnUpdate).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {

                var currentLayout = requireView().findViewById<View>(R.id.layoutChangePassword)
                var oldPassword = currentLayout.findViewById<EditText>(R.id.etOldPassword).text.toString()
                var newPassword = currentLayout.findViewById<EditText>(R.id.etNewPassword).text.toString()


                // From API 28 the long version code is read and toInt keeps its low 32 bits; older
                // versions use the int versionCode.
                var buildVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).longVersionCode.toInt()
                else
                    requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode

                // Compares against the in-memory currentUser, not the users field refreshed in
                // initProperties.
                if(oldPassword != currentUser!!.Password){
                    util.Alert(requireContext(), "Password lama salah")
                }else{
                    // The new password, the incremented RowVersion and the SYN_UPDATE mode are the
                    // changes saveProfile receives.
                    currentUser!!.Password = newPassword
                    currentUser!!.RowVersion++
                    currentUser!!.SynMode = SynModeConstant.SYN_UPDATE

                    // Clearing the fields fires the watchers. After these three calls the
                    // confirmation watcher leaves isConfNewPassword true, because both texts are
                    // empty; the resets below set it back to false.
                    currentLayout.findViewById<EditText>(R.id.etOldPassword).setText("")
                    currentLayout.findViewById<EditText>(R.id.etNewPassword).setText("")
                    currentLayout.findViewById<EditText>(R.id.etConfNewPassword).setText("")

                    // Rebuilds the mask from the new password's length, in the same way as
                    // initProperties.
                    var password = ""
                    val countChar = newPassword.length
                    for (i in 0 until countChar) {
                        newPassword[i]
                        password += "*"
                    }  //change password string to * format
                    requireView().findViewById<TextView>(R.id.actvPasswordApplication).setText(password)

                    isOldPassword = false
                    isNewPassword = false
                    isConfNewPassword = false

                    Toast.makeText(requireContext(), "Password berhasil diubah", Toast.LENGTH_SHORT).show()

                    //close keyboard
                    val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Uses the window token of the view passed into initProperties to hide the
                    // soft keyboard.
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                    // The user is saved before the page flips back; the flip happens even though
                    // the save's result is not checked here.
                    profilePresenter.saveProfile(currentUser!!, buildVersionCode)
                    onBackCashier()
                }
            }
        })
    }

    /**
     * Returns to the details page, restores the "Akun" title and hides the update button; it is
     * called after a successful update and from onBack.
     */
    fun onBackCashier(){
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setInAnimation(requireContext(), R.anim.slide_in_from_left)
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setOutAnimation(requireContext(), R.anim.slide_out_to_right)
        requireView().findViewById<TextView>(R.id.tvTitleToolbar).setText("Akun")
        requireView().findViewById<Button>(R.id.btnUpdate).gone()
    }

    /**
     * On the change-password page (child 1) this only flips back. Otherwise it asks MainActivity
     * to select bottom-navigation index 3 and show the bar. If the host is not a MainActivity,
     * nothing happens.
     */
    private fun onBack() {
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1)
            onBackCashier()
        else{
            (activity as? MainActivity)?.apply {
                switchBottomNavigation(3)
                showBottomNavigation(true)
            }
        }
    }

    /**
     * Runs the same path as the close icon and always returns false.
     */
    override fun backPress(): Boolean {
        onBack()
        return false
    }

    /**
     * Runs the base handling first, then keeps the given user; this is the only place currentUser
     * is set.
     */
    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)
        currentUser = user
    }
}
