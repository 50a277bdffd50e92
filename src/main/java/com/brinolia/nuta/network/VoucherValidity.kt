package com.brinolia.nuta.network

/**
 * Discounts and ModifyPriceTo are Strings, so callers must parse them; all fields default to 0 or
 * an empty string.
 */
data class VoucherValidity(
    val VoucherID : Int = 0,
    val VoucherCode : String = "",
    val RupiahDiscount : String = "",
    val PercentDiscount : String = "",
    val device_id : Int = 0,
    val VoucherType : Int = 0,
    val VoucherCount : Int = 0,
    val ModifyPriceTo : String = "",
    val used : Int = 0,
) {
    // the activation screens read these under their lower-case names
    val voucherCode get() = VoucherCode
    val rupiahDiscount get() = RupiahDiscount
    val percentDiscount get() = PercentDiscount
    val voucherCount get() = VoucherCount
}
