/*
 * Holds one voucher's details, keeping discount amounts and the price override as strings.
 */
package com.brinolia.nuta.network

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
    @get:JvmName("voucherCodeLower") val voucherCode get() = VoucherCode
    /**
     * Each JvmName is needed because these getters and the capitalised properties' getters would
     * otherwise both compile to one JVM name, such as getVoucherCode.
     */
    @get:JvmName("rupiahDiscountLower") val rupiahDiscount get() = RupiahDiscount
    @get:JvmName("percentDiscountLower") val percentDiscount get() = PercentDiscount
    @get:JvmName("voucherCountLower") val voucherCount get() = VoucherCount
}
