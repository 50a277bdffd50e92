/*
 * Base class for dialog screens. onCreateView runs the subclass's injection and then inflates its
 * layout; onViewCreated runs initProperties, then applyRestriction with the logged-in user, then
 * applyState only when state was restored. Options, tablet and landscape checks and the activity
 * component come from the host BaseActivity, with fixed fallbacks otherwise. A size given in
 * percent through setDialogSizeInPercent is turned into pixels in onStart and applied to the
 * window in onResume, so it must be set before onStart runs.
 */
package com.brinolia.nuta.base

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.utils.LoginHelper

abstract class BaseDialogFragment : DialogFragment(), BaseScreen {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This throws if the fragment is detached or its host is not a BaseActivity. Injection
        // runs before inflation, so injected fields are ready when initProperties runs.
        initInjection(activity!! as BaseActivity)

        return inflater.inflate(initLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initProperties(view)
        // The user may be null. The default applyRestriction does nothing, so only subclasses that
        // override it apply restrictions.
        applyRestriction(LoginHelper.getInstance().user)

        if (null != savedInstanceState)
            applyState(savedInstanceState)
    }

    abstract fun initLayout(): Int

    abstract fun initInjection(activity: BaseActivity)

    abstract fun initProperties(view: View)

    open fun applyRestriction(user: User?) {

    }

    /**
     * The JvmName keeps the property getter from clashing with the explicit getActivityComponent()
     * method on the JVM.
     */
    @get:JvmName("activityComponentOf") val activityComponent: ActivityComponent? get() = getActivityComponent()

    fun getActivityComponent(): ActivityComponent? {
        // This returns null whenever the host is not a BaseActivity.
        return if (activity is BaseActivity) (activity as BaseActivity?)!!.activityComponent else null
    }

    /**
     * Without a BaseActivity host, the options are read again from the context on every call and
     * are not cached.
     */
    override fun getGoposOptions(): GoposOptions {
        return if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.goposOptions
        } else GoposOptions().getOptions(context)
    }

    override fun isTablet(): Boolean
        = if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.isTablet
        } else false

    /**
     * This is a plain substring check. "X#autocut" gives "#autocut", and an address with both
     * words gives "#autocut#autodrawer", always in that order.
     */
    fun useCutDrawer(macaddress: String): String {
        var result = if (macaddress.contains("autocut")) "#autocut" else ""
        result += if (macaddress.contains("autodrawer")) "#autodrawer" else ""
        return result
    }

    /**
     * This falls back to false without a BaseActivity host, while BaseFragment falls back to true.
     */
    override fun isLandscape(): Boolean
        = if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity?)!!.isLandscape
        } else false

    fun hideSoftKeyboard() {
        val activity = requireActivity()
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // requireView throws if this is called before the view exists or after it is gone.
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    open fun applyState(savedInstanceState: Bundle) {
        Log.e("applyState", "" + savedInstanceState)
    }

    abstract fun destroy()
    /**
     * The subclass cleanup in destroy runs before the framework's own onDestroy.
     */
    override fun onDestroy() {
        destroy()
        super.onDestroy()
    }

    /**
     * A zero _width turns off all custom sizing in onStart and onResume.
     */
    var _width = 0
    var _height = 0
    private var pixelWidth = 0
    private var pixelHeight = 0
    fun setDialogSizeInPercent(w: Int, h: Int) {
        _width = w
        _height = h
    }

    override fun onStart() {
        super.onStart()
        // This computes pixel sizes from the percentages in _width and _height on each
        // onStart, e.g. 60 on a 1000px-wide screen gives 600.
        if (_width != 0) {
            // Tablets use the given percentages of the screen; phones nearly fill it
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            if (isTablet) {
                // Integer division truncates, so 33 percent of a 1001px width gives 330.
                pixelWidth = size.x * _width / 100
                pixelHeight = size.y * _height / 100
            } else {
                // On phones the percentages are ignored: each side loses a margin dimension, for
                // example a 1080px width minus margin_tiny.
                pixelWidth = size.x - resources.getDimension(R.dimen.margin_tiny).toInt()
                pixelHeight = size.y - resources.getDimension(R.dimen.margin_small).toInt()
            }
        }
    }

    /**
     * onResume follows onStart, so the pixel sizes are already computed, and the layout is applied
     * again on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (_width != 0) {
            if (isTablet) {
                dialog!!.window!!.setLayout(pixelWidth, pixelHeight)
            } else {
                // On phones pixelHeight is computed but not used, because the height is always
                // MATCH_PARENT.
                dialog!!.window!!.setLayout(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
}
