/*
 * Hosts the reset-data fragment full screen, using the layout's toolbar as the action bar with an
 * Up arrow and placing the fragment into the frame container.
 */
package com.brinolia.nuta.feature.setting

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity

class SettingResetDataActivity : BaseActivity() {
    lateinit var settingResetDataFragment: SettingResetDataFragment
    override fun initInjection() {}
    override fun initLayout() {
        setContentView(R.layout.activity_fragment)
        settingResetDataFragment = SettingResetDataFragment()
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.reset_data)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * This reads the lateinit fragment, so initLayout must have run first; commitAllowingStateLoss
     * commits even after state is saved, at the risk of the change being lost on restore.
     */
    override fun initProperties() {
        supportFragmentManager.beginTransaction().replace(R.id.frame, settingResetDataFragment).commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow just closes this activity.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setError(message: String) {}
    override fun setMessage(message: String) {}
    override fun destroy() {}
}
