/*
 * Money helpers: price formatting through util, rounding to a step, random values, and splitting
 * amounts across the note list in moneySheet. toListCashPaymentRecommend combines these. It rounds
 * the amount up to each note and keeps distinct results. It then drops the exact amount and
 * returns four sorted suggestions, padded with -1.
 */
package com.brinolia.nuta.extension

import android.content.Context

import com.brinolia.nuta.dataclass.CashPaymentRecommend
import com.brinolia.nuta.utils.util

import java.util.Calendar
import java.util.Date

import kotlin.math.ceil
import kotlin.math.floor

@JvmOverloads
fun Double.toRp(context: Context, withRp: Boolean = false): String{
    return if(withRp){
        util.formatDecimalToPriceWithRp(context, this)
    }else{
        util.formatDecimalToPrice(context, this)
    }
}

fun String.clearRp(context: Context): String{
    return util.FormattedStringToRaw(context, this)
}

// roundmode: 0 = nearest, 1 = down, 2 = up
fun Double.getRoundingValue(increase: Double, roundmode: Int): Double {
    // The result is the rounded amount minus the original. For example, 12300 with increase 500
    // and mode 2 gives ceil(24.6) * 500 = 12500, so 200 is returned, and an unknown mode returns
    // the negated value.
    var money = when (roundmode) {
        0 -> {
            Math.round(this / increase) * increase
        }
        1 -> {
            Math.floor(this / increase) * increase
        }
        2 -> {
            Math.ceil(this / increase) * increase
        }
        else -> {
            0.0
        }
    }
    money -= this
    return money
}

fun Int.rand(to: Int) : Int {
    // The range is inclusive. For example, 9.rand(22) yields 9 to 22, and rounding makes the two
    // end values half as likely as the rest.
    return this + Math.round(Math.random() * (to - this)).toInt()
}

fun Date.randomTime(): Date{
    val timeNow = Calendar.getInstance()
    timeNow.time = this
    val hourRand = 9.rand(22)
    val minuteRand = 0.rand(59)
    val secondRand = 0.rand(59)

    // Calendar.HOUR_OF_DAY is the 24-hour field, so the hour does not depend on AM/PM; the date is
    // taken from this Date.
    timeNow[Calendar.HOUR_OF_DAY] = hourRand
    timeNow[Calendar.MINUTE] = minuteRand
    timeNow[Calendar.SECOND] = secondRand

    return timeNow.time
}

private val moneySheet = doubleArrayOf(500.0, 1000.0, 2000.0, 5000.0, 10000.0, 20000.0, 50000.0, 100000.0)
/**
 * This returns the same array, so writes through it change the notes used by the functions below.
 */
fun getMoneySheet() = moneySheet

// Breaks the amount down into a count per note, largest note first
fun Double.getMoneySheet(): IntArray {
    val result = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
    var total = this

    for (i in moneySheet.size - 1 downTo 0) {
        val r = total % moneySheet[i]
        // r < total holds only when total is at least this note. For example, 7500 gives one 5000
        // and leaves 2500, then one 2000, then one 500, and any remainder below 500 is dropped.
        if (r < total) {
            result[i] = (total / moneySheet[i]).toInt()
            total %= moneySheet[i]
        }
    }
    return result
}

// roundMode: 1 = down, 2 = up, anything else = nearest
fun Double.toAfterRounding(roundingTo: Double, roundMode: Int = 0): Double{
    // For example, 12300 rounded to 5000 with mode 2 gives ceil(2.46) = 3, which becomes 15000.
    val total= when(roundMode){
        1 -> { floor(this/ roundingTo) }
        2 -> { ceil(this/ roundingTo) }
        else -> { Math.round(this/ roundingTo).toDouble() }
    }
    return total * roundingTo
}

fun Double.toListCashPaymentRecommend(): ArrayList<CashPaymentRecommend>{
    val result = arrayListOf<CashPaymentRecommend>()

    for (i in moneySheet.size - 1 downTo 0) {
        val payment = toAfterRounding(moneySheet[i], 2)
        // A payment is added only if no earlier entry's isExist accepts it.
        if(!result.any { it.isExist(payment) }){
            result.add(CashPaymentRecommend().apply {
                this.payment = payment
                this.sheetEach = util.getMoneySheetCount(payment)
                this.updateSheetCount()
            })
        }
    }

    // This drops the entry equal to the amount itself. For example, 12500 rounded up to any note
    // up to 500 stays 12500.
    result.firstOrNull {
        it.payment == this
    }?.let { result.remove(it) }
    val sortedPayment = result.sortedBy { it.payment }.toCollection(arrayListOf())

    // Always exactly four suggestions; empty slots are marked with -1
    for(a in sortedPayment.size until 4){
        sortedPayment.add(CashPaymentRecommend().apply {
            this.payment = -1.0
        })
    }

    // After sorting, only the four smallest are kept. For example, 12300 yields 12500, 13000,
    // 14000 and 15000.
    if(sortedPayment.size > 4){
        for(a in sortedPayment.size downTo 5){
            sortedPayment.removeAt(a - 1)
        }
    }

    return sortedPayment
}

// frame-data: the form the presenters and the price repository call, value first
@JvmName("getRoundingValueOf")
fun getRoundingValue(value: Double, increase: Double, roundmode: Int): Double = value.getRoundingValue(increase, roundmode)

// called in the function form, value first (activation screens)
fun toRp(value: Number, context: Context, isRpText: Boolean = false): String = value.toDouble().toRp(context, isRpText)
