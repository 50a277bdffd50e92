/*
 * Mirrors each CVV focus change into a MutableState<Boolean>, so composables reading that state
 * recompose with the new flag.
 */
package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.runtime.MutableState

private class SnapCvvFocusChange(
    private val isCvvTextFieldFocused: MutableState<Boolean>
): Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    isCvvTextFieldFocused.value = it
  }
}
