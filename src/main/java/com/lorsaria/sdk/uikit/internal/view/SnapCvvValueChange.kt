package com.lorsaria.sdk.uikit.internal.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.lorsaria.sdk.uikit.internal.util.SnapCreditCardUtil

/**
 * Passes on the formatted CVV and reports whether the entered CVV is invalid.
 */
private class SnapCvvValueChange(
    private val onCvvValueChange: (TextFieldValue) -> Unit,
    private val onIsCvvInvalidValueChange: (Boolean) -> Unit,
    private val isCvvInvalid: MutableState<Boolean>
): Function1<TextFieldValue, Unit>  {
  override fun invoke(it: TextFieldValue) {
    // The callback receives the formatted value, so the field shows formatting applied on every
    // keystroke.
    val formattedCvv = SnapCreditCardUtil.formatCvv(it)
    onCvvValueChange(formattedCvv)

    // Validity is judged on the formatted value sent above, so it matches what the field shows.
    isCvvInvalid.value = SnapCreditCardUtil.isCvvInvalid(formattedCvv)
    // Reads back the stored flag so the callback and the state always report the same value.
    onIsCvvInvalidValueChange(
        isCvvInvalid.value
    )
  }
}
