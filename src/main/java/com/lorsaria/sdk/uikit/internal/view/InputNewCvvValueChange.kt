/*
 * Forwards each CVV TextFieldValue as received to the wrapped callback; this class applies no
 * formatting or validation of its own.
 */
package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.ui.text.input.TextFieldValue

private class InputNewCvvValueChange(
  private val onCvvValueChange: (TextFieldValue) -> Unit,
) : Function1<TextFieldValue, Unit> {
  override fun invoke(it: TextFieldValue) {
    onCvvValueChange(it)
  }
}
