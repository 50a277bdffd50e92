/*
 * Handles the edit-profile popup's save by copying name, address, phone and logo path into the
 * activity's goposOptions, with each null turned into an empty string, then persisting them with
 * Save.
 */
package com.brinolia.nuta.feature.home

import android.view.View
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.dialog.EditProfilePopup

class ProfileSaveListener(
    private val activity: MainActivity,
    private val header: View
) : EditProfilePopup.Interface {
    override fun onSave(name: String?, address: String?, noHp: String?, path: String?) {
        activity.goposOptions.CompanyName = name ?: ""
        activity.goposOptions.CompanyAddress = address ?: ""
        activity.goposOptions.CompanyPhone = noHp ?: ""
        activity.goposOptions.CompanyLogoLinkTmp = path ?: ""
        // no logo path means the logo is to be removed
        if (path == null) activity.goposOptions.HapusLogo = true
        // Save returns an empty string on success, which updates the header's place name and
        // address and dismisses the popup; any other string is shown through setError.
        val s = activity.goposOptions.Save(activity)
        if (s.isEmpty()) {
            (header.findViewById(R.id.tvPlaceName) as TextView).text = activity.goposOptions.CompanyName
            (header.findViewById(R.id.tvPlaceAddress) as TextView).text = activity.goposOptions.CompanyAddress

            activity.editProfilePopup?.dismiss()
        } else activity.setError(s)
    }
}
