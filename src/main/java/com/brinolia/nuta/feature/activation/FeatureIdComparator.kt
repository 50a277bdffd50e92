/*
 * Orders FeatureItem values by ascending id, using compareValues, which places null ids first.
 */
package com.brinolia.nuta.feature.activation

import com.brinolia.nuta.network.FeatureItem
import kotlin.comparisons.compareValues

internal class FeatureIdComparator : Comparator<FeatureItem> {
    override fun compare(a: FeatureItem, b: FeatureItem): Int {
        return compareValues(a.id, b.id)
    }
}
