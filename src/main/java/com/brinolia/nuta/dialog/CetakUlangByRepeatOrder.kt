/*
 * Mutable value holder grouping a title, a repeatOrder number and a station.
 */
package com.brinolia.nuta.dialog

data class CetakUlangByRepeatOrder(
    var title: String,
    var repeatOrder: Int,
    var station:String
)
