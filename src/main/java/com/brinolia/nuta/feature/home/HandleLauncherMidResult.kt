package com.brinolia.nuta.feature.home

/**
 * After the payment screen returns OK: the activation screen is shown so the new subscription
 * status is read again.
 */
internal fun handleLauncherMidResult(activity: MainActivity) {
    activity.showMenuActivation()
}
