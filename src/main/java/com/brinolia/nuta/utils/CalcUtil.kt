/*
 * Holds stateless price arithmetic: the adjustment that rounds a total to a step, and a price
 * after a chain of discounts.
 */
package com.brinolia.nuta.utils

class CalcUtil {
    companion object{
        //RoundType 0=Round nearest, 1=Round down, 2=Round Up, other=no rounding
        fun GetRoundingValue(value: Double, roundNumber: Double, roundmode: Int): Double {
            var total:Double = value
            when (roundmode) {
                // Example: value 12300, step 500 gives 24.6, which rounds to 25 and 12500; floor
                // gives 12000, ceiling 12500.
                0 -> total = roundNumber * Math.round(value / roundNumber)

                1 -> total = roundNumber * Math.floor(value / roundNumber)

                2 -> total = roundNumber * Math.ceil(value / roundNumber)

            }
            // Returns the adjustment, not the rounded total: 200 or -300 in the example above; any
            // other mode returns 0.
            return total - value
        }
        fun HitungHasilDiskon(price:Double,rumus: String?) :Double{
            var anewtotal = price
            if (rumus!=null && rumus.isNotEmpty())
            {
                val _rumus:String=rumus
                //Process value Discount
                val separated = _rumus.split("\\+".toRegex()) //untuk Split String Diskon
                // Trailing empty pieces, as from "10%+", are dropped by keeping everything up to
                // the last non-empty piece; if every piece is empty, getdata stays null and the
                // price is returned unchanged.
                var getdata: List<String>? = null
                if(separated.isNotEmpty()) {
                    val iterator = separated.listIterator(separated.size)
                    while (iterator.hasPrevious()) {
                        if (iterator.previous().isNotEmpty()) {
                            getdata = separated.take(iterator.nextIndex() + 1)
                            break
                        }
                    }
                }

                if (getdata!=null){
                    for (currentValue in getdata) {
                        if(!currentValue.endsWith("%")){
                            anewtotal -= currentValue.toDouble()
                            continue
                        }
                        val yValue =  currentValue.substring(0, currentValue.length - 1)
                        anewtotal *= (1 - yValue.toDouble() / 100)
                    }
                }
            }
            return anewtotal
        }
    }

}
