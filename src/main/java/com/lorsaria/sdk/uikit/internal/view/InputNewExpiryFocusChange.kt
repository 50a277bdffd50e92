/*
 * Stores each expiry field focus change in CardItemState.expiryTextFieldFocused, overwriting the
 * earlier value.
 */
package com.lorsaria.sdk.uikit.internal.view

private class InputNewExpiryFocusChange(
  private val state: CardItemState,
) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    state.expiryTextFieldFocused = it
  }
}
