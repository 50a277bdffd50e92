/*
 * Shows the hardware info layout with the same landscape dialog theme and API 26 orientation rule
 * as the contact screen. Its tutorial button sends an implicit view intent to open a video in
 * another app, and the other BaseActivity hooks are empty.
 */
package com.brinolia.nuta.feature.contact

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.utils.NutaOnClickListener

class HardwareInfoActivity: BaseActivity() {

    override fun initLayout() {
        // The theme is chosen before setContentView so that the inflated views use it.
        setTheme(if (isLandscape()) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        setNeedSetOrientation(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        setContentView(R.layout.activity_hardware_info)
    }

    override fun initProperties() {
        findViewById<Button>(R.id.btnTutorial).setOnClickListener(object :NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val i = Intent()
                // ACTION_VIEW with a web address lets the system choose a browser or video app to
                // handle it.
                i.action = Intent.ACTION_VIEW
                i.data = Uri.parse("https://www.youtube.com/watch?v=CNd2mHPj8YE")
                startActivity(i)
            }
        })
    }

    override fun initInjection() { }

    override fun destroy() { }

    override fun setError(message: String) { }

    override fun setMessage(message: String) { }

}
