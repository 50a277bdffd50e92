/*
 * Hosts the settings screen as two panes: a menu fragment in frameSettingLeft and a detail
 * fragment swapped into frameSettingRight by menu index. initInjection injects dependencies and
 * attaches the presenter. initProperties then creates each child fragment once, sizes both panes
 * from integer resources, installs the menu and starts the presenter's menu-click listening with
 * the current orientation. Every swap reuses the same instances held in fields, which lets
 * backPress match the visible detail fragment. In portrait, back toggles between panes; in
 * landscape, it is forwarded to certain detail fragments.
 */
package com.brinolia.nuta.feature.setting

import android.view.View
import android.widget.LinearLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.home.MainActivity
import kotlinx.android.synthetic.main.fragment_two_side.*
import javax.inject.Inject

class SettingFragment : BaseFragment(), SettingInterface, InterfaceBackHandling {


    @Inject
    lateinit var settingPresenter : SettingPresenter

    @Inject
    lateinit var rxBus : RxBus
    lateinit var settingLeftFragment: SettingLeftFragment
    lateinit var settingPrintFragment: SettingPrintFragment
    lateinit var settingCashierFragment: SettingCashierFragment
    lateinit var settingModuleFragment: SettingModuleFragment
    lateinit var settingTableFragment: SettingTableFragment
    lateinit var settingUserAccessFragment: SettingUserAccessFragment
    lateinit var settingResetDataFragment: SettingResetDataFragment
    lateinit var settingNutacloudFragment: SettingNutacloudFragment
    lateinit var settingStatusFragment: SettingStatusFragment
    lateinit var settingSupportFragment: SettingSupportFragment
    lateinit var settingLayoutNotaFragment: SettingLayoutNotaFragment
    lateinit var settingStockFragment : SettingStockFragment
    lateinit var settingPresenceFragment: SettingPresenceFragment
    lateinit var fragmentActivation: FragmentActivation

    override fun initLayout(): Int = R.layout.fragment_two_side

    /**
     * Injection has to run before attachView, because reading the lateinit settingPresenter
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun initInjection(activity: BaseActivity) {
        (getActivityComponent())?.inject(this)
        settingPresenter.attachView(this)
    }

    /**
     * Fragment instances are created here, so anything touching these lateinit fields before this
     * runs throws, except updatedModulConfiguration, which checks first.
     */
    override fun initProperties(view: View) {

        settingLeftFragment = SettingLeftFragment()
        settingPrintFragment = SettingPrintFragment()
        settingModuleFragment = SettingModuleFragment()
        settingTableFragment = SettingTableFragment()
        settingUserAccessFragment = SettingUserAccessFragment()
        settingResetDataFragment = SettingResetDataFragment()
        settingNutacloudFragment = SettingNutacloudFragment()
        settingStatusFragment = SettingStatusFragment()
        settingSupportFragment = SettingSupportFragment()
        settingLayoutNotaFragment = SettingLayoutNotaFragment()
        settingCashierFragment = SettingCashierFragment()
        settingStockFragment = SettingStockFragment()
        settingPresenceFragment = SettingPresenceFragment()
        fragmentActivation = FragmentActivation()

        // The casts assume frameLeft and frameRight are direct children of a LinearLayout in
        // fragment_two_side; reading the weights from resources lets them differ per configuration
        // qualifier.
        val paramLeft = frameLeft.layoutParams as LinearLayout.LayoutParams
        paramLeft.weight = resources.getInteger(R.integer.weight_left_setting).toFloat()

        val paramRight = frameRight.layoutParams as LinearLayout.LayoutParams
        paramRight.weight = resources.getInteger(R.integer.weight_right_setting).toFloat()
        // the cashier's receipt pane beside them holds nothing here
        lyLeftSide.visibility = View.GONE

        childFragmentManager
                .beginTransaction()
                .replace(R.id.frameSettingLeft, settingLeftFragment)
                .commit()

        // Sends the orientation at the time of this call; a later rotation is not passed on from
        // here.
        settingPresenter.listenMenuClick(isLandscape())
    }

    /**
     * Maps a menu index to a detail fragment; the order differs from the field order, e.g. 1 shows
     * layout nota and 3 shows stock. replace keeps a single fragment in frameSettingRight.
     * commitAllowingStateLoss lets a swap go through after state is saved, but that swap may not
     * be restored. Indices outside 0..10 do nothing.
     */
    override fun setMenuPosition(position: Int) {
        when (position) {
            0 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingPrintFragment)
                        .commitAllowingStateLoss()
            }
            1 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingLayoutNotaFragment)
                        .commitAllowingStateLoss()
            }

            2 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingCashierFragment)
                        .commitAllowingStateLoss()
            }
            3 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingStockFragment)
                        .commitAllowingStateLoss()
            }
            4 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingTableFragment)
                        .commitAllowingStateLoss()
            }
            5 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingPresenceFragment)
                        .commitAllowingStateLoss()
            }
            6 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingUserAccessFragment)
                        .commitAllowingStateLoss()
            }
            7 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingSupportFragment)
                        .commitAllowingStateLoss()
            }
            8 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingNutacloudFragment)
                        .commitAllowingStateLoss()
            }
            9 -> {
                childFragmentManager
                        .beginTransaction()
                        .replace(R.id.frameSettingRight, settingStatusFragment)
                        .commitAllowingStateLoss()
            }
            // Swaps no fragment; the safe cast means nothing happens when the host is not a
            // MainActivity.
            10 -> {
                (activity as? MainActivity)?.showMenuHistoryActivation()
            }
        }
    }

    /**
     * Forwards only when the table fragment exists and is resumed, so a call before initProperties
     * or while another pane is shown is dropped.
     */
    fun updatedModulConfiguration() {
        if (this::settingTableFragment.isInitialized && settingTableFragment.isResumed) {
            settingTableFragment.updatedModulConfiguration()
        }
    }

    override fun hideRight() {
        frameRight.visibility = View.GONE
    }

    override fun hideLeft() {
        frameLeft.visibility = View.GONE
    }

    override fun showLeft() {
        frameLeft.visibility = View.VISIBLE
    }

    override fun showRight() {
        frameRight.visibility = View.VISIBLE
    }

    /**
     * Portrait: if the menu is hidden, it reopens the menu and hides the detail, then returns
     * false. If the menu is already shown, it returns true. Landscape: the result comes from the
     * visible detail fragment for four of them; any other fragment, e.g. stock, gives true.
     */
    override fun backPress(): Boolean {
        if (!isLandscape()) {
            if (frameLeft.visibility == View.GONE) {
                showLeft()
                hideRight()
                return false
            } else {
                return true
            }
        }else{
            // This is null when no detail has been chosen yet; null matches no branch and ends in
            // true.
            val frag = childFragmentManager.findFragmentById(R.id.frameSettingRight)
            // These compare against the held instances, which works because setMenuPosition always
            // places those same objects.
            if (frag == settingStatusFragment){
                return settingStatusFragment.backPress()
            }else if (frag == settingPrintFragment){
                return settingPrintFragment.backPress()
            } else if (frag == settingCashierFragment){
                return settingCashierFragment.backPress()
            }else if (frag == settingNutacloudFragment){
                return settingNutacloudFragment.backPress()
            }
        }

        return true
    }

    /**
     * Errors and messages from the presenter are ignored by this screen.
     */
    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    /**
     * Pairs with attachView in initInjection.
     */
    override fun destroy() {
        settingPresenter.detachView()
    }
}
