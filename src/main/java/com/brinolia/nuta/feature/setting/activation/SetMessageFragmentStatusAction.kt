/*
 * Ignores its Boolean argument and re-runs the fragment's initView. It then passes an
 * EventFragmentStatus with status 2, the purchased features and the feature list to the fragment's
 * transaction handler. Last, it publishes a refresh event so the settings left label updates.
 */
package com.brinolia.nuta.feature.setting.activation

import com.brinolia.nuta.model.EventModel.EventFragmentStatus
import com.brinolia.nuta.model.EventModel.EventRefresh

internal class SetMessageFragmentStatusAction(
    private val fragment: StatusNutaposFragment,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fragment.initView()
        fragment.settingStatusTransactionInterface.HandlingFragmentTransaction(
            EventFragmentStatus(
                2,
                fragment.purchasedFeature,
                fragment.featureItem,
            ),
        )
        fragment.rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftLabel))
    }
}
