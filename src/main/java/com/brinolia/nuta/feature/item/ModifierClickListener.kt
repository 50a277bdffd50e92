/*
 * Forwards a modifier row click to the fragment, using the clicked view's tag as the index into
 * the adapter's models.
 */
package com.brinolia.nuta.feature.item

import android.view.View
import com.brinolia.nuta.utils.NutaOnClickListener

class ModifierClickListener(private val adapter: InputMainFragment.AdapterModifier, private val fragment: InputMainFragment): NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        val pos = v?.tag as Int
        val model = adapter.models[pos]
        fragment.onEditModifierClicked(model)
    }
}
