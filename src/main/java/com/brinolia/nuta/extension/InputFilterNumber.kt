/*
 * Input filter that drops blocked characters: "+" is always blocked, and "-", "," or "." are
 * blocked when they are not allowed.
 */
package com.brinolia.nuta.extension

import android.text.InputFilter
import android.text.Spanned

class InputFilterNumber(allowMinus: Boolean, allowComma: Boolean, allowDot: Boolean): InputFilter {
    private var blockCharacterSet: String = "+"
    init {
        if (allowMinus.not()) {
            blockCharacterSet += "-"
        }

        if (allowComma.not()) {
            blockCharacterSet += ","
        }

        if (allowDot.not()) {
            blockCharacterSet += "."
        }
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // The whole inserted text is tested as a substring of the set, so a single typed "," is
        // dropped by returning an empty string, while null keeps the input as typed.
        if (blockCharacterSet.contains(("" + source))) {
            return ""
        }
        return null
    }
}
