/*
 * Hosts a child fragment container that starts on StatusNutaposFragment and swaps in other pages
 * when a child calls back through HandlingFragmentTransaction with an EventFragmentStatus
 * position. Children get this fragment as their callback through newInstance. Each swap replaces
 * the frameLayout content and pushes a back-stack entry. currentPage keeps the last requested
 * position so backPress can decide between popping a child entry and handing control back to the
 * activity.
 */
package com.brinolia.nuta.feature.setting

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.activation.AdditionalItemFragment
import com.brinolia.nuta.feature.setting.activation.SettingPerTransactionFragment
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment
import com.brinolia.nuta.model.EventModel.EventFragmentStatus

class SettingStatusFragment : BaseFragment(), SettingStatusTransactionInterface,
    InterfaceBackHandling {
    /**
     * Zero stands for the status page; only HandlingFragmentTransaction changes it, and popping
     * the back stack leaves it as it was.
     */
    private var currentPage = 0
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
    }

    /**
     * The start page is pushed onto the back stack too, so the count is already 1 while it shows.
     * commitAllowingStateLoss lets this commit run even after the state has been saved.
     */
    override fun initProperties(view: View) {
        val nutaposFragment = StatusNutaposFragment.newInstance(this)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.frameLayout, nutaposFragment)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    override fun destroy() {}


    override fun initLayout(): Int {
        return R.layout.fragment_status_fragment
    }

    override fun backPress(): Boolean {
        // Pops only when more than one entry exists and the last requested page is not 0. For
        // example, after moving to page 1 the count is 2 and currentPage is 1, so one entry is
        // popped.
        if ((childFragmentManager.backStackEntryCount) > 1 && currentPage != 0) {
            childFragmentManager.popBackStack()
        } else {
            // On phones this selects bottom-navigation index 3, shows the bar and returns false;
            // on tablets it returns true without touching the activity.
            if (!isTablet()) {
                (activity as? MainActivity)?.apply {
                    switchBottomNavigation(3)
                    showBottomNavigation(true)
                }
                return false
            }
            return true
        }
        return false
    }

    /**
     * The position is recorded before the swap: 1 shows SettingPerTransactionFragment, 2 shows
     * AdditionalItemFragment, and any other value shows the status page again.
     */
    override fun HandlingFragmentTransaction(data: EventFragmentStatus) {
        currentPage = data.position
        when (data.position) {
            1 -> {
                val fragment = SettingPerTransactionFragment.newInstance(data, this)
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameLayout, fragment)
                    .addToBackStack(null)
                    .commit()
            }
            2 -> {
                val additionalItemFragment = AdditionalItemFragment.newInstance(data, this)
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameLayout, additionalItemFragment)
                    .addToBackStack(null)
                    .commit()
            }
            else -> {
                // Any position other than 1 or 2 pushes a new status page entry rather than
                // popping back to the first one.
                val nutaposFragment = StatusNutaposFragment.newInstance(this)
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.frameLayout, nutaposFragment)
                    .addToBackStack(null)
                    .commit()
            }
        }
    }
}
