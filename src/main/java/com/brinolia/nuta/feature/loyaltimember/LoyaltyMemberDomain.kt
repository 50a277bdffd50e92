/*
 * Holds one loyalty reward choice for a customer, with name, type, discount, points, note, free
 * item, customer and quantity. Every field has a default, so an empty instance can be created and
 * then filled.
 */
package com.brinolia.nuta.feature.loyaltimember

import com.brinolia.nuta.dataclass.MasterCustomer

data class LoyaltyMemberDomain(
    var id : Int = 0,
    var devNo : Int =0,
    var rewardName : String = "",
    var loyaltiType : Int = 0,
    var discount : Double? = 0.0,
    var reedemPoint : Double =0.0,
    var note : String = "",
    var itemFreeName : String?="",
    var masterCustomer: MasterCustomer?= null,
    var customerReference : String = "",
    var qty :Int =0
)
