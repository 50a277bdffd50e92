/*
 * Click handler for a modifier choice's counter. It opens the quantity dialog on the equal detail
 * already in selectedModifiers, or on the given one, so the edit changes the tracked instance.
 */
package com.brinolia.nuta.feature.cashier

import android.view.View

import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.utils.NutaOnClickListener

internal class ModifierDetailSelectListener(private val chooseVariantDialog: ChooseVariantDialog,
                                            private val data: MasterModifierDetail) : NutaOnClickListener(false) {
    override fun onSingleClick(v: View?) {
        val selectedDetail = chooseVariantDialog.selectedModifiers.firstOrNull { it == data }
        chooseVariantDialog.showQtyChoiceModifierDialog(selectedDetail ?: data)
    }
}
