/*
 * Ignores its Boolean argument, has the fragment's presenter rebuild the status screen with a flag
 * for BillingType 2, then publishes a settings left-label refresh.
 */
package com.brinolia.nuta.feature.setting.activation

import com.brinolia.nuta.model.EventModel.EventRefresh

internal class SetMessageActivationAction(
    private val fragment: StatusNutaposFragment,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fragment.activationNutaposPresenter.allDataStatusScreen(
            fragment.gp.BillingType == 2,
            fragment.gp,
        )
        fragment.rxBus.publish(EventRefresh(EventRefresh.CLASS.SettingLeftLabel))
    }
}
