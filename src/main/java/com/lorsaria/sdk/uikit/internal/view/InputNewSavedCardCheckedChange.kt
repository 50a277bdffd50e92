/*
 * Forwards each saved-card checked value as is to the wrapped callback, keeping no state itself.
 */
package com.lorsaria.sdk.uikit.internal.view

private class InputNewSavedCardCheckedChange(
  private val onSavedCardCheckedChange: (Boolean) -> Unit,
) : Function1<Boolean, Unit> {
  override fun invoke(it: Boolean) {
    onSavedCardCheckedChange(it)
  }
}
