/*
 * Base class for full fragment screens. It uses the same inject, inflate and initialize sequence
 * as the dialog base class and keeps the inflated view in rootView. When there is no BaseActivity
 * host, it caches GoposOptions in goption; resetGoposOptions either hands the reset to the
 * activity or reloads the options and calls afterResetOption. It also creates empty image files
 * behind FileProvider URIs and checks permission results. Rx subscriptions passed to track are
 * collected and cleared when the view or the fragment is destroyed.
 */
package com.brinolia.nuta.base

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.utils.LoginHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID

abstract class BaseFragment : Fragment(), BaseScreen {
    /**
     * The name comes from the runtime class, so each subclass gets its own tag.
     */
    val TAG = javaClass.simpleName
    var imageUri: Uri? = null
        protected set
    /**
     * The JvmName avoids a clash with the property's own getImageUri getter. Note that
     * setImageUri() with no arguments is a different method from the protected property setter.
     */
    @JvmName("imageUriOf") fun getImageUri(): Uri? = imageUri

    /**
     * Reading rootView before onCreateView assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
        protected set
    @JvmName("rootViewOf") fun getRootView(): View = rootView

    /**
     * clear() disposes the subscriptions but leaves the composite usable, so a recreated view can
     * track new subscriptions.
     */
    private val actDisposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        initInjection(activity!! as BaseActivity)

        // This sets the same global flag that the companion init block already sets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        rootView = inflater.inflate(initLayout(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initProperties(view)
        applyRestriction(LoginHelper.getInstance().user)

        if (null != savedInstanceState)
            applyState(savedInstanceState)
    }

    /**
     * This hook runs only on the fallback path of resetGoposOptions. With a BaseActivity host, the
     * activity's own reset runs instead.
     */
    open fun afterResetOption(goposOptions: GoposOptions) {

    }

    abstract fun initLayout(): Int

    abstract fun initInjection(activity: BaseActivity)

    abstract fun initProperties(view: View)

    open fun applyRestriction(user: User?) {

    }

    /**
     * This returns false when there is no BaseActivity host.
     */
    override fun isTablet(): Boolean
        = if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.isTablet
        } else false

    /**
     * Works the same as the dialog version: "#autocut" comes first, then "#autodrawer", each added
     * only if its word appears in the address.
     */
    fun useCutDrawer(macaddress: String): String {
        var result = if (macaddress.contains("autocut")) "#autocut" else ""
        result += if (macaddress.contains("autodrawer")) "#autodrawer" else ""
        return result
    }

    @get:JvmName("activityComponentOf") val activityComponent: ActivityComponent? get() = getActivityComponent()

    fun getActivityComponent(): ActivityComponent? {
        return if (activity is BaseActivity) (activity as BaseActivity?)!!.activityComponent else null
    }

    /**
     * On the fallback path the options load once into goption and are reused until refreshGoption
     * or resetGoposOptions replaces them.
     */
    override fun getGoposOptions(): GoposOptions {
        return if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.goposOptions
        } else {
            if (goption == null) {
                goption = GoposOptions().getOptions(context)
            }
            return goption!!
        }
    }

    var goption: GoposOptions? = null

    fun refreshGoption() {
        goption = GoposOptions().getOptions(requireContext())
    }

    fun resetGoposOptions() {
        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.resetGoposOptions()
        } else {
            goption = GoposOptions().getOptions(context)
            afterResetOption(goption!!)
        }
    }

    /**
     * This falls back to true without a BaseActivity host, unlike isTablet, which falls back to
     * false.
     */
    override fun isLandscape(): Boolean
        = if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.isLandscape
        } else true

    private var imgPath: String = ""

    /**
     * Makes a "nuta" folder under the app's external pictures directory and creates an empty .jpg
     * there named by a random UUID. It stores the file's content URI in imageUri and returns it.
     */
    fun setImageUri(): Uri {
        val imagePath =
            File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta")
        imagePath.mkdirs()
        val newFile = File(imagePath, UUID.randomUUID().toString() + ".jpg")
        newFile.createNewFile()
        // context!! throws if the fragment is detached. FileProvider only resolves this authority
        // if a provider is declared with it.
        imageUri = FileProvider.getUriForFile(context!!, "com.brinolia.nuta.provider", newFile)
        imgPath = newFile.absolutePath
        return imageUri as Uri
    }

    /**
     * An empty array returns true. Any denial returns false right away, so [GRANTED, DENIED] gives
     * false.
     */
    fun isAllPermissionsGranted(grantResults: IntArray): Boolean {
        var isGranted = true
        for (grantResult in grantResults) {
            isGranted = grantResult == PackageManager.PERMISSION_GRANTED
            if (!isGranted) {
                return false
            }
        }
        return isGranted
    }

    open fun applyState(savedInstanceState: Bundle) {
        Log.e("applyState", "" + savedInstanceState)
    }

    abstract fun destroy()
    /**
     * Subclass cleanup runs first, then the framework's onDestroy, then tracked subscriptions are
     * cleared.
     */
    override fun onDestroy() {
        destroy()
        super.onDestroy()
        actDisposables.clear()
    }

    /**
     * Clearing here keeps subscriptions from outliving the view, even while the fragment instance
     * itself stays alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        actDisposables.clear()
    }


    /**
     * This is a member extension, so it can only be called inside this class or its subclasses.
     */
    fun Disposable.track() {
        actDisposables.add(this)
    }

    fun hideSoftKeyboard() {
        val activity = requireActivity()
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    companion object {
        /**
         * This runs once, when the class is first loaded.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    // track called with the subscription as argument (finance phone screens).
    @JvmName("trackOf")
    fun track(disposable: Disposable) = disposable.track()
}
