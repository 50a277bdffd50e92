/*
 * Ignores its Boolean argument, re-runs the fragment's initView, then hides btnNextRVHorizontal
 * when the layout has that button.
 */
package com.brinolia.nuta.feature.setting.activation

import android.widget.Button
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.gone

internal class SetMessageHideButtonA(
    private val fragment: StatusNutaposFragment,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        fragment.initView()
        fragment.requireView().findViewById<Button>(R.id.btnNextRVHorizontal)?.gone()
    }
}
