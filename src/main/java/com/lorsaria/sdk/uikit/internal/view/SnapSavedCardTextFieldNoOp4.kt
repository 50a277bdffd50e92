package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.ui.text.input.TextFieldValue

/**
 * Singleton whose invoke drops each TextFieldValue, leaving all state untouched.
 */
private object SnapSavedCardTextFieldNoOp4 : Function1<TextFieldValue, Unit> {
  override fun invoke(it: TextFieldValue) {}
}
