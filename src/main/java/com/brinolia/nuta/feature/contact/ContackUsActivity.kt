/*
 * Shows the contact layout, styled as a dialog in landscape and full screen otherwise; the action
 * bar's home arrow closes it, and the other BaseActivity hooks do nothing.
 */
package com.brinolia.nuta.feature.contact

import android.os.Build
import android.view.MenuItem

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.User

class ContackUsActivity : BaseActivity() {

    override fun initLayout() {
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        // This passes false only on API 26 exactly and true on every other level.
        setNeedSetOrientation(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        setContentView(R.layout.contact_activity)
    }

    override fun initProperties() { }

    override fun initInjection() { }

    override fun destroy() { }

    override fun applyRestriction(user: User?) { }

    override fun setError(message: String) { }

    override fun setMessage(message: String) { }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
