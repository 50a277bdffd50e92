/*
 * Callback that children use to ask the host to show a page.
 */
package com.brinolia.nuta.feature.setting

import com.brinolia.nuta.model.EventModel.EventFragmentStatus

interface SettingStatusTransactionInterface {
    fun HandlingFragmentTransaction(data: EventFragmentStatus)
}
