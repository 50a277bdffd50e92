/*
 * Declares a callback that switches text-change handling on or off.
 */
package com.brinolia.nuta.extension

interface CallTextChangedListener {
    fun setCallOnTextChanged(callTextChanged: Boolean)
}
