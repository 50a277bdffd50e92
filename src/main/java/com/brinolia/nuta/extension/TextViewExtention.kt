/*
 * Adds a TextWatcher that acts only in afterTextChanged. Each call adds another watcher, so
 * calling it twice on one field runs both actions.
 */
package com.brinolia.nuta.extension

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls action with the field's text after every change.
 */
fun EditText.onTextChange(action: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string.
            action(s?.toString() ?: "")
        }
    })
}
