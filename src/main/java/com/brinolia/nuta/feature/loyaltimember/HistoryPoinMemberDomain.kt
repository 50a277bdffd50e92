/*
 * Holds one point-history row: an id, date, description and three Double amounts, all defaulting
 * to empty or zero.
 */
package com.brinolia.nuta.feature.loyaltimember

data class HistoryPoinMemberDomain(
    var id : String ="",
    var date : String = "",
    var description : String = "",
    var keluar : Double =0.0,
    var masuk : Double = 0.0,
    var saldo : Double =0.0
)
