/*
 * Declares one callback that switches a shaking state on or off.
 */
package com.brinolia.nuta.utils

interface AdapterInterface {
    fun setShake(isShaking: Boolean)
}
