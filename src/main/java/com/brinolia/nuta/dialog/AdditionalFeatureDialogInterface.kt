/*
 * Callbacks a dialog reports to its host: dismissal, showing and a setting request by position.
 */
package com.brinolia.nuta.dialog

interface AdditionalFeatureDialogInterface {
    fun onDialogDismissed()
    fun onGoToSetting(position: Int)
    fun onDialogShowing()
}
