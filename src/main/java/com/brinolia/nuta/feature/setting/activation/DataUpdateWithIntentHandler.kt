/*
 * Reacts to an option response. A "Resto" basic price variant on a non-tablet asks MainActivity to
 * show its variant-change dialog; otherwise the presenter's view receives the stored dataTag and
 * intent.
 */
package com.brinolia.nuta.feature.setting.activation

import android.app.Activity
import android.content.Intent
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.network.OptionResponse

internal class DataUpdateWithIntentHandler(
    private val isTablet: Boolean,
    private val activity: Activity,
    private val presenter: ActivationNutaposPresenter,
    private val dataTag: String?,
    private val intent: Intent?
) : (OptionResponse) -> Unit {

    override fun invoke(option: OptionResponse) {
        // Reads only option.data[0], so an empty data list throws. The check is a case-insensitive
        // substring match.
        if (option.data[0].basic_price_varian.contains(
                "Resto",
                ignoreCase = true
            ) && !isTablet
        ) {
            // If activity is not a MainActivity, nothing happens and the view gets no update
            // event.
            if (activity is MainActivity) activity.showDialogBasicVarianChange()
        } else {
            presenter.mvpView?.setDataUpdateEvent(dataTag, intent)
        }
    }
}
