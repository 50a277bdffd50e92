/*
 * Records each point-bank checked value in CardItemState.pointBankChecked; it calls no callback,
 * only updates that field.
 */
package com.lorsaria.sdk.uikit.internal.view

private class InputNewPointBankCheckedChange(
  private val state: CardItemState,
) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    state.pointBankChecked = it
  }
}
