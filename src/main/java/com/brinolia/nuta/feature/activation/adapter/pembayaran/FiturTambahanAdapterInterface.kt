/*
 * Callbacks from the adapter: add or remove on checkbox toggle, and onClickFitur when the more
 * link is tapped.
 */
package com.brinolia.nuta.feature.activation.adapter.pembayaran

import com.brinolia.nuta.network.FeatureItem

interface FiturTambahanAdapterInterface {
    fun addData(data: FeatureItem)
    fun removeData(data: FeatureItem)
    fun onClickFitur(data: FeatureItem)
}
