/*
 * Integer codes for a record's pending sync action; zero means none.
 */
package com.brinolia.nuta.base

object SynModeConstant {
    const val SYN_NONE = 0
    const val SYN_CREATE = 1
    const val SYN_UPDATE = 2
    const val SYN_DELETE = 3
}
