package com.brinolia.nuta.feature.eskalasidialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.aturPlaceholder(msg: String) {
    setOnFocusChangeListener { _, hasFocus -> hint = if (hasFocus) msg else "" }
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(s.toString().isEmpty()){
                hint = msg
            } else hint = ""
        }

        override fun afterTextChanged(s: Editable?) {}
    })
    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if(text.toString().isEmpty()){
                hint = msg
            } else hint = ""
        }
    })
}
