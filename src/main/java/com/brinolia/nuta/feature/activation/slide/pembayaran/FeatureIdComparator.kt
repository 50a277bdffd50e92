/*
 * Orders FeatureItem objects by ascending id through compareValues, where a null id sorts first.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import com.brinolia.nuta.network.FeatureItem

import kotlin.comparisons.compareValues

class FeatureIdComparator : Comparator<FeatureItem> {
    override fun compare(p0: FeatureItem, p1: FeatureItem): Int {
        return compareValues(p0.id,p1.id)
    }
}
