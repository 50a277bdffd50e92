/*
 * Drives the cloud onboarding screen, with three paths. A new account is registered over two form
 * pages and then confirmed with a verification code. An existing company is signed into in three
 * steps: company name, then username and password, then outlet. A saved outlet can also be
 * re-downloaded. Most network work goes through registerCloudPresenter, whose results come back
 * through the RegisterCloudInterface overrides. Those overrides read viewFlipper.displayedChild (1
 * register, 2 verification, 3 sign-in) to decide which screen to update. Progress is tracked in
 * stateRegister and stateLogin. The sign-in fields are filled step by step and finally copied into
 * NutaEnvironment and goposOptions. The flags IsBtnRegistrasiClicked and LoginSedangDiklik block
 * repeated submissions until an error or download callback clears them.
 */
package com.brinolia.nuta.feature.register

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Outlet
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dataclass.VerifDialogCheck
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.download.DownloadSize
import com.brinolia.nuta.download.NutaEnvironment
import com.brinolia.nuta.extension.Firebase
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.outlet.ChooseOutletDialog
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.model.IUserStateTracker
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PermissionUtils
import com.brinolia.nuta.utils.RestClient
import com.brinolia.nuta.utils.util
import `in`.aabhasjindal.otptextview.OTPListener
import `in`.aabhasjindal.otptextview.OtpTextView
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_register_cloud.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the presenter's view, as the listener passed to DownloadSize
 * (OnDownloadComplete/OnDownloadFailed), and as an IUserStateTracker whose only override here is
 * empty.
 */
class RegisterCloudActivity : BaseActivity(), RegisterCloudInterface, DownloadJSON.OnDownloadInteractionListener, IUserStateTracker {
    /**
     * Filled by initInjection. Every click handler and callback below calls into it, so injection
     * must run before initProperties wires any listener.
     */
    @Inject
    lateinit var registerCloudPresenter: RegisterCloudPresenter

    @Inject
    lateinit var dbAdapter: DBAdapter

    /**
     * The injected instance is used for getNomorCS(1) during setup and on the phone's verification
     * link. setSuccessCancelRegister instead goes through
     * BluetoothStatusChecker.getInstance(this).
     */
    @Inject
    lateinit var bluetoothStatusChecker: BluetoothStatusChecker
    /**
     * Sign-in step: 0 means company name, 1 means username and password, 2 means outlet choice.
     * Login, stateLoginChanged, btnBack2 and onBackPressed all branch on it. Only
     * setSuccessCheckCompany, setSuccessAuthLogin and redownloadData move it forward.
     */
    private var stateLogin = 0
    /**
     * Registration page: 0 is the first form page (firstRegister), 1 is the second page
     * (secondRegister), and 2 is set by WillLogin while the sign-in flow is on screen.
     * onBackPressed uses it to decide where Back goes.
     */
    private var stateRegister = 0
    /**
     * Filled by setSuccessAuthLogin or redownloadData. It is sent to confirmRegister and
     * setActiveOutlet and copied into NutaEnvironment.UsercloudEmail and
     * goposOptions.CompanyEmail.
     */
    internal var emailSignIn = ""
    /**
     * Company name as typed in sign-in step 0. It is copied into NutaEnvironment.PerusahaanName
     * after activation, and into goposOptions.CompanyName when an outlet is created.
     */
    internal var perusahaanSignIn = ""
    /**
     * Username typed in sign-in step 1. It is sent with getListOutlet and with the outlet creation
     * request in OutletSaved.
     */
    internal var userSignIn = ""
    internal var passwordSignIn = ""
    /**
     * Company id returned by setSuccessCheckCompany. It is needed by authLogin, getListOutlet and
     * outlet creation, so those only make sense after step 0 has succeeded.
     */
    internal var perusahaanIDSignIn = ""
    internal var outletNameSignIn = ""
    internal var alamatOutletSignIn = ""
    /**
     * 0 means no outlet has been picked. CekOutletBedaDevice refuses to activate while it is 0.
     * OutletSelected, redownloadData or a successful OutletSaved set it.
     */
    internal var outletIDSignIn = 0
    /**
     * A single dialog instance, reused for every outlet lookup. setListOutlets replaces its list
     * and sets this activity as caller before showing it.
     */
    internal var chooseItemDialog = ChooseOutletDialog()
    internal var currentPasswordVisible = false
    internal var currentRePasswordVisible = false
    /**
     * True only on tablets whose smaller side is under 720 dp. Those tablets hide the background
     * image from the start.
     */
    private var layarkecil = false
    /**
     * Set when btnRegister submits, and closed through dismiss(). It stays null until the first
     * valid registration attempt, hence the safe call in dismiss.
     */
    internal var loadingSync: ProgressDialog? = null
    /**
     * Shared by every viewFlipper transition in this class. It is attached to the incoming
     * animation after each change of displayed child.
     */
    lateinit var animationListener: Animation.AnimationListener
    /**
     * Set true by OutletSaved and false by OutletSelected. It records whether the current outlet
     * was created here or chosen from the list.
     */
    internal var isCreateOutlet = false
    /**
     * Raw JSON from setListJenisBisnis. While it is empty, tapping jenisbisnis requests the list
     * again instead of opening JenisBisnisActivity.
     */
    private var listJenisBisnisStringJson = ""
    /**
     * The code 11 is both sent with startActivityForResult and matched in onActivityResult, so the
     * two must stay equal.
     */
    private val requestCode = 11
    /**
     * Guards outlet activation. Login step 2 sets it before CekOutletBedaDevice. It is cleared by
     * CekOutletBedaDevice's empty-outlet alert, OnDownloadComplete, OnDownloadFailed on the
     * sign-in screen, and setError on the sign-in screen. While it is set, the outlet pickers
     * ignore taps.
     */
    internal var LoginSedangDiklik = false
    lateinit var permissionUtils: PermissionUtils
    /**
     * Install referrer parameters as a JSON object. utm_medium becomes the referral value for
     * saveRegister when the referral field is blank. The whole object is logged with the
     * completed-registration event.
     */
    var refererData: JSONObject = JSONObject()

    /**
     * Set on the first btnRegister tap so a second tap is ignored. It is cleared when validation
     * fails, by btnBack, and by setError on children 1 and 3 and any other child except 2.
     */
    private var IsBtnRegistrasiClicked = false

    /**
     * Injection is skipped when no component is available, but attachView still runs right after.
     * The presenter is lateinit, so in that case the call fails.
     */
    override fun initInjection() {
        val activityComponent: ActivityComponent? = activityComponent
        if (activityComponent != null)
            activityComponent.inject(this)
        // Attaching the view lets the presenter call the RegisterCloudInterface methods of this
        // instance. destroy() detaches it again.
        registerCloudPresenter.attachView(this)
    }

    override fun initLayout() {
        setContentView(R.layout.activity_register_cloud)
    }

