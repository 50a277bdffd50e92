/*
 * Click listener for a footer view whose single-click callback takes no action.
 */
package com.brinolia.nuta.feature.cashierphone

import android.view.View
import com.brinolia.nuta.utils.NutaOnClickListener

class BtnLlFooterClickListener : NutaOnClickListener() {
    override fun onSingleClick(v: View) {

    }

}
