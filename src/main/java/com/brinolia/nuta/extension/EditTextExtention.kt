/*
 * Turns an EditText into a live-formatted number field: the TextWatcher rewrites the text on each
 * change through util.formatStringOnTextChanged, optionally with an "Rp " prefix, and restores the
 * cursor relative to the end. The RuleOnTextChanged flag is off during the rewrite, so the setText
 * calls it makes pass through without formatting again. The caller's own watcher gets every
 * callback, nested ones included.
 */
package com.brinolia.nuta.extension

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.brinolia.nuta.utils.util

fun EditText.watch(
    context: Context,
    watcher: TextWatcher?,
    withRp: Boolean,
    allowMinus: Boolean = true,
    allowDecimal: Boolean = true,
    ruleOnTextChanged: RuleOnTextChanged = RuleOnTextChanged(),
) {
    this.addTextChangedListener(object : TextWatcher {
        // Holds the text as it was just before the current edit, filled in beforeTextChanged.
        var prevString = ""

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (ruleOnTextChanged.callOnTextChanged) {
                ruleOnTextChanged.setCallOnTextChanged(false)
                // Characters after the cursor; with 6 characters and the cursor at 4 this is 2.
                val initCount = this@watch.text.toString().length - this@watch.selectionStart
                val befor1 = this@watch.text.toString().length
                var d = ""
                var text = s.toString()
                if (text.isNotEmpty()) {
                    // A '.' typed at the end, when the prior text had no ',', becomes a ','
                    // appended after formatting.
                    if (text[text.length - 1] == '.' && !prevString.contains(',')) {
                        d = ","
                    }
                    val current = text.contains("-")
                    // A newly typed '-' anywhere discards the edit and prefixes the previous text
                    // with '-'; a '+' drops that leading character again.
                    if (current && !prevString.contains('-')) {
                        text = "-$prevString"
                    } else if (text.contains("+") && prevString.contains('-')) {
                        text = prevString.substring(1)
                    }
                }
                text = if (!allowDecimal) text.replace(",", "") else text
                text = if (!allowMinus) text.replace("-", "") else text
                text = util.formatStringOnTextChanged(context,text).toString()
                if (withRp) {
                    this@watch.setText("Rp $text$d")
                } else {
                    this@watch.setText("$text$d")
                }
                // Continuing the example, a formatted length of 7 gives after 0 and selection 7 +
                // 0 - 2 = 5, leaving two characters after the cursor; if the value is out of range
                // the cursor goes to the end.
                val after = this@watch.text.toString().length - befor1 - 1
                val after1 = if (after < 0) 0 else after
                if (initCount > 0) {
                    if (this@watch.text.toString().length + after1 - initCount > 0 && this@watch.text.toString().length > this@watch.text.toString().length + after1 - initCount) {
                        this@watch.setSelection(this@watch.text.toString().length + after1 - initCount)
                    } else {
                        this@watch.setSelection(this@watch.text.toString().length)
                    }
                } else {
                    this@watch.setSelection(this@watch.text.toString().length)
                }
                ruleOnTextChanged.setCallOnTextChanged(true)
            }
            // The caller sees the formatted text but the start, before and count of the original
            // edit.
            watcher?.onTextChanged(this@watch.text, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {
            watcher?.afterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            watcher?.beforeTextChanged(s, start, count, after)
            prevString = s.toString()
        }
    })
}

/**
 * Plain variant: no "Rp " prefix, minus and decimals allowed, a fresh rule object.
 */
fun EditText.watch(context: Context, textWatcher: TextWatcher?) {
    watch(context, textWatcher, false)
}

fun EditText.textToString(): String {

    return this.text.toString()
}

fun EditText.textToInt(): Int {
    // Throws NumberFormatException on empty or formatted text.
    return this.text.toString().toInt()
}

fun EditText.textToDouble(): Double {
    return this.text.toString().toDouble()
}

fun EditText.textToFloat(): Float {
    return this.text.toString().toFloat()
}
