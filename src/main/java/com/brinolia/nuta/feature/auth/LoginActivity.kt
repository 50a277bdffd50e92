/*
 * Runs the login screen and sends the user on to the main screen or the attendance screen. It
 * attaches itself to LoginPresenter, whose loadUser may skip this screen through directLogon or
 * prefill the Admin fields through setUser. It then wires the login button, the tablet-only
 * password toggles and forgot-password link, and the attendance button. goposOptions is passed to
 * the presenter both to read a remembered username and to store one after a successful login.
 * Presenter errors and messages reach the user as alerts.
 */
package com.brinolia.nuta.feature.auth

import android.content.Intent
import android.graphics.Rect
import android.text.InputType
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.brinolia.nuta.R
import com.brinolia.nuta.R.id.*
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.LupaPasswordDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import javax.inject.Inject

class LoginActivity : BaseActivity(), LoginInterface {
    /**
     * Shared by both password toggle listeners, so tapping either control flips the same state;
     * false means the password is masked.
     */
    internal var currentPasswordVisible = false

    @Inject
    lateinit var loginPresenter: LoginPresenter

    /**
     * setError and setMessage show the same alert; loadUser uses setError for any exception raised
     * while restoring a remembered login.
     */
    override fun setError(message: String) {
        util.Alert(this, message)
    }

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    /**
     * Releases the presenter's hold on this view so later presenter calls no longer reach this
     * activity.
     */
    override fun destroy() {
        loginPresenter.detachView()
    }

    override fun initInjection() {
        activityComponent?.inject(this)

        // loadUser reports back through the attached view, so attachView must run before
        // initProperties calls it.
        loginPresenter.attachView(this)
    }

    override fun initLayout() {
        setContentView(R.layout.login_activity)
    }

    override fun initProperties() {
        loginPresenter.loadUser(goposOptions)
        // Runs on every layout pass, including when the soft keyboard opens or closes.
        findViewById<RelativeLayout>(rlRoot).viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            findViewById<RelativeLayout>(rlRoot).getWindowVisibleDisplayFrame(r)
            // Compares the root height with the visible window frame, e.g. 1200 px root and a 600
            // px frame gives 600 > 100, which counts as a keyboard on a tablet.
            if (findViewById<RelativeLayout>(rlRoot).rootView.height - (r.bottom - r.top) > 100 && isTablet() ) { // if more than 100 pixels, its probably a keyboard...
                findViewById<ImageView>(ivbg).gone()
            } else {
                findViewById<ImageView>(ivbg).post {
                    findViewById<ImageView>(ivbg).gone()
                }
            }
        }
        if (isTablet()){
            // Example: a tablet with smallestScreenWidthDp 600 gives 600 < 720, so the scroll view
            // acts as a scroll container; at 720 or wider it does not.
            findViewById<ScrollView>(R.id.scrollView)?.isScrollContainer = resources.configuration.smallestScreenWidthDp < 720
        }

        // The error text stays hidden until a login attempt fails.
        findViewById<TextView>(txtError).visibility = View.GONE
        findViewById<Button>(btnLogin).setOnClickListener(object : NutaOnClickListener() {
            public override fun onSingleClick(v: View) {
                super.onClick(v)
                // The username is lowercased and trimmed only for this existence check, so " Admin
                // " is looked up as "admin"; loginUser below gets the raw text.
                if(User().isUserAlreadyExist(this@LoginActivity, findViewById<AutoCompleteTextView>(txtUser).text.toString().lowercase().trim()) == ""){
                    findViewById<TextView>(txtError).text = getString(R.string.username_password_error,"Nama User")
                    findViewById<TextView>(txtError).visible()
                }else{
                    // On success loginUser also saves the username into goposOptions, which lets a
                    // later loadUser log in without this screen.
                    if (loginPresenter.loginUser(findViewById<AutoCompleteTextView>(txtUser).text.toString(),
                            findViewById<AutoCompleteTextView>(txtPassword).text.toString(),
                            goposOptions)
                    ) {
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // Finishing removes the login screen from the back stack.
                        finish()
                    } else {
                        // Reaching here means the username exists, so the failure is reported
                        // against the password.
                        findViewById<TextView>(txtError).text = getString(R.string.username_password_error, "Password")
                        findViewById<TextView>(txtError).visible()
                    }
                }
            }
        })

