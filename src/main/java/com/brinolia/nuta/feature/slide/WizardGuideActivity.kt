/*
 * Runs the onboarding wizard. It builds a pager adapter sized for the device, attaches it to the
 * ViewPager, and links the tab strip to the same pager. Its buttons open RegisterCloudActivity and
 * finish this activity, so going back does not return to the wizard. On phones, the skip text
 * hides on the last of the six pages.
 */
package com.brinolia.nuta.feature.slide

import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.register.RegisterCloudActivity

class WizardGuideActivity : BaseActivity() {
    lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun initLayout() {
        setContentView(R.layout.wizard_activity)
    }

    override fun initProperties() {
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, this)
        // istablet must be set before the adapter reaches the pager, because the pager reads
        // getCount when it is attached.
        mSectionsPagerAdapter!!.istablet = isTablet()

        findViewById<ViewPager>(R.id.pager).adapter = mSectionsPagerAdapter

        val tabs = findViewById<TabLayout>(R.id.tabDots)
        // The tabs are built from the adapter's pages and take their labels from getPageTitle,
        // which returns empty strings.
        tabs.setupWithViewPager(findViewById<ViewPager>(R.id.pager))

            // Skipping opens RegisterCloudActivity without any extra and closes the wizard.
            findViewById<TextView>(R.id.txtLewati).setOnClickListener {
                startActivity(Intent(this, RegisterCloudActivity::class.java))
                finish()
            }

        if (isTablet()){
            // Safe calls leave the listener unset when the layout in use has no such button. The
            // register button passes SudahPunyaAkun as false and the login button passes true.
            findViewById<Button>(R.id.btnRegisterNew)?.setOnClickListener {
                val intent = Intent(this, RegisterCloudActivity::class.java).apply {
                    putExtra("SudahPunyaAkun", false)
                }
                startActivity(intent)
                finish()
            }
            findViewById<TextView>(R.id.btnLoginNew)?.setOnClickListener {
                val intent = Intent(this, RegisterCloudActivity::class.java).apply {
                    putExtra("SudahPunyaAkun", true)
                }
                startActivity(intent)
                finish()
            }
        }

        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                Log.e("Wizard", "Page Selected to position : $position")
                // Tablets skip this check, so the skip text stays as the layout defines it on
                // every tablet page.
                if (!this@WizardGuideActivity.isTablet()){
                    // Index 5 is the sixth and last phone page. Leaving it makes the skip text
                    // visible again.
                    if (position == 5) {

                        findViewById<TextView>(R.id.txtLewati).invisible()

                    } else {
                        findViewById<TextView>(R.id.txtLewati).visible()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

    }

    override fun initInjection() {}

    override fun destroy() {

    }

    override fun setMessage(message: String) {

    }

    override fun setError(message: String) {

    }
}
