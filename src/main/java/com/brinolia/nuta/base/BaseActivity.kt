/*
 * Base for the app's screens: it forces one locale, builds the per-activity Dagger component on
 * demand, caches the outlet options and runs a fixed startup order. onCreate loads the options and
 * then calls initLayout, initInjection and initProperties in that order. onDestroy calls the
 * subclass's destroy before the platform teardown. The class also shares helpers for orientation
 * by screen size, hiding the keyboard, restarting, tracking disposables and creating image file
 * URIs.
 */
package com.brinolia.nuta.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.injector.DaggerActivityComponent
import com.brinolia.nuta.injector.Module.ActivityModule
import com.brinolia.nuta.model.IUserStateTracker
import com.brinolia.nuta.service.ServiceTools
import com.brinolia.nuta.utils.LoginHelper
import com.zplesac.connectionbuddy.cache.ConnectionBuddyCache
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.Locale
import java.util.UUID

@SuppressLint("RestrictedApi")
abstract class BaseActivity : AppCompatActivity(), IUserStateTracker, BaseScreen {

    companion object {
        /**
         * Runs once, when the class is first loaded, and lets AppCompat inflate vector drawables
         * from resources for every screen.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun UserConfigurationChanged() {
        resetGoposOptions()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the same "in" locale tag that applyOverrideConfiguration
        // sets below.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "in"));
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val locale = Locale("in")
            // setLocale exists only from API 24; older releases only have the locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                overrideConfiguration.setLocale(locale);
            } else {
                overrideConfiguration.locale = locale
            }
        }

        super.applyOverrideConfiguration(overrideConfiguration)
    }
    fun isOutletOpen(): Boolean {
        return OpenCloseOutlet.getOutletOpening(this)!= null
    }

    /**
     * A subclass can set this to false during initProperties to keep onCreate from calling
     * setOrientation.
     */
    var needSetOrientation = true
    @JvmName("needSetOrientationTo") fun setNeedSetOrientation(value: Boolean) { needSetOrientation = value }

    /**
     * The component is built lazily on first read from this activity's module and the application
     * component, then reused; the private setter keeps it from being replaced.
     */
    var activityComponent: ActivityComponent? = null
        get() {
            if (field == null) {
                field = DaggerActivityComponent.builder()
                        .activityModule(ActivityModule(this))
                        .applicationComponent(BaseApplication.get(this).getApplicationComponent()
                        )
                        .build()
            }
            return field
        }
        private set
    @JvmName("activityComponentOf") fun getActivityComponent(): ActivityComponent? = activityComponent

    private var goposOptions: GoposOptions? = null

    /**
     * Returns the cached options, loading and caching them when none are held; the !! throws if
     * getOptions returns null.
     */
    override fun getGoposOptions(): GoposOptions {
        return goposOptions ?: run {
            val options = GoposOptions().getOptions(this)
            goposOptions = options
            options!!
        }
    }

    protected var imageUri: Uri? = null
    @JvmName("imageUriOf") fun getImageUri(): Uri? = imageUri

    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Passing null instead of savedInstanceState means the framework restores no saved state,
        // such as fragments.
        super.onCreate(null)
        // Options are loaded before the subclass hooks so that initLayout, initInjection and
        // initProperties can read them.
        goposOptions = GoposOptions().getOptions(this)
        initLayout()
        initInjection()
        initProperties()
        // This runs after initProperties, so a call to setNeedSetOrientation(false) there takes
        // effect.
        if (needSetOrientation) setOrientation()

        /** initialize broadcaster  */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        applyRestriction(LoginHelper.getInstance().user)
        if(savedInstanceState != null) ConnectionBuddyCache.clearLastNetworkState(this)

        goposOptions?.let {
            // For example, OutletID 7 and DeviceNo 2 give the Crashlytics user id "Outlet7.2".
            FirebaseCrashlytics.getInstance().setUserId("Outlet" + it.OutletID.toString() + "." + it.DeviceNo)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
    }
    open fun afterResetOption(goption: GoposOptions){ }
    fun resetGoposOptions(){
        goposOptions = GoposOptions().getOptions(this)
        afterResetOption(goposOptions!!)
    }
    protected abstract fun initLayout()
    // android-all 35's Context holds a public destroy(): the screens' cleanup overrides it
    abstract override fun destroy()
    protected abstract fun initInjection()
    protected abstract fun initProperties()

    /**
     * A smallest screen width of 600dp or more counts as a tablet, so 600 gives true and 599 gives
     * false.
     */
    override fun isTablet(): Boolean {
        getMetrics()
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    fun useCutDrawer(macaddress: String): String {
        var config = ""
        // The two checks are independent and run in a fixed order: a string with both markers
        // yields "#autocut#autodrawer", and one with neither yields an empty string.
        if (macaddress.contains("autocut")) config += "#autocut"
        if (macaddress.contains("autodrawer")) config += "#autodrawer"
        return config
    }

    @get:JvmName("metricsOf") val metrics: DisplayMetrics get() = getMetrics()

    fun getMetrics(): DisplayMetrics {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    /**
     * Tablets are locked to landscape and phones to portrait.
     */
    fun setOrientation() {
        requestedOrientation = if (isTablet())
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun isLandscape(): Boolean{
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)

        // Only a width smaller than the height counts as portrait, so a square display such as 800
        // by 800 reports landscape.
        val orientation = if (point.x < point.y) ORIENTATION_PORTRAIT else ORIENTATION_LANDSCAPE

        return orientation == ORIENTATION_LANDSCAPE
    }

    protected fun getAndroidId(activity: AppCompatActivity): String{
        return Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }
    override fun onDestroy(){

        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText) {
            val view = this.currentFocus
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
        // On phones with a valid referral code, stores the last banner time, or 0 when lastMillis
        // holds no value.
        if(!isTablet() && NutaposLiteOfferDialogFragment.isReferalCodeValid(this)) {
            CustomPreference.saveLong(applicationContext,"lastmilisWhenBannerShown", NutaposLiteOfferDialogFragment.lastMillis.value ?: 0L)
        }

        // Subclass cleanup runs before super.onDestroy.
        destroy()
        super.onDestroy()
    }

    fun hideSoftKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText) {
            val view = this.currentFocus
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Finishes the activity and relaunches it with the same intent, so it starts again through
     * onCreate with its original extras.
     */
    fun RestartActivity(){
        finish()
        startActivity(intent)
    }

    fun RestartActivity(intent: Intent){
        finish()
        startActivity(intent)
    }

    override fun onResume() {
        if(!ServiceTools.isServiceRunning(this, "CloudService")){
            goposOptions?.let {
                if(it.OutletID > 0){
                }
            }
        }
        super.onResume()
    }

    fun Disposable.track(){
        actDisposables.add(this)
    }

    private val actDisposables = CompositeDisposable()

    fun setImageUri(): Uri{

        val path : String;

        // From API 29 the folder is under the app's own external pictures directory, and below
        // that under the shared Pictures directory; both use a nuta subfolder.
        if (Build.VERSION.SDK_INT >= 29) {
            path = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath + "/nuta"
        } else {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/nuta"
        }

        val file = File(path)
        if (!file.exists()) file.mkdirs()

        // A random UUID name keeps each call from overwriting an earlier image; the file is
        // created empty.
        val newFile = File(file, "" + UUID.randomUUID().toString() + ".jpg")
        newFile.createNewFile()

        // The authority must match a provider authority declared for this app, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this,  "com.brinolia.nuta.provider", newFile)

        // The URI is stored so that later calls to getImageUri return the latest one.
        imageUri = uri

        return uri
    }

    open fun applyRestriction(user: User?){
    }

    abstract fun setMessage(message: String)
    abstract fun setError(message: String)

}
