/*
 * Shows the presence settings as three switches bound to GoposOptions and saves each change at
 * once. Absensi stores 0 for off, 1 for on without photo and 2 for on with photo, so the presence
 * and photo switches together decide one value. A shared preference flag can make the screen
 * scroll to its bottom once when it opens. Each change is saved and reported to MainActivity when
 * that is the host.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.view.View
import androidx.core.widget.NestedScrollView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import kotlinx.android.synthetic.main.fragment_setting_presence.*

class SettingPresenceFragment : BaseFragment() {

    var position = 0

    override fun destroy() {

    }

    override fun initInjection(activity: BaseActivity) {

    }

    override fun initLayout(): Int {
        return R.layout.fragment_setting_presence
    }

    override fun initProperties(view: View) {

        val mOptions = getGoposOptions()
        // Stores the presence mode, read fresh from the saved options when the screen opens, under
        // latest_absensi_mode.
        SessionManager(context).setInt("latest_absensi_mode", GoposOptions().getOptions(context).Absensi)
        requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE).apply {
            position =  getInt("position",0)
        }



        // Scroll to the bottom once when requested, then reset the stored flag
        if(position == 1)
        {




            // post waits until the view is laid out, so fullScroll works with the real content
            // height.
            svPresence.post {
                svPresence.fullScroll(NestedScrollView.FOCUS_DOWN)

            }


            // Setting the flag back to 0 makes the scroll happen only on this opening.
            requireContext().getSharedPreferences("position_preference", Context.MODE_PRIVATE)
                .edit().putInt("position", 0).apply()
        }



        // Starting states are set before the listeners are attached, so setting them saves
        // nothing; the listeners are attached only if this setup succeeded.
        kotlin.runCatching {
            swPrecenseWithPhoto.isChecked =
                (mOptions.Absensi == 2)

            swPresence.isChecked =
                (mOptions.Absensi != 0)

            swAccess.isChecked =
                (mOptions.AccessPermission.toBoolean())


            llPresenceWithPhoto.visibleIf(mOptions.Absensi != 0)
            llExample.visibleIf(mOptions.Absensi != 0)
        }.onSuccess {
            swPrecenseWithPhoto.setOnCheckedChangeListener { compoundButton, b ->
                mOptions.Absensi =
                    (if (b) 2 else 1)
                // Saving at once and calling onDataUpdate with "Modul" lets the host refresh after
                // every toggle.
                mOptions.Save(requireContext())
                (activity as? MainActivity)?.let {
                    it.onDataUpdate("Modul", null)
                }
            }


            // The photo row and the example row are shown or hidden to follow this switch.
            swPresence.setOnCheckedChangeListener { compoundButton, b ->
                llPresenceWithPhoto.visibleIf(b)
                llExample.visibleIf(b)
                // Turning presence on keeps the photo setting shown by its switch; off sets 0.
                mOptions.Absensi =
                    (if (b) (if (swPrecenseWithPhoto.isChecked) 2 else 1) else 0)
                mOptions.Save(requireContext())
                (activity as? MainActivity)?.let {
                    it.onDataUpdate("Modul", null)
                }
            }

            swAccess.setOnCheckedChangeListener { compoundButton, b ->
                mOptions.AccessPermission =
                    (if (b) 1 else 0)
                mOptions.Save(requireContext())
                (activity as? MainActivity)?.let {
                    it.onDataUpdate("Modul", null)
                }
            }


        }
    }
}
