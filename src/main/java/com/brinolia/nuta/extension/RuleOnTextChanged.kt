package com.brinolia.nuta.extension

class RuleOnTextChanged : CallTextChangedListener {
    /**
     * The setter is renamed so the JVM signature does not clash with the overridden
     * setCallOnTextChanged.
     */
    @set:JvmName("changeCallOnTextChanged")
    var callOnTextChanged = true

    override fun setCallOnTextChanged(callTextChanged: Boolean) {
        callOnTextChanged = callTextChanged
    }
}
