/*
 * Adapts a card-number callback into a function object, passing each new TextFieldValue to it
 * unchanged.
 */
package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.ui.text.input.TextFieldValue

private class InputNewCardNumberValueChange(
  private val onCardNumberValueChange: (TextFieldValue) -> Unit,
) : Function1<TextFieldValue, Unit> {
  override fun invoke(it: TextFieldValue) {
    onCardNumberValueChange(it)
  }
}