    /**
     * Wires every screen and listener in one pass. The redownload intent is the only path that
     * returns early.
     */
    @SuppressLint("HardwareIds")
    override fun initProperties() {
        AppEventsLogger.activateApp(application)
        // A redownload start fills the sign-in state from saved goposOptions and goes straight to
        // outlet activation. None of the listeners below are attached in this case.
        if (intent.action == INTENT_ACTION_REDOWNLOAD_DATA) {
            tvSyncLabel.setText("Mendownload ulang Data..")
            redownloadData()
            return
        }

        animationListener = RegisterCloudAnimationListener()
        svRegistrasi.setVerticalScrollBarEnabled(false)
        svVerifikasi.setVerticalScrollBarEnabled(false)
        svSignIn.setVerticalScrollBarEnabled(false)
        // Replaces the literal placeholder $nutacloud in the existing text with the cloud_name
        // string resource.
        txtDaftarkan.setText(
            txtDaftarkan.getText().toString().replace(
                "\$nutacloud",
                getString(R.string.cloud_name)
            )
        )

        /* Background image depends on screen ratio and size */
        val metrics = DisplayMetrics()
        // Computes the screen in dp to pick a background. Example: 1080x1920 px at density 3.0
        // gives 360x640 dp. The ratio is 360/640 = 0.5625, below 0.62, so nutabg2 is used. A
        // 800x1280 dp tablet gives 0.625 and keeps the layout's image.
        windowManager.defaultDisplay.getMetrics(metrics)
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        val scaleFactor = metrics.density
        val widthDp = widthPixels / scaleFactor
        val heightDp = heightPixels / scaleFactor
        val smallestWidth = Math.min(widthDp, heightDp)
        val ratio = smallestWidth / Math.max(widthDp, heightDp)
        if (ratio >= 0.62) {
        } else
            imageView15.setImageResource(R.drawable.nutabg2)


        // Uses smallestWidth in dp from above. A 600x960 dp tablet gives 600 < 720, so layarkecil
        // becomes true and the image is hidden.
        if (smallestWidth < 720 && isTablet) {
            layarkecil = true
            imageView15.visibility = View.GONE
        } else {
            layarkecil = false
        }

        // Runs on every layout pass of the view tree. It estimates the keyboard height as root
        // height minus visible frame height. Example: root 1280 px and visible frame 0..700 give
        // 580, which is above 100, so on a tablet the keyboard counts as open.
        viewFlipper.getViewTreeObserver().addOnGlobalLayoutListener {
            val r = Rect()
            viewFlipper.getWindowVisibleDisplayFrame(r)

            val screenHeight = viewFlipper.getRootView().getHeight()
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            val keypadHeight = screenHeight - (r.bottom - r.top)
            if (keypadHeight > 100 && isTablet) {
                // keyboard is opened
                imageView15.visibility = View.GONE
            } else {

                if (isTablet) {
                    imageView15.post {
                        if (layarkecil) {
                            if (viewFlipper.displayedChild == 1) {
                                imageView15.visibility = View.GONE
                            } else {
                                imageView15.visibility = View.GONE
                            }
                        } else {
                            imageView15.visibility = View.GONE
                        }
                    }
                } else {
                    imageView15.visibility = View.GONE
                }
            }
        }


        // A saved OutletID together with a registration username means registration already passed
        // the first step. The screen then resumes on the verification page (child 2) instead of
        // the form (child 1). Both paths prefill name, email and phone from goposOptions.
        if (goposOptions.OutletID != 0 && goposOptions.UsernameRegistrasi.isNotEmpty()) {
            viewFlipper.displayedChild = 2
            txtVerifikasi.text = resources.getString(R.string.verification_message2)
            bluetoothStatusChecker.getNomorCS(1)
            actvUser!!.setText(goposOptions.CompanyName)
            actvEmail!!.setText(goposOptions.CompanyEmail)
            actvHandphone!!.setText(goposOptions.MobilePhone)
        } else {
            viewFlipper.displayedChild = 1
            actvUser!!.setText(goposOptions.UserName)
            actvEmail!!.setText(goposOptions.CompanyEmail)
            actvHandphone!!.setText(goposOptions.MobilePhone)
        }



        // Opens the business type picker only after the list has arrived. Otherwise it asks the
        // presenter again, and the result lands in setListJenisBisnis.
        jenisbisnis.setOnClickListener { v ->
            if (listJenisBisnisStringJson != "") {
                val intent = Intent(this, JenisBisnisActivity::class.java)
                intent.putExtra("ListJenisBisnis", listJenisBisnisStringJson)
                startActivityForResult(intent, requestCode)
            } else {
                registerCloudPresenter.getListJenisBisnis()
            }
        }

        //start referal
        val referrerClient = InstallReferrerClient.newBuilder(applicationContext).build()
        referrerClient.startConnection(RegisterCloudReferrerListener(referrerClient, this))

        // The phone and tablet branches wire the same two listeners. On the phone, the
        // verification link also calls getNomorCS(1) before showing the dialog.
        if (!isTablet) {
            firstRegister()
            // firstRegister just set stateRegister to 0, so this check selects the first branch
            // here.
            if (stateRegister == 0) {
                firstRegister()
                // Validates the first form page: name, email and phone. Every field is checked, so
                // all errors appear at once. Only when all pass does it log, save and move to page
                // two.
                btnSelanjutnya.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View) {
                        var flagClick = true;
                        if (textToString(actvFullName).length == 0) {
                            flagClick = false;
                            textInputLayFullName.setErrorEnabled(true);
                            textInputLayFullName.setError("Nama anda tidak boleh kosong");
                        } else {
                            textInputLayFullName.setErrorEnabled(false);
                        }
                        if (textToString(actvEmail).length == 0) {
                            flagClick = false;
                            textInputLayEmail.setErrorEnabled(true);
                            textInputLayEmail.setError("Email anda tidak boleh kosong");
                        } else {
                            if (util.isValidMailFormat(textToString(actvEmail))) {
                                textInputLayEmail.setErrorEnabled(false);
                            } else {
                                textInputLayEmail.setErrorEnabled(true);
                                textInputLayEmail.setError("Email anda salah");
                                flagClick = false;
                            }
                        }
                        if (textToString(actvHandphone).length == 0) {
                            textInputLayHandphone.setErrorEnabled(true);
                            flagClick = false;
                            textInputLayHandphone.setError("Nomor HP anda tidak boleh kosong");
                        } else {
                            // Counts characters, not digits. "08123456" (8) is rejected and
                            // "081234567" (9) is accepted.
                            if (textToString(actvHandphone).length >= 9) {
                                textInputLayHandphone.setErrorEnabled(false);
                            } else {
                                textInputLayHandphone.setErrorEnabled(true);
                                flagClick = false;
                                textInputLayHandphone.setError("Nomer HP anda minimal 9 digit");
                            }
                        }

                        if (flagClick) {
                            // The event name gets the referral code appended. Example: code "ABC"
                            // gives "user_registration_ABC". The code is also stored in shared
                            // preferences.
                            var eventName = "user_registration";
                            if (actvReferalCode.text.toString().length > 0) {
                                eventName += "_" + actvReferalCode.text;
                                MySharedPreference(this@RegisterCloudActivity).setReferalCode(
                                    actvReferalCode.text.toString()
                                )
                            }
                            pushEvent(this@RegisterCloudActivity, eventName, Firebase.bundle.apply {
                                putString("FullName", actvFullName.text.toString())
                                putString("Email", actvEmail.text.toString())
                                putString("HandphoneNumber", actvHandphone.text.toString())
                            })
                            // The fourth argument is the referral: the typed code when it is not
                            // blank, otherwise utm_medium from refererData. optString yields ""
                            // when that key is absent.
                            registerCloudPresenter.saveRegister(
                                actvFullName.text.toString(),
                                actvEmail.text.toString(),
                                actvHandphone.text.toString(),
                                if (actvReferalCode.text.toString().trim().length == 0) refererData.optString(
                                    "utm_medium"
                                ) else actvReferalCode.text.toString()
                            )
                            // Switches to the second page right after calling saveRegister,
                            // without waiting for its result. Any later failure reaches setError.
                            stateRegister = 1;
                            secondRegister();
                        }
                    }
                })
            } else if (stateRegister == 1) {
                onBackPressed();
            }
            // Shows the verification help dialog. isTablet picks the tablet or phone layout of the
            // dialog, and both receive the same five strings.
            txtCekVerifikasi.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    bluetoothStatusChecker.getNomorCS(1);
                    if (isTablet) {
                        var showDialog = CodeVerifDialog(
                            VerifDialogCheck(
                                getString(R.string.verification_title),
                                getString(R.string.verification_message3),
                                getString(R.string.verification_message_cek_inbox),
                                getString(R.string.verification_message_support),
                                getString(R.string.verification_message_no_wa)
                            )
                        );
                        showDialog.show(supportFragmentManager, "CodeVerifDialog");
                    } else {
                        var showDialog = CodeVerifDialogPhone(
                            VerifDialogCheck(
                                getString(R.string.verification_title),
                                getString(R.string.verification_message3),
                                getString(R.string.verification_message_cek_inbox),
                                getString(R.string.verification_message_support),
                                getString(R.string.verification_message_no_wa)
                            )
                        );
                        showDialog.show(supportFragmentManager, "CodeVerifDialog");
                    }
                }
            });
        } else {
            firstRegister()
            // Same page-one validation as the phone branch. Phone numbers shorter than 9
            // characters are rejected here as well.
            if (stateRegister == 0) {
                firstRegister()
                btnSelanjutnya.setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View) {
                        var flagClick = true;
                        if (textToString(actvFullName).length == 0) {
                            flagClick = false;
                            textInputLayFullName.setErrorEnabled(true);
                            textInputLayFullName.setError("Nama anda tidak boleh kosong");
                        } else {
                            textInputLayFullName.setErrorEnabled(false);
                        }
                        if (textToString(actvEmail).length == 0) {
                            flagClick = false;
                            textInputLayEmail.setErrorEnabled(true);
                            textInputLayEmail.setError("Email anda tidak boleh kosong");
                        } else {
                            if (util.isValidMailFormat(textToString(actvEmail))) {
                                textInputLayEmail.setErrorEnabled(false);
                            } else {
                                textInputLayEmail.setErrorEnabled(true);
                                textInputLayEmail.setError("Email anda salah");
                                flagClick = false;
                            }
                        }
                        if (textToString(actvHandphone).length == 0) {
                            textInputLayHandphone.setErrorEnabled(true);
                            flagClick = false;
                            textInputLayHandphone.setError("Nomor HP anda tidak boleh kosong");
                        } else {
                            if (textToString(actvHandphone).length >= 9) {
                                textInputLayHandphone.setErrorEnabled(false);
                            } else {
                                textInputLayHandphone.setErrorEnabled(true);
                                flagClick = false;
                                textInputLayHandphone.setError("Nomer HP anda minimum harus 10 digit");
                            }
                        }

                        if (flagClick) {
                            var eventName = "user_registration";
                            if (actvReferalCode.text.toString().length > 0) {
                                eventName += "_" + actvReferalCode.text;
                                MySharedPreference(this@RegisterCloudActivity).setReferalCode(
                                    actvReferalCode.text.toString()
                                )
                            }
                            pushEvent(this@RegisterCloudActivity, eventName, Firebase.bundle.apply {
                                putString("FullName", actvFullName.text.toString())
                                putString("Email", actvEmail.text.toString())
                                putString("HandphoneNumber", actvHandphone.text.toString())
                            })
                            registerCloudPresenter.saveRegister(
                                actvFullName.text.toString(),
                                actvEmail.text.toString(),
                                actvHandphone.text.toString(),
                                if (actvReferalCode.text.toString().trim().length == 0) refererData.optString(
                                    "utm_medium"
                                ) else actvReferalCode.text.toString()
                            )
                            stateRegister = 1;
                            secondRegister();
                        }
                    }
                })
            } else if (stateRegister == 1) {
                onBackPressed();
            }
            // Unlike the phone branch, this link shows the dialog without calling getNomorCS
            // first.
            txtCekVerifikasi.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    if (isTablet) {
                        var showDialog = CodeVerifDialog(
                            VerifDialogCheck(
                                getString(R.string.verification_title),
                                getString(R.string.verification_message3),
                                getString(R.string.verification_message_cek_inbox),
                                getString(R.string.verification_message_support),
                                getString(R.string.verification_message_no_wa)
                            )
                        );
                        showDialog.show(supportFragmentManager, "CodeVerifDialog");
                    } else {
                        var showDialog = CodeVerifDialogPhone(
                            VerifDialogCheck(
                                getString(R.string.verification_title),
                                getString(R.string.verification_message3),
                                getString(R.string.verification_message_cek_inbox),
                                getString(R.string.verification_message_support),
                                getString(R.string.verification_message_no_wa)
                            )
                        );
                        showDialog.show(supportFragmentManager, "CodeVerifDialog");
                    }
                }
            });
        }
        // Submits the second form page. Trimmed field values are written into the shared
        // goposOptions before validation, so they stay there even when validation fails.
        btnRegister!!.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {

                // A second tap while a registration is pending returns here. Only the reset paths
                // listed on IsBtnRegistrasiClicked reopen the button.
                if(IsBtnRegistrasiClicked){
                    return;
                }
                IsBtnRegistrasiClicked = true;

                val goposOptions = goposOptions
                goposOptions.CompanyName = actvPerusahaan!!.text.toString().trim()
                goposOptions.OutletName = actvNamaOutlet!!.text.toString().trim()
                goposOptions.CompanyAddress = actvAddress!!.text.toString().trim()
                goposOptions.JenisBisnis = jenisbisnis!!.text.toString().trim()
                goposOptions.UsernameRegistrasi = actvUser!!.text.toString().trim()
                goposOptions.CompanyEmail = actvEmail!!.text.toString().trim()
                goposOptions.MobilePhone = actvHandphone!!.text.toString().trim()
                val password = actvPassword!!.text.toString().trim()

                var validationSuccess = true
                if (goposOptions.CompanyName.isEmpty()) {
                    textInputLayPerusahaan!!.isErrorEnabled = true
                    textInputLayPerusahaan!!.error = "Nama Perusahaan tidak boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayPerusahaan!!.isErrorEnabled = false
                }
                if (goposOptions.OutletName.isEmpty()) {
                    textInputLayNamaOutlet!!.isErrorEnabled = true
                    textInputLayNamaOutlet!!.error = "Nama Outlet tidak boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayNamaOutlet!!.isErrorEnabled = false
                }
                if (goposOptions.CompanyAddress.isEmpty()) {
                    textInputLayAddress!!.isErrorEnabled = true
                    textInputLayAddress!!.error = "Alamat Outlet tidak boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayAddress!!.isErrorEnabled = false
                }
                if (goposOptions.JenisBisnis.isEmpty()) {
                    textInputLayJenisBisnis!!.isErrorEnabled = true
                    textInputLayJenisBisnis!!.error = "Jenis Bisnis tidal boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayJenisBisnis!!.isErrorEnabled = false
                }
                if (goposOptions.UsernameRegistrasi.isEmpty()) {
                    textInputLayUser!!.isErrorEnabled = true
                    textInputLayUser!!.error = "Nama User tidak boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayUser!!.isErrorEnabled = false
                }
                if (password.isEmpty()) {
                    textInputLayPassword!!.isErrorEnabled = true
                    textInputLayPassword!!.error = "Password tidak boleh kosong"
                    validationSuccess = false
                } else {
                    textInputLayPassword!!.isErrorEnabled = false
                }
                // The match compares the untrimmed texts, while the submitted password is trimmed.
                // Example: "abc " typed in both fields matches and sends "abc".
                if (textToString(actvRePassword).length == 0) {
                    textInputLayRePassword!!.isErrorEnabled = true
                    textInputLayRePassword!!.error = "Ulangi Password tidak boleh kosong"
                    validationSuccess = false
                } else {
                    if (actvRePassword!!.text.toString() == actvPassword!!.text.toString()) {
                        textInputLayRePassword!!.isErrorEnabled = false
                    } else {
                        textInputLayRePassword!!.isErrorEnabled = true
                        textInputLayRePassword!!.error = "Ulangi Password tidak Sesuai"
                        validationSuccess = false
                    }
                }
                // Clears the guard so the user can correct the fields and tap again.
                if (!validationSuccess) {
                    IsBtnRegistrasiClicked = false;
                    return
                }

                // Stays on screen until dismiss() is called.
                loadingSync = ProgressDialog.show(
                    ContextThemeWrapper(
                        this@RegisterCloudActivity,
                        R.style.AppTheme_DialogFragment
                    ), "", "Mohon tunggu sebentar"
                )

                // The installed version code is sent as text together with the device type and
                // deviceName.
                val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                pushEvent(this@RegisterCloudActivity, "company_registration", Firebase.bundle.apply {
                    putString("CompanyName", goposOptions.CompanyName)
                    putString("OutletName", goposOptions.OutletName)
                    putString("CompanyAddress", goposOptions.CompanyAddress)
                    putString("JenisBisnis", goposOptions.JenisBisnis)
                    putString("UsernameRegistrasi", goposOptions.UsernameRegistrasi)
                    putString("CompanyEmail", goposOptions.CompanyEmail)
                    putString("MobilePhone", goposOptions.MobilePhone)
                })
                // Referral here is the raw field text, without the utm_medium fallback used by
                // saveRegister.
                registerCloudPresenter.doRegister(
                    getAndroidId(this@RegisterCloudActivity),
                    password,
                    actvReferalCode!!.text.toString(),
                    goposOptions,
                    if (isTablet) "Tablet" else "Phone",
                    deviceName,
                    versionCode.toString()
                )
            }
        })
        // All three "already have an account" entries open the same sign-in flow.
        txtHasAccount.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                WillLogin();
            }
        });
        txtHasAccount2.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                WillLogin();
            }
        });
        llHasAccount.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                WillLogin();
            }
        });

        // Go back to Company info
        btnBack!!.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                registerCloudPresenter.cancelRegister(
                    getAndroidId(this@RegisterCloudActivity),
                    goposOptions
                )
                IsBtnRegistrasiClicked = false;
            }
        })

        // Back arrow on the sign-in screen. At step 0 it slides to the registration screen. At
        // later steps it goes back one step and redraws. stateRegister is not changed here.
        btnBack2.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                if (stateLogin == 0) {
                    viewFlipper.setInAnimation(
                        this@RegisterCloudActivity,
                        R.anim.slide_in_from_left
                    )
                    viewFlipper.setOutAnimation(
                        this@RegisterCloudActivity,
                        R.anim.slide_out_to_right
                    )
                    viewFlipper.displayedChild = 1
                    // The listener is attached after the child is switched, so it follows this
                    // transition's incoming animation.
                    viewFlipper.inAnimation.setAnimationListener(animationListener)
                } else {
                    stateLogin--
                    stateLoginChanged()
                }
            }
        })

        // Looked up as nullable so the listener is only set when the OTP view exists. Completing
        // the code only marks it visually; submission waits for btnStart.
        val otpView = findViewById<OtpTextView?>(R.id.actvKodeVerifikasi)
        otpView?.otpListener = object : OTPListener {
            override fun onInteractionListener() {
                // fired when user types something in the Otpbox
            }

            override fun onOTPComplete(otp: String) {
                actvKodeVerifikasi?.showSuccess()
            }
        }

        btnStart!!.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                // Falls back to an empty code when the OTP view is absent. The presenter receives
                // that empty string.
                val otp = actvKodeVerifikasi?.otp ?: ""
                // Saves showTipsPopup before confirming, so it is stored even if the confirmation
                // fails.
                CustomPreference.saveBoolean(
                    this@RegisterCloudActivity,
                    "showTipsPopup",
                    true
                )
                registerCloudPresenter.confirmRegister(
                    getAndroidId(this@RegisterCloudActivity),
                    emailSignIn,
                    goposOptions, otp
                )
                util.hideKeyboardFrom(actvKodeVerifikasi.context, actvKodeVerifikasi)
            }
        })
        btnStart2.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                // Runs the step selected by stateLogin. See Login().
                Login()
            }
        })

        // Requests this company's outlets for the signed-in user and locks both picker controls.
        // setListOutlets unlocks them, and setError at step 2 does too.
        actvOutletSignIn.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {
                if (LoginSedangDiklik) {
                    return;
                }
                registerCloudPresenter.getListOutlet(perusahaanIDSignIn, userSignIn)
                enableOutlet(false)
            }
        })

        btnPilihOutletSignIn.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View) {

                if (LoginSedangDiklik) {
                    return;
                }
                registerCloudPresenter.getListOutlet(perusahaanIDSignIn, userSignIn)
                enableOutlet(false)
            }
        })

        // Callers can pass SudahPunyaAkun=true to open the sign-in flow directly instead of the
        // form.
        val b = intent.extras
        if (b != null && b.getBoolean("SudahPunyaAkun")) {
            WillLogin()
        }
        // Start Check Permission
        permissionUtils = PermissionUtils(
            this,
            RegisterCloudPermissionResultListener()
        )
        // Checks storage permission with request code 1. RegisterCloudPermissionResultListener
        // receives the result.
        permissionUtils.isStoragePermissionGranted(1)
        // End Check Permission

        setDummy()
        // Loads the business types up front so the first tap on jenisbisnis can open the picker.
        registerCloudPresenter.getListJenisBisnis()

        // Matches the device name case-insensitively. On such devices Bluetooth is turned on when
        // an adapter exists and is off. Devices without an adapter get null and are skipped.
        if (deviceName.toLowerCase().contains("sunmi")) {
            // Khusus perangkat Sunmi, otomatis aktifkan bluetooth
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled) {
                    mBluetoothAdapter.enable()
                }
            }
        }


    }

    /**
     * Appends the raw referrer to a store URL as its query and copies every parameter into JSON.
     * Example: "utm_source=a&utm_medium=b" yields keys id, referrer (value ""), utm_source "a" and
     * utm_medium "b". Values are URL-decoded, and for repeated keys the first value wins.
     */
    fun convertReferrerToJson(referrerData: String): JSONObject {
        val jsonObject = JSONObject()
        val sumberData =
            "https://play.google.com/store/apps/details?id=com.brinolia.nuta&referrer=" + referrerData
        val sumber: Uri = Uri.parse(sumberData)

        for (parameterKey in sumber.queryParameterNames) {
            jsonObject.put(parameterKey, sumber.getQueryParameter(parameterKey))
        }
        return jsonObject
    }

    /**
     * Only the business type request code is handled. The jenis_bisnis extra is read regardless of
     * resultCode. With no data intent the field is set to null text.
     */
    override fun onActivityResult(requestCode: kotlin.Int, resultCode: kotlin.Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            this.requestCode -> {
                val jenis_bisnis = data?.getStringExtra("jenis_bisnis")
                jenisbisnis!!.setText(jenis_bisnis)
            }
        }
    }

    /**
     * Enters sign-in: step 0, stateRegister 2, child 3 sliding in from the right. Only the company
     * name field and container stay visible. Views looked up as nullable are skipped when missing.
     */
    private fun WillLogin() {
        stateLogin = 0
        stateRegister = 2

        viewFlipper.setInAnimation(this, R.anim.slide_in_from_right)
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left)
        viewFlipper.displayedChild = 3
        viewFlipper.inAnimation.setAnimationListener(animationListener)

        findViewById<View>(R.id.rlSignin1).visibility = View.VISIBLE
        findViewById<View?>(R.id.layoutSigninPerusahaan)?.visibility = View.VISIBLE
        findViewById<View?>(R.id.viewPerusahaanSigninVertical)?.visibility = View.VISIBLE
        findViewById<View?>(R.id.view2SigninPerusahaan)?.visibility = View.GONE
        findViewById<View?>(R.id.layoutSignin2)?.visibility = View.GONE
        findViewById<View>(R.id.actvPasswordSignIn).visibility = View.GONE
        findViewById<View?>(R.id.layoutSignin3)?.visibility = View.GONE
        findViewById<View>(R.id.rlPasswordSignIn).visibility = View.GONE
        findViewById<View>(R.id.progressContainer).visibility = View.INVISIBLE
        (findViewById<View>(R.id.btnStart2) as Button).text = "Lanjut"
    }

    /**
     * One button drives all three steps. Step 0 checks the company and step 1 authenticates. The
     * callbacks setSuccessCheckCompany and setSuccessAuthLogin, not this method, advance
     * stateLogin.
     */
    private fun Login() {
        if (stateLogin == 0) {
            perusahaanSignIn = actvPerusahaanSignIn!!.text.toString()
            registerCloudPresenter.checkCompany(perusahaanSignIn)
        } else if (stateLogin == 1) {
            userSignIn = actvUserSignIn!!.text.toString()
            passwordSignIn = actvPasswordSignIn!!.text.toString()
            registerCloudPresenter.authLogin(userSignIn, passwordSignIn, perusahaanIDSignIn)
        } else if (stateLogin == 2) {
            // Ignores taps while an activation is in progress. The flag is cleared only by the
            // paths listed on LoginSedangDiklik.
            if (LoginSedangDiklik) {
                return;
            }
            LoginSedangDiklik = true;
            CekOutletBedaDevice()
        }
    }

    /**
     * Activation needs a chosen outlet id. It also needs a non-empty outlet name, unless the
     * screen was started for redownload. If both hold, the form is hidden and the outlet is
     * activated for this device. If not, an alert is shown and the guard is reopened.
     */
    private fun CekOutletBedaDevice() {
        if (outletIDSignIn != 0 && (actvOutletSignIn!!.text.toString()
                .isNotEmpty() || intent.action == INTENT_ACTION_REDOWNLOAD_DATA)
        ) {
            gone(llSignIn123)
            gone(progressContainer)
            gone(txtStatus)
            // The first argument is always "0" here. A success arrives in setSuccessActiveOutlet
            // with the device number.
            registerCloudPresenter.setActiveOutlet(
                "0",
                outletIDSignIn,
                getAndroidId(this@RegisterCloudActivity),
                emailSignIn,
                goposOptions,
                if (isTablet) "Tablet" else "Phone",
                deviceName,
            )
        } else {
            util.Alert(this, "Outlet tidak boleh kosong")
            LoginSedangDiklik = false;
        }
    }

    /**
     * Example: manufacturer "samsung" and model "SM-T295" give "Samsung SM-T295". A model that
     * already starts with the manufacturer, such as "SUNMI" and "SUNMI V2", gives just "SUNMI V2".
     * The result is also sent as devname and matched for Sunmi in initProperties.
     */
    val deviceName: kotlin.String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalize(model)
            } else {
                return capitalize(manufacturer) + " " + model
            }
        }

    /**
     * Uppercases only the first character and leaves the rest unchanged. null or "" give "".
     * "pixel" gives "Pixel", and "Pixel" is returned as is.
     */
    private fun capitalize(s: kotlin.String?): kotlin.String {
        if (s == null || s!!.isEmpty()) {
            return ""
        }
        val first = s!!.get(0)
        if (first.isUpperCase()) {
            return s
        } else {
            return first.uppercaseChar().toString() + s!!.substring(1)
        }
    }

    /**
     * false locks the outlet field and picker button and shows the spinner. true reverses both.
     */
    private fun enableOutlet(state: kotlin.Boolean) {
        actvOutletSignIn!!.setEnabled(state)
        btnPilihOutletSignIn!!.setEnabled(state)
        visibleIf(progress_bar_OutletSignIn, !state)
    }

    /**
     * Receives the outlet list, unlocks the picker and shows the shared dialog under tag
     * CHOOSEITEM.
     */
    override fun setListOutlets(outlets: ArrayList<Outlet>) {
        chooseItemDialog.listItemStock = outlets
        chooseItemDialog.caller = this
        var fm = supportFragmentManager
        enableOutlet(true)
        chooseItemDialog.show(fm, "CHOOSEITEM")
    }

    /**
     * Copies the sign-in state into NutaEnvironment, with devNo as DeviceNo. The logged-in user is
     * the first "Admin" row, or the row with id 1 when none exists. The sign-in form is then
     * replaced by the progress area and the FCM registration starts. setSuccessFcmReceived starts
     * the download.
     */
    override fun setSuccessActiveOutlet(devNo: kotlin.Int) {
        NutaEnvironment.PerusahaanID = perusahaanIDSignIn
        NutaEnvironment.PerusahaanName = perusahaanSignIn
        NutaEnvironment.OutletID = outletIDSignIn
        NutaEnvironment.OutletName = outletNameSignIn
        NutaEnvironment.UsernameRegistrasi = userSignIn
        NutaEnvironment.UsercloudEmail = emailSignIn
        NutaEnvironment.OutletAddress = alamatOutletSignIn
        NutaEnvironment.DeviceNo = devNo

        val users = dbAdapter!!.daortUser.queryForEq("Username", "Admin")
        val user = dbAdapter!!.daortUser.queryForId(1)
        if (isTablet) {
            LoginHelper.getInstance()
                .setLoggedInUser(if (users == null || users!!.size == 0) user else users!![0])
            val v = findViewById<TextView>(R.id.tvLoading)
            val bar = findViewById<ProgressBar>(R.id.pbLoading)
            gone(llSignIn123!!)
            findViewById<View>(R.id.progressContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.tvLoading).visibility = View.GONE
            // The download mode must be set before registerFcmToNutacloud, because the download
            // that follows reads NutaEnvironment.
            NutaEnvironment.CurrentDownloadMode = NutaEnvironment.DownloadWithLastTransaction
            registerCloudPresenter.registerFcmToNutacloud()
        } else {
            LoginHelper.getInstance()
                .setLoggedInUser(if (users == null || users!!.size == 0) user else users!![0])
            val v = findViewById<TextView>(R.id.tvLoading)
            val bar = findViewById<ProgressBar>(R.id.pbLoading)
            gone(llSignIn123!!)
            findViewById<View>(R.id.progressContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.tvLoading).visibility = View.GONE
            findViewById<View>(R.id.nutacloudlogo).visibility = View.VISIBLE
            findViewById<View>(R.id.llSubscriptionSignIn).visibility = View.VISIBLE
            NutaEnvironment.CurrentDownloadMode = NutaEnvironment.DownloadWithLastTransaction
            registerCloudPresenter.registerFcmToNutacloud()
        }
    }

    /**
     * Rebuilds sign-in state from saved goposOptions and jumps to step 2. Login() then activates
     * the outlet; the redownload action lets an empty outlet name pass.
     */
    fun redownloadData() {
        outletNameSignIn = goposOptions.OutletName;
        alamatOutletSignIn = goposOptions.CompanyAddress
        outletIDSignIn = goposOptions.OutletID
        emailSignIn = goposOptions.CompanyEmail
        actvOutletSignIn!!.setText(outletNameSignIn)
        stateLogin = 2
        stateLoginChanged()
        Login()
    }

    /**
     * Starts the size and download step after FCM registration. A redownload forces child 3. Child
     * 3 reports into the sign-in status views, child 2 into the registration ones, and other
     * children start nothing. The outcome reaches OnDownloadComplete or OnDownloadFailed.
     */
    override fun setSuccessFcmReceived() {
        if (intent.action == INTENT_ACTION_REDOWNLOAD_DATA) {
            viewFlipper.displayedChild = 3
        }
        if (viewFlipper.displayedChild == 3) {
            DownloadSize(
                NutaEnvironment.get(this).varString("export-url") + "gettotaldownload",
                this,
                txtStatus!!,
                progressBar!!,
                DBAdapter.getInstance(this),
                NutaEnvironment.OutletID.toString(), "",
                this
            ).execute("")
        } else if (viewFlipper.displayedChild == 2) {
            DownloadSize(
                NutaEnvironment.get(this).varString("export-url") + "gettotaldownload",
                this,
                teks_wait_register!!,
                progress_bar_register!!,
                DBAdapter.getInstance(this),
                NutaEnvironment.OutletID.toString(), "",
                this
            ).execute("")
        }
    }

    /**
     * Stores the account email returned by authentication and goes to the outlet step, skipping
     * nothing in between.
     */
    override fun setSuccessAuthLogin(signIn: String) {
        this.emailSignIn = signIn
        this.stateLogin = 2 //Lompat kestate outlet
        stateLoginChanged()
    }

    /**
     * Logs the completed-registration event to the Facebook logger with the outlet id, and to
     * Firebase with the referrer JSON. It then slides to verification (child 2) with the
     * verification message.
     */
    override fun setSuccessRegister(goposOptions: GoposOptions, nomorcs: String) {
        val params = Bundle()
        params.putString("Outlet ID", goposOptions.OutletID.toString())
        params.putString("fb_currency", "IDR");

        AppEventsLogger.newLogger(this).logEvent(
            AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
            1.0,
            params
        );

        if ("prod".contains("dev")) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
        pushEvent(this, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, Firebase.bundle.apply {
            putString("refererData", refererData.toString())
        })
        viewFlipper!!.setInAnimation(this, R.anim.slide_in_from_left)
        viewFlipper!!.setOutAnimation(this, R.anim.slide_out_to_right)
        viewFlipper!!.displayedChild = 2

        viewFlipper!!.inAnimation.setAnimationListener(animationListener)
        txtVerifikasi!!.text = resources.getString(R.string.verification_message2)
    }

    /**
     * Returns from verification to the form (child 1) after the server cancelled the pending
     * registration.
     */
    override fun setSuccessCancelRegister(goposOptions: GoposOptions) {
        BluetoothStatusChecker.getInstance(this).getNomorCS(1)
        txtVerifikasi!!.text = resources.getString(R.string.verification_message2)
        viewFlipper!!.setInAnimation(this, R.anim.slide_in_from_left)
        viewFlipper!!.setOutAnimation(this, R.anim.slide_out_to_right)
        viewFlipper!!.displayedChild = 1

        viewFlipper!!.inAnimation.setAnimationListener(animationListener)
    }

    /**
     * Of the three values, only the name is used, as the username prefill.
     */
    @SuppressLint("SetTextI18n")
    override fun setSuccessRegisterPersonalData(
        name: kotlin.String,
        email: kotlin.String,
        numberPhone: kotlin.String
    ) {
        actvUser!!.setText(name)
    }

    /**
     * Logs the verification event and a start-trial event, then swaps the verification controls
     * for a waiting label and progress bar. createDummyAfterRegister continues the setup. The
     * phone layout also shows the percentage label updated in onResume.
     */
    override fun setSuccessConfirmRegister(goposOptions: GoposOptions) {
        pushEvent(this, "user_verification", Firebase.bundle.apply {
            putString("VerificationStatus", "success")
        })
        val params = Bundle()
        params.putString("fb_currency", "IDR")
        params.putString("fb_content_id", goposOptions.OutletID.toString())
        AppEventsLogger.newLogger(this).logEvent(
            AppEventsConstants.EVENT_NAME_START_TRIAL,
            1.0,
            params
        );
        if ("prod".contains("dev")) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }

        if (isTablet) {
            visible(teks_menunggu_register!!)
            gone(teks_wait_register)
            visible(progress_bar_register!!)
            gone(txtVerifikasi)
            gone(llVerification)
            registerCloudPresenter.createDummyAfterRegister(goposOptions)
        } else {
            visible(teks_menunggu_register!!)
            visible(txtPercent_register!!)
            gone(teks_wait_register!!)
            visible(progress_bar_register!!)
            gone(txtVerifikasi!!)
            gone(llVerification)
            registerCloudPresenter.createDummyAfterRegister(goposOptions)
        }
    }

    /**
     * Keeps the company id for the later authLogin and getListOutlet calls, then moves to step 1.
     */
    override fun setSuccessCheckCompany(_perusahaanIDSignIn: kotlin.String) {
        stateLogin = 1
        this.perusahaanIDSignIn = _perusahaanIDSignIn
        stateLoginChanged()
    }

    /**
     * Redraws the sign-in screen for stateLogin. Tablet and phone toggle different wrapper views,
     * and wrappers looked up with safe calls may be missing. The three step markers follow one
     * rule: done steps show a check with no text, and the current step and those before it get the
     * inverse background.
     */
    private fun stateLoginChanged() {
        if (isTablet) {
            if (stateLogin == 0) {
                actvPerusahaanSignIn!!.visibility = View.VISIBLE
                tvLayoutPerusahaanSignIn?.visibility = View.VISIBLE
                actvPasswordSignIn!!.visibility = View.GONE
                tvLayoutOutletSignIn?.visibility = View.GONE
                actvUserSignIn!!.visibility = View.GONE
                tvLayoutUserSignIn?.visibility = View.GONE
                rlPasswordSignIn!!.visibility = View.GONE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Lanjut"
                txtInfoLangkah.text = "1. Masukkan Nama Perusahaan"

                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi1.text = "1"
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi1.text = "1"
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                }

            } else if (stateLogin == 1) {
                actvPerusahaanSignIn!!.visibility = View.GONE
                tvLayoutPerusahaanSignIn?.visibility = View.GONE
                tvLayoutOutletSignIn?.visibility = View.GONE
                actvPasswordSignIn!!.visibility = View.VISIBLE
                actvUserSignIn!!.visibility = View.VISIBLE
                tvLayoutUserSignIn?.visibility = View.VISIBLE
                rlPasswordSignIn!!.visibility = View.VISIBLE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Lanjut"
                txtInfoLangkah.text = "2. Masukkan Username dan Password perusahaan"

                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                }

            } else if (stateLogin == 2) {
                actvPerusahaanSignIn!!.visibility = View.GONE
                rlPasswordSignIn!!.visibility = View.GONE
                tvLayoutOutletSignIn?.visibility = View.VISIBLE
                actvUserSignIn!!.visibility = View.GONE
                tvLayoutUserSignIn?.visibility = View.GONE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Masuk"
                txtInfoLangkah.text = "3. Pilih Outlet"
                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                }
            }
        } else {
            if (stateLogin == 0) {
                textInputLayPerusahaanSignIn?.visibility = View.VISIBLE
                actvPerusahaanSignIn!!.visibility = View.VISIBLE
                textInputLayPasswordSignIn?.visibility = View.GONE
                actvPasswordSignIn!!.visibility = View.GONE
                rlOutletSignIn?.visibility = View.GONE
                textInputLayUserSignIn?.visibility = View.GONE
                actvUserSignIn!!.visibility = View.GONE
                rlPasswordSignIn!!.visibility = View.GONE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Lanjut"
                txtInfoLangkah.text = "1. Masukkan Nama Perusahaan"

                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi1.text = "1"
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi1.text = "1"
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                }

            } else if (stateLogin == 1) {
                textInputLayPerusahaanSignIn?.visibility = View.GONE
                actvPerusahaanSignIn!!.visibility = View.GONE
                textInputLayPasswordSignIn?.visibility = View.VISIBLE
                rlOutletSignIn?.visibility = View.GONE
                textInputLayPasswordSignIn?.visibility = View.VISIBLE
                actvPasswordSignIn!!.visibility = View.VISIBLE
                textInputLayUserSignIn?.visibility = View.VISIBLE
                actvUserSignIn!!.visibility = View.VISIBLE
                rlPasswordSignIn!!.visibility = View.VISIBLE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Lanjut"
                txtInfoLangkah.text = "2. Masukkan Username dan Password perusahaan"

                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background = resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi2.text = "2"
                    txtBgLangkahAktivasi2.background = resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                }

            } else if (stateLogin == 2) {
                textInputLayPerusahaanSignIn?.visibility = View.GONE
                actvPerusahaanSignIn!!.visibility = View.GONE
                textInputLayPasswordSignIn?.visibility = View.GONE
                rlOutletSignIn?.visibility = View.VISIBLE
                textInputLayUserSignIn?.visibility = View.GONE
                actvUserSignIn!!.visibility = View.GONE
                rlPasswordSignIn!!.visibility = View.GONE
                progressContainer!!.visibility = View.GONE
                btnStart2!!.text = "Masuk"
                txtInfoLangkah.text = "3. Pilih Outlet"
                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_green)
                    txtLangkahAktivasi3.text = "3"
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                }
            }
        }
    }

    /**
     * Called with the outlet picked in the list. It stores name, address and id for
     * CekOutletBedaDevice, and marks all three steps as done. The same work is done on tablet and
     * phone.
     */
    fun OutletSelected(o: Outlet) {
        if (isTablet) {
            isCreateOutlet = false
            outletNameSignIn = o.OutletName
            alamatOutletSignIn = o.OutletAddress
            outletIDSignIn = o.OutletID
            actvOutletSignIn!!.setText(outletNameSignIn)
            if (outletNameSignIn != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi3.text = null
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi3.text = null
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                }
            }
        } else {
            isCreateOutlet = false
            outletNameSignIn = o.OutletName
            alamatOutletSignIn = o.OutletAddress
            outletIDSignIn = o.OutletID
            actvOutletSignIn!!.setText(outletNameSignIn)
            if (outletNameSignIn != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi3.text = null
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                } else {
                    txtLangkahAktivasi1.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi1.text = null
                    txtBgLangkahAktivasi1.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi2.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi2.text = null
                    txtBgLangkahAktivasi2.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                    txtLangkahAktivasi3.background = resources.getDrawable(R.drawable.ic_circle_check)
                    txtLangkahAktivasi3.text = null
                    txtBgLangkahAktivasi3.background =
                        resources.getDrawable(R.drawable.circle_green_inverse)
                }
            }
        }
    }

    /**
     * Creates a new outlet on the server from a background thread while a progress dialog shows.
     * Results are posted back to the UI thread through a Handler created here. This must run on
     * the UI thread so the Handler is bound to its looper.
     */
    fun OutletSaved(nama: kotlin.String, alamat: kotlin.String) {
        val goposOptions = goposOptions
        isCreateOutlet = true
        outletNameSignIn = nama
        alamatOutletSignIn = alamat

        pushEvent(this, "outlet_addition", Firebase.bundle.apply {
            putString("outletName", outletNameSignIn)
            putString("outletAddress", alamatOutletSignIn)
        })

        val handler = Handler()
        val loading = ProgressDialog.show(
            ContextThemeWrapper(this, R.style.AppTheme_DialogFragment),
            "",
            "Mohon tunggu sebentar"
        )

        // Create the outlet on a background thread, post results back through the handler
        Thread(Runnable {
            // Sends a POST with the device id, company id, username, outlet name and address,
            // device type and device name. execute("").get() blocks this worker thread until the
            // response text arrives.
            val httpClient = RestClient(
                NutaEnvironment.get(this).varString("api-url") + "/outlets/create"
            )
            httpClient.AddParam(
                "i",
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            )
            httpClient.AddParam("c", perusahaanIDSignIn)
            httpClient.AddParam("u", userSignIn)
            httpClient.AddParam("n", outletNameSignIn)
            httpClient.AddParam("a", alamatOutletSignIn)
            httpClient.AddParam("devtype", if (isTablet) "Tablet" else "Phone")
            httpClient.AddParam("devname", deviceName)
            httpClient.SetRequestMethod(RestClient.RequestMethod.POST)
            try {
                val json = httpClient.execute("").get()
                loading.dismiss()
                // getJsonStatus decides the branch. "OK" continues, "FAIL" in any case shows the
                // server message, and anything else shows the raw response.
                val status = registerCloudPresenter.getJsonStatus(json)
                if (status == "OK") {
                    handler.post {
                        val actvOutletSignIn =
                            findViewById<AutoCompleteTextView?>(R.id.actvOutletSignIn)
                        actvOutletSignIn!!.setText(outletNameSignIn)
                        try {
                            val jsonObject = JSONObject(json).getJSONObject("message")
                            // Reads message.outletid from the response. Example:
                            // {"message":{"outletid":"42"}} gives 42. A JSONException shows an
                            // alert and returns before goposOptions.Save.
                            outletIDSignIn = jsonObject.getString("outletid").toInt()
                            createDUmmyData()
                        } catch (e2: JSONException) {
                            e2.printStackTrace()
                            util.Alert(this, e2.message)
                            return@post
                        }

                        goposOptions.Save(this)
                    }
                } else if (status.toUpperCase() == "FAIL") {
                    handler.post { util.Alert(this, registerCloudPresenter.getJsonMessage(json)) }
                } else {
                    handler.post { util.Alert(this, "Terjadi kesalahan dengan pesan : " + json) }
                }
            } catch (e: kotlin.Exception) {
                loading.dismiss()
                e.printStackTrace()
                handler.post {
                    util.Alert(
                        this,
                        resources?.getString(R.string.check_internet_connection)
                    )
                }
            }
        }).start()
    }

    /**
     * Makes a newly created outlet current. It fills NutaEnvironment with device number 1 and
     * turns off notification subscription. It saves goposOptions as verified with login user
     * "Admin", then hands over to createDummyAfterAddOutlet.
     */
    private fun createDUmmyData() {
        NutaEnvironment.PerusahaanID = perusahaanIDSignIn
        NutaEnvironment.PerusahaanName = perusahaanSignIn
        NutaEnvironment.OutletID = outletIDSignIn
        NutaEnvironment.OutletName = outletNameSignIn
        NutaEnvironment.UsernameRegistrasi = userSignIn
        NutaEnvironment.UsercloudEmail = emailSignIn
        NutaEnvironment.OutletAddress = alamatOutletSignIn
        NutaEnvironment.DeviceNo = 1
        Log.d("ini log register", NutaEnvironment.PerusahaanName + " all")
        MySharedPreference(this).saveNotificationSubscription(false)

        val goposOptions = goposOptions
        goposOptions.UsernameRegistrasi = userSignIn
        goposOptions.PerusahaanID = perusahaanIDSignIn
        goposOptions.CompanyName = perusahaanSignIn
        goposOptions.OutletID = outletIDSignIn
        goposOptions.OutletName = outletNameSignIn
        goposOptions.CompanyAddress = alamatOutletSignIn
        goposOptions.CompanyEmail = emailSignIn
        goposOptions.Verified = true
        goposOptions.LoggedinUsername = "Admin"
        goposOptions.Save(this)
        registerCloudPresenter.createDummyAfterAddOutlet(this.goposOptions)
    }

    //start OnDownloadInteractionListener
    override fun OnDownloadComplete() {
        LoginSedangDiklik = false;
    }

    /**
     * On the sign-in screen, a failure is recorded in Crashlytics. The guard is cleared, the
     * outlet controls come back, a failure prefix is added to txtStatus and an alert is shown. On
     * any other child, the verification controls come back instead. The tablet hides txtStatus
     * while the phone shows it.
     */
    override fun OnDownloadFailed(ex: Exception) {
        if (isTablet) {
            if (viewFlipper.displayedChild == 3) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                LoginSedangDiklik = false;
                visible(btnStart2!!)
                visible(btnBack2!!)
                visible(v_border!!)
                visible(actvOutletSignIn!!)
                visible(tvLayoutOutletSignIn!!)
                rlOutletSignIn?.let { visible(it) }
                visible(btnPilihOutletSignIn!!)
                txtStatus.visibility = View.GONE
                txtStatus.text =
                    "Gagal Download dari ${NutaEnvironment.get(this).varString("nutacloud-url-short")}. ${txtStatus.text}"
                gone(progressContainer!!)
                util.Alert(
                    this,
                    "Gagal Download dari ${NutaEnvironment.get(this).varString("nutacloud-url-short")}."
                )
                visible(llSignIn123)
                gone(teks_wait)
                gone(progress_bar_signin)
                visible(llSignIn)
            } else {
                gone(teks_wait_register)
                gone(teks_menunggu_register)
                gone(progress_bar_register)
                visible(txtVerifikasi)
                visible(llVerification)
            }
        } else {
            if (viewFlipper.displayedChild == 3) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                LoginSedangDiklik = false;
                visible(btnStart2!!)
                visible(btnBack2!!)
                visible(v_border!!)
                visible(actvOutletSignIn!!)
                visible(rlOutletSignIn)
                visible(btnPilihOutletSignIn!!)
                txtStatus.visibility = View.VISIBLE
                txtStatus.text =
                    "Gagal Download dari ${NutaEnvironment.get(this).varString("nutacloud-url-short")}. ${txtStatus.text}"
                gone(progressContainer!!)
                util.Alert(
                    this,
                    "Gagal Download dari ${NutaEnvironment.get(this).varString("nutacloud-url-short")}."
                )
                gone(txtMenunggu)
                gone(txtPercent)
                visible(llSignIn123!!)
                gone(teks_wait)
                gone(txtPercent)
                gone(progress_bar_signin)
                visible(llSignIn)
            } else {
                gone(teks_wait_register)
                gone(teks_menunggu_register)
                gone(progress_bar_register)
                visible(txtVerifikasi)
                visible(llVerification)
            }
        }
    }

    /**
     * Safe to call before any registration, when loadingSync is still null.
     */
    override fun dismiss() {
        loadingSync?.dismiss()
    }

    override fun setListJenisBisnis(listJenisBisnis: kotlin.String) {
        listJenisBisnisStringJson = listJenisBisnis
    }

    /**
     * Detaching is needed so the presenter stops calling this instance.
     */
    override fun destroy() {
        registerCloudPresenter.detachView()
    }

    /**
     * Plain messages from the presenter are ignored.
     */
    override fun setMessage(message: kotlin.String) {

    }

    /**
     * Sends presenter errors to the screen that is shown. Messages containing "Failed to connect"
     * or "Unable to resolve" are replaced with the koneksi_mati string. All other messages are
     * shown unchanged.
     */
    override fun setError(message: kotlin.String) {
        if (viewFlipper.displayedChild == 3) {
            LoginSedangDiklik = false;
            // At the outlet step, restores the outlet controls and unlocks the picker. The failure
            // prefix is added only if txtStatus does not already contain it, so repeated errors do
            // not stack it.
            if (stateLogin == 2) {
                visible(btnStart2!!)
                visible(btnBack2!!)
                visible(v_border!!)
                visible(actvOutletSignIn!!)
                rlOutletSignIn?.let { visible(it) }
                visible(btnPilihOutletSignIn!!)
                txtStatus?.visibility = View.GONE
                if (txtStatus?.text!!.contains(
                        "Gagal Download dari ${
                            NutaEnvironment.get(
                                this
                            ).varString("nutacloud-url-short")
                        }. "
                    )
                ) {

                } else {
                    txtStatus?.text =
                        "Gagal Download dari ${NutaEnvironment.get(this).varString("nutacloud-url-short")}. ${txtStatus?.text}"
                }
                visible(llSignIn123!!)
                gone(teks_wait)
                gone(progress_bar_signin)
                visible(llSignIn)
                enableOutlet(true)
            }
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                util.Alert(this, this.getString(R.string.koneksi_mati))
            } else {
                util.Alert(this, message)
            }
            IsBtnRegistrasiClicked = false;
        } else if (viewFlipper.displayedChild == 2) {
            gone(teks_menunggu_register)
            gone(teks_wait_register)
            gone(progress_bar_register)
            gone(txtMenunggu)
            gone(txtPercent)
            visible(txtVerifikasi)
            visible(llVerification)
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                util.Alert(this, this.getString(R.string.koneksi_mati))
            } else {
                util.Alert(this, message)
            }
        } else if (viewFlipper.displayedChild == 1) {
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                util.Alert(this, this.getString(R.string.koneksi_mati))
            } else {
                // This exact duplicate-email text returns to page one so the email can be changed.
                // Any other error reopens page two. The text must match the server's message
                // character for character.
                if (message == "Email yang sudah didaftarkan tidak bisa didaftarkan lagi. Silahkan pakai email lain."){
                    firstRegister()
                    util.Alert(this, message)
                }else{
                    secondRegister()
                    util.Alert(this, message)
                }
            }
            IsBtnRegistrasiClicked = false;
        } else {
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                util.Alert(this, this.getString(R.string.koneksi_mati))
            } else {
                util.Alert(this, message)
            }
            IsBtnRegistrasiClicked = false;
        }
    }

    /**
     * Shows the first registration page and sets stateRegister to 0. On phones, llHasAccount is
     * re-anchored under btnSelanjutnya so the link follows the visible button. Views looked up as
     * nullable are skipped when missing. Always returns true.
     */
    private fun firstRegister(): Boolean {
        stateRegister = 0

        findViewById<View?>(R.id.imvLogo)?.visibility = View.VISIBLE
        findViewById<View>(R.id.rlFields).visibility = View.VISIBLE
        findViewById<View?>(R.id.lnExample1)?.visibility = View.VISIBLE
        findViewById<View?>(R.id.lnExample2)?.visibility = View.GONE
        findViewById<View?>(R.id.linearLayout2)?.visibility = View.VISIBLE
        findViewById<View?>(R.id.linearLayout3)?.visibility = View.GONE
        findViewById<View>(R.id.lnHaveAccound).visibility = View.VISIBLE
        findViewById<View>(R.id.lnHaveAccound2).visibility = View.INVISIBLE
        findViewById<ConstraintLayout?>(R.id.constraintLayout5)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout?>(R.id.constraintLayout6)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.container1)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout?>(R.id.container2)?.visibility = View.GONE
        btnSelanjutnya!!.visibility = View.VISIBLE
        btnRegister!!.visibility = View.GONE

        if (isTablet == false) {
            val paramsRegister = llHasAccount!!.getLayoutParams()
            val layoutParamsRegister =
                paramsRegister as ConstraintLayout.LayoutParams
            layoutParamsRegister.leftToLeft = btnSelanjutnya!!.id
            layoutParamsRegister.rightToRight = btnSelanjutnya!!.id
            layoutParamsRegister.topToBottom = btnSelanjutnya!!.id
            llHasAccount!!.requestLayout()
        }
        return true
    }

    /**
     * Mirror of firstRegister for page two, with stateRegister 1. On phones btnSelanjutnya is made
     * INVISIBLE after being set GONE, and llHasAccount is anchored under btnRegister.
     */
    private fun secondRegister(): Boolean {
        stateRegister = 1

        findViewById<View?>(R.id.imvLogo)?.visibility = View.VISIBLE
        findViewById<View>(R.id.rlFields).visibility = View.VISIBLE
        findViewById<ConstraintLayout?>(R.id.constraintLayout5)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.constraintLayout6)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout?>(R.id.container1)?.visibility = View.GONE
        findViewById<ConstraintLayout?>(R.id.container2)?.visibility = View.VISIBLE
        btnSelanjutnya!!.visibility = View.GONE
        btnRegister!!.visibility = View.VISIBLE


        if (isTablet == false) {
            btnSelanjutnya!!.visibility = View.INVISIBLE
            val paramsRegister = llHasAccount!!.getLayoutParams()
            val layoutParamsRegister =
                paramsRegister as ConstraintLayout.LayoutParams
            layoutParamsRegister.leftToLeft = btnRegister!!.id
            layoutParamsRegister.rightToRight = btnRegister!!.id
            layoutParamsRegister.topToBottom = btnRegister!!.id
            llHasAccount!!.requestLayout()
        }
        return true
    }

    /**
     * Switches the flipper to the registration screen without animation and shows page one.
     */
    private fun registerCondition(): Boolean {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        firstRegister()
        return true
    }

    /**
     * Back walks the flow in reverse. Example on the sign-in outlet step: Back gives step 1, then
     * step 0. Then stateRegister 2 with stateLogin 0 returns to the form. From form page one, Back
     * leaves the activity.
     */
    override fun onBackPressed() {
        if (isTablet == false) {
            if (stateRegister == 1) {
                firstRegister()
            } else if (stateRegister == 2 && stateLogin == 0) {
                registerCondition()
            } else {
                if (stateLogin == 1) {
                    stateLogin = 0
                    stateLoginChanged()
                } else if (stateLogin == 2) {
                    stateLogin = 1
                    stateLoginChanged()
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            if (stateRegister == 1) {
                firstRegister()
            } else if (stateRegister == 2 && stateLogin == 0) {
                registerCondition()
            } else {
                if (stateLogin == 1) {
                    stateLogin = 0
                    stateLoginChanged()
                } else if (stateLogin == 2) {
                    stateLogin = 1
                    stateLoginChanged()
                } else {
                    super.onBackPressed()
                }
            }
        }

    }

    /**
     * Observes the shared progress LiveData for this activity's lifecycle and writes the
     * percentage into both labels. Example: progress 45 and max 180 give 25%. With max 0 the
     * division yields NaN or Infinity, which Kotlin's toInt turns into 0 or Int.MAX_VALUE.
     */
    override fun onResume() {
        super.onResume()
        var currentDataCounter = 0.0
        progressBarObservable.observe(this) {
            val max = it.max.toDouble()
            val progress = it.progress.toDouble()
            if (currentDataCounter != progress) {
                findViewById<TextView>(R.id.txtPercent)?.text =
                    (it.progress / it.max.toDouble() * 100).toInt().toString() + "%"
                findViewById<TextView>(R.id.txtPercent_register)?.text =
                    (progress / max * 100).toInt().toString() + "%"
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so a value posted here reaches every observing instance. Only
         * progress and max of the posted ProgressBar are read.
         */
        val progressBarObservable: MutableLiveData<ProgressBar> = MutableLiveData()
        /**
         * Compared against intent.action in initProperties, CekOutletBedaDevice and
         * setSuccessFcmReceived.
         */
        val INTENT_ACTION_REDOWNLOAD_DATA = "redownloadData"
    }

    override fun UserConfigurationChanged() {
    }

    /**
     * Empty, but still called once from initProperties before the business type list is requested.
     */
    private fun setDummy() {
    }
}
