/*
 * Pairs a byte array with a string in one immutable holder.
 */
package com.brinolia.nuta.utils

class CByte(val aBytes: ByteArray, val isi: String)
