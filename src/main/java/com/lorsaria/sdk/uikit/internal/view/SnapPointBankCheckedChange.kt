/*
 * Stores each checked value in a MutableState, then passes the stored value to the callback, so
 * the state is already updated whenever the callback runs.
 */
package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.runtime.MutableState

private class SnapPointBankCheckedChange(
    private val onPointBankCheckedChange: (Boolean) -> Unit,
    private val isPointOnSavedCardChecked: MutableState<Boolean>,
): Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    isPointOnSavedCardChecked.value = it
    onPointBankCheckedChange(
        isPointOnSavedCardChecked.value
    )
  }
}
