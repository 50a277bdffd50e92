/*
 * Holds a millisecond count alongside separate hour, minute and second fields, all zero by
 * default.
 */
package com.brinolia.nuta.dialog

data class TimerData(var milis: Long = 0, var hour: Int = 0, var minutes: Int = 0, var second: Int = 0)
