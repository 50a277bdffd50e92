/*
 * Shows only its layout resource; the injection, view setup and teardown hooks it overrides from
 * the base fragment are left empty.
 */
package com.brinolia.nuta.feature.setting

import android.view.View
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment

class BlankFragment : BaseFragment() {

    override fun initLayout()= R.layout.fragment_blank
    override fun initInjection(activity: BaseActivity) {}
    override fun initProperties(view: View) {}
    override fun destroy() {}


}
