/*
 * Holds a discount as text, a percent flag and its detail list.
 */
package com.brinolia.nuta.model.EventModel

import com.brinolia.nuta.dataclass.SaleDiscountDetail

class EventFinalDiscount(val discount: String, var isPercent: Boolean, var list: ArrayList<SaleDiscountDetail>)
