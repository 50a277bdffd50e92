/*
 * Hosts a ReportCloudFragment as the only content of this activity, placed in the R.id.frame
 * container from its layout. The other base-class hooks are left empty, so this screen does no
 * injection and shows no messages or errors.
 */
package com.brinolia.nuta.feature.report

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity

class ReportCloudActivity : BaseActivity() {

    override fun initLayout() {
        setContentView(R.layout.activity_report_cloud)
    }

    override fun initProperties() {
        // The fragment instance is kept in a field so it can be reached after the transaction.
        // Replace puts it into the frame container from the layout set in initLayout.
        reportCloudFragment = ReportCloudFragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.frame, reportCloudFragment)
                .commit()
    }

    override fun initInjection() {}
    override fun setMessage(message: String) {}
    override fun setError(message: String) {}
    override fun destroy() {}

    lateinit var reportCloudFragment: ReportCloudFragment
}
