/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.brinolia.nuta.feature.setting.activation

internal object PerpanjangLanggananNoOp : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
    }
}
