/*
 * Passes each expiry-date TextFieldValue unchanged to the wrapped callback; this class does no
 * formatting or checking itself.
 */
package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.ui.text.input.TextFieldValue

private class InputNewExpiryDateValueChange(
  private val onExpiryDateValueChange: (TextFieldValue) -> Unit,
) : Function1<TextFieldValue, Unit> {
  override fun invoke(it: TextFieldValue) {
    onExpiryDateValueChange(it)
  }
}
