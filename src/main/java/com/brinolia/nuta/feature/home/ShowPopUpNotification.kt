/*
 * Shows a pop-up for the event's external sale after dismissing any pop-up already shown under the
 * same tag.
 */
package com.brinolia.nuta.feature.home

import com.brinolia.nuta.dataclass.EventMynutaposNotif
import com.brinolia.nuta.dialog.PopUpNotificationMyNutaposDialog

internal fun MainActivity.showPopUpNotification(event: EventMynutaposNotif) {
    val noticeDialog = PopUpNotificationMyNutaposDialog(event.externalSale)

    // Doing this before the new show leaves one "popUpNotif" dialog on screen.
    supportFragmentManager.findFragmentByTag("popUpNotif")?.let {
        (it as PopUpNotificationMyNutaposDialog).dismiss()
    }

    noticeDialog.show(supportFragmentManager, "popUpNotif")
}
