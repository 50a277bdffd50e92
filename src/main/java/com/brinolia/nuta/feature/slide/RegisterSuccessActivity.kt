/*
 * Hosts swipeable pages after registration. initProperties builds a RegisterSuccessPagerAdapter
 * over the support fragment manager, gives it the tablet flag and attaches it to the ViewPager.
 * The other overrides do nothing.
 */
package com.brinolia.nuta.feature.slide

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity

class RegisterSuccessActivity : BaseActivity() {

    private lateinit var pagerAdapter: RegisterSuccessPagerAdapter

    override fun initLayout() {
        setContentView(R.layout.activity_register_success)
    }

    override fun initProperties() {
        pagerAdapter = RegisterSuccessPagerAdapter(supportFragmentManager, this)
        pagerAdapter.isTablet = isTablet()
        findViewById<ViewPager>(R.id.vpRegisterSuccess).adapter = pagerAdapter
        // Runs after the adapter is attached, so the TabLayout builds its tabs from that adapter's
        // pages and keeps its selection in step with the pager.
        findViewById<TabLayout>(R.id.tlRegisterSuccess).setupWithViewPager(findViewById<ViewPager>(R.id.vpRegisterSuccess))

    }

    override fun destroy() {
    }

    override fun initInjection() {
    }

    override fun setError(message: String) {
    }

    override fun setMessage(message: String) {
    }

}
