/*
 * Chooses the first screen at startup from the stored options and the local user table.
 * initProperties sends an unconfigured device to the wizard. Otherwise initCheckUserAdmin makes
 * sure an Admin row exists, downloading user data when there is none. A coroutine that runs on
 * resume then opens either the main screen, with the admin auto-logged-in, or the login screen.
 * adminUser is shared between these steps, so initCheckUserAdmin must assign it before
 * openMainActivity reads it.
 */
package com.brinolia.nuta

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.DownloadUser
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.feature.slide.WizardGuideActivity
import com.brinolia.nuta.network.InterfaceAPI
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.alertDialogNoAction
import javax.inject.Inject

class LauncherActivity : BaseActivity() {
    @Inject
    lateinit var api: InterfaceAPI

    @Inject
    lateinit var ws: InterfaceWS

    @Inject
    lateinit var dbAdapter: DBAdapter

    var options = GoposOptions()

    override fun initLayout() {

    }

    /**
     * This is assigned only in initCheckUserAdmin, so reading it before that check finishes
     * throws.
     */
    lateinit var adminUser: User
    override fun initInjection() {
        activityComponent?.inject(this)
    }

    override fun initProperties() {
        options = options.getOptions(this)

        // An OutletID of 0 or Verified set to false means the device is not set up, so the wizard
        // runs and this screen closes.
        if (options.OutletID == 0 || options.Verified == false) {

            startActivity(Intent(this, WizardGuideActivity::class.java))
            finish()

        } else {
            initCheckUserAdmin {
                // launchWhenResumed holds the block until the activity is resumed, so navigation
                // never starts while the activity is in the background.
                lifecycleScope.launchWhenResumed {
                    val dbAdapt = DBAdapter.getInstance(this@LauncherActivity)
                    val usersCount = dbAdapt.daortUser.queryForAll().count()
                    LoginHelper.getInstance().refresedLoggedUser(this@LauncherActivity)

                    // Auto-login needs all three conditions: the admin password equals the fixed
                    // literal, exactly one user row exists, and a logged-in username is stored.
                    // For example, with two user rows this is false and the login screen opens.
                    if (adminUser.Password == "12345" && usersCount == 1 && options.LoggedinUsername.length > 0) {

                        val extras = intent.extras

                        // A "restart" source extra also ends in openMainActivity, posted to the UI
                        // thread, and the return keeps the call below from running a second time.
                        if (extras != null && extras.getString("source") != null) {
                            if (extras.getString("source").equals("restart")) {
                                runOnUiThread {
                                    openMainActivity()
                                }
                                return@launchWhenResumed
                            }
                        }

                        openMainActivity()

                    } else {
                        startActivity(Intent(this@LauncherActivity, LoginActivity::class.java))
                        finish()
                    }
                }
            }


        }
    }

    fun openMainActivity() {
        LoginHelper.getInstance().setLoggedInUser(adminUser)
        startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
        finish()
    }

    private fun initCheckUserAdmin(onFinishChecks: () -> Unit) {
        val listUserAdmin = getListUserAdmin()

        // With no Admin row, onFinishChecks is never invoked; the download either leaves for the
        // registration screen or shows an error dialog.
        if (listUserAdmin.isNullOrEmpty()) {

            Toast.makeText(this@LauncherActivity, "Sedang Memuat...", Toast.LENGTH_SHORT).show()

            DownloadUser.reDownloadUserData(this@LauncherActivity, dbAdapter, object : DownloadJSON.OnDownloadInteractionListener {
                override fun OnDownloadFailed(ex: java.lang.Exception?) {
                    setError("Harap periksa koneksi internet anda, lalu buka kembali aplikasi nutapos.")
                }


                override fun OnDownloadComplete() {
                    // The first row is taken only if the reloaded list contains a user named
                    // Admin; otherwise adminUser stays unassigned.
                    val adminValid = getListUserAdmin()?.takeIf { list -> list.any { it.Username.equals("Admin") } }
                    if (adminValid != null) {
                        adminUser = adminValid[0];
                    }

                    val intent = Intent(this@LauncherActivity, RegisterCloudActivity::class.java)
                    intent.action = RegisterCloudActivity.INTENT_ACTION_REDOWNLOAD_DATA
                    startActivity(intent)
                    finish()

                }
            })

        } else {
            adminUser = listUserAdmin[0]
            onFinishChecks.invoke()
        }
    }

    /**
     * Builds a fresh DBAdapter and returns the user rows whose Username column equals Admin.
     */
    private fun getListUserAdmin(): List<User>? {
        val dbAdapt = DBAdapter(this)
        return dbAdapt.daortUser.queryForEq("Username", "Admin")
    }

    override fun destroy() {
    }

    override fun setError(message: String) {
        val defaultTitle = resources.getString(R.string.error_confirm)
        alertDialogNoAction(this, defaultTitle, message)
    }

    override fun setMessage(message: String) {

    }

    override fun applyRestriction(user: User?) {

    }
}