        // These views are looked up with ?. so a layout that lacks them leaves the calls as
        // no-ops.
        if (isTablet()){
            findViewById<LinearLayout>(llShowPassword)?.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View) {
                    super.onClick(v)
                    if (!currentPasswordVisible) {
                        // Replacing the input type without the password variation shows the text
                        // in plain form, and the cursor is put back at the end of the text.
                        findViewById<AutoCompleteTextView>(txtPassword).inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        findViewById<AutoCompleteTextView>(txtPassword).setSelection(findViewById<AutoCompleteTextView>(txtPassword).text.length)
                        findViewById<ImageButton>(imgShowPassword)?.setImageResource(R.drawable.ic_eye_close)
                        currentPasswordVisible = true
                    } else {
                        // Restores masked password input.
                        findViewById<AutoCompleteTextView>(txtPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        findViewById<AutoCompleteTextView>(txtPassword).setSelection(findViewById<AutoCompleteTextView>(txtPassword).text.length)
                        findViewById<ImageButton>(imgShowPassword)?.setImageResource(R.drawable.ic_mata)
                        currentPasswordVisible = false
                    }

                }

            })

            // Same toggle as llShowPassword, so the row and the icon behave identically.
            findViewById<ImageButton>(imgShowPassword)?.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View) {
                    super.onClick(v)
                    if (!currentPasswordVisible) {
                        findViewById<AutoCompleteTextView>(txtPassword).inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        findViewById<AutoCompleteTextView>(txtPassword).setSelection(findViewById<AutoCompleteTextView>(txtPassword).text.length)
                        findViewById<ImageButton>(imgShowPassword)?.setImageResource(R.drawable.ic_eye_close)
                        currentPasswordVisible = true
                    } else {
                        findViewById<AutoCompleteTextView>(txtPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        findViewById<AutoCompleteTextView>(txtPassword).setSelection(findViewById<AutoCompleteTextView>(txtPassword).text.length)
                        findViewById<ImageButton>(imgShowPassword)?.setImageResource(R.drawable.ic_mata)
                        currentPasswordVisible = false
                    }
                }

            })

            findViewById<TextView>(txtLupaPassword)?.apply {
                setOnClickListener(object : NutaOnClickListener(){
                    override fun onSingleClick(v: View) {
                        super.onClick(v)
                        // "sss" is the fragment tag used by the fragment manager.
                        LupaPasswordDialog().show(supportFragmentManager,"sss")
                    }

                })
            }

            // Shown when a non-Admin user exists or Admin no longer has the default password; with
            // only Admin still on the default, the link is hidden.
            findViewById<TextView>(txtLupaPassword)?.visibleIf(loginPresenter.isExistUserNonAdmin() || !loginPresenter.isUserAdminIsDefault())
        }

        // The default-credential hints are shown only while Admin still has the default password.
        findViewById<TextView>(standarUser).visibleIf(loginPresenter.isUserAdminIsDefault())
        findViewById<TextView>(standarPassword).visibleIf(loginPresenter.isUserAdminIsDefault())

        // Absensi equal to 0 hides both the fingerprint icon and the attendance button.
        findViewById<ImageView>(ivFinger).visibleIf(goposOptions.Absensi != 0)

        findViewById<Button>(R.id.btnAttendance).apply {
            visibleIf(goposOptions.Absensi != 0)
            // Forwards the typed credentials to PresenceActivity; the username extra is added only
            // when non-empty, while the password extra is always added, even if empty.
            setOnClickListener {
                val intent = Intent(this@LoginActivity, PresenceActivity::class.java)
                val username = this@LoginActivity.findViewById<AutoCompleteTextView>(txtUser).text.toString()
                if (username.isNotEmpty()) {
                    intent.putExtra("username", username)
                }
                intent.putExtra("password", this@LoginActivity.findViewById<AutoCompleteTextView>(txtPassword).text.toString())
                startActivity(intent)
            }
        }
    }

    override fun setUser(admin: User) {
        // Prefills the fields only while Admin still has the same default password that
        // isUserAdminIsDefault checks.
        if (admin.Password == "12345") {
            findViewById<AutoCompleteTextView>(txtUser).setText("Admin")
            findViewById<AutoCompleteTextView>(txtPassword).setText("12345")
        }
    }

    /**
     * Called by loadUser when the remembered username logs in successfully.
     */
    override fun directLogon() {
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        finish()
    }

    override fun applyRestriction(user: User?) {
    }

}
