/*
 * Writes each CVV focus change into CardItemState.cvvTextFieldFocused, replacing the previous
 * flag.
 */
package com.lorsaria.sdk.uikit.internal.view

private class InputNewCvvFocusChange(
  private val state: CardItemState,
) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    state.cvvTextFieldFocused = it
  }
}
