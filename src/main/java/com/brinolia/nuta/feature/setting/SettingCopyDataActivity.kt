/*
 * Hosts the DownloadDariAwan fragment and starts a cloud download for the current outlet, either
 * after launch or when a matching broadcast arrives. initLayout attaches the fragment,
 * initProperties registers the receiver and schedules the delayed run, and destroy unregisters the
 * receiver.
 */
package com.brinolia.nuta.feature.setting

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.feature.outlet.DownloadDariAwan
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.delay

class SettingCopyDataActivity : BaseActivity(), IUpdateListener {
    private var dataUpdateEvent: DataUpdateEvent? = null
    /**
     * Set only in initLayout, and doDownloadFromCloud reads it, so a download started before
     * initLayout throws for an uninitialized lateinit property.
     */
    lateinit var settingCopyDataFragment: DownloadDariAwan

    override fun initLayout() {
        setContentView(R.layout.activity_fragment)
        settingCopyDataFragment = DownloadDariAwan()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportFragmentManager.beginTransaction().replace(R.id.frame, settingCopyDataFragment).commit()
    }

    override fun initProperties() {
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.copy_outlet)
        dataUpdateEvent = DataUpdateEvent(this)
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only this app's
        // broadcasts reach it. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                dataUpdateEvent,
                IntentFilter(util.ROOT_PACKAGE + ".importitemhistorydetail"), RECEIVER_NOT_EXPORTED
            )
        } else
            registerReceiver(
                dataUpdateEvent,
                IntentFilter(util.ROOT_PACKAGE + ".importitemhistorydetail")
            )

        lifecycleScope.launchWhenResumed {
            // Give the screen a moment before starting the automatic download
            delay(2000)
            // Nothing is downloaded on launch unless the launching intent carries a "data" extra.
            if (intent.hasExtra("data")) {
                // getStringExtra returns null when "historyID" is absent, so a missing extra gives
                // mode 2, like any value other than "1".
                if (intent.getStringExtra("historyID") == "1"){
                    doDownloadFromCloud(1)
                } else{
                    doDownloadFromCloud(2)
                }
            }
        }
    }

    private fun doDownloadFromCloud(isAuto:Int){
        settingCopyDataFragment.downloadFromCloud(getGoposOptions().OutletID, isAuto)
        settingCopyDataFragment.setName(getGoposOptions().OutletName)
    }

    override fun onDataUpdate(key: String?, payload: String?) {
        // Key and payload are ignored, and the mode is read from the launching intent as in the
        // delayed start. For example, historyID "1" gives mode 1.
        if (intent.getStringExtra("historyID") == "1"){
            doDownloadFromCloud(1)
        } else{
            doDownloadFromCloud(2)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun setMessage(message: String) {

    }

    override fun setError(message: String) {

    }

    override fun destroy() {
        // dataUpdateEvent is set only in initProperties, so the check skips unregistering when no
        // receiver was registered.
        if (dataUpdateEvent != null)
            unregisterReceiver(dataUpdateEvent)
    }

    override fun onDataUpdateWithIntent(key: String?, payload: Intent?) {

    }

    override fun initInjection() {

    }
}
