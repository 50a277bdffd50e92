/*
 * Declares the two callbacks every presenter view must accept: an error message and a plain
 * message.
 */
package com.brinolia.nuta.base

interface BaseInterface {
    fun setError(message: String)

    fun setMessage(message: String)
}
