/*
 * Click handler for a modifier choice cell in ChooseVariantDialog. It updates the dialog's
 * selectedModifiers and the detail flags according to the parent group's rules, then redraws the
 * adapter and the header price. In a quantity group, each tap adds one. In a single-choice group,
 * the tap replaces the other choices at quantity 1. In any other group, the tap toggles the
 * choice. Sibling choices are cleared only within this adapter's datas.
 */
package com.brinolia.nuta.feature.cashier

import android.view.View

import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.utils.NutaOnClickListener

internal class ModifierDetailToggleListener(private val adapter: ChooseVariantDialog.AdapterModifierDetail,
                                            private val data: MasterModifierDetail,
                                            private val chooseVariantDialog: ChooseVariantDialog)  : NutaOnClickListener() {
    override fun onSingleClick(v: View?) {
        // A null parentData counts as false here, so a group without a parent falls through to the
        // toggle branch.
        if (adapter.parentData?.CanAddQuantity == true){
            if (adapter.parentData?.ChooseOneOnly == true){
                adapter.datas.forEach {
                    if (it.DetailID != data.DetailID) {
                        it.isSelected = false
                        it.QtyChoice = 0.0
                        // Removes the first selected entry with the sibling's DetailID, then
                        // breaks so iteration does not continue after the list has changed.
                        for (selectedModifier in chooseVariantDialog.selectedModifiers) {
                            if (selectedModifier.DetailID == it.DetailID) {
                                chooseVariantDialog.selectedModifiers.remove(selectedModifier)
                                break
                            }
                        }
                    }
                }
            }

            // Matches by equality. An existing entry gets one more unit, for example QtyChoice 2
            // becomes 3, and a new entry starts at 1.
            val selected = chooseVariantDialog.selectedModifiers.indexOf(data)
            if (selected>=0){
                data.isSelected = true
                chooseVariantDialog.selectedModifiers.get(selected).QtyChoice = chooseVariantDialog.selectedModifiers.get(selected).QtyChoice + 1
            }else {
                data.isSelected = true
                data.QtyChoice = 1.0
                chooseVariantDialog.selectedModifiers.add(data)
            }
            adapter.notifyDataSetChanged()
            chooseVariantDialog.countSaldo()
        }else {
            // Toggle: an entry with the same DetailID is removed and reset to 0. With no such
            // entry, the detail is added at quantity 1.
            if (adapter.parentData?.ChooseOneOnly != true) {
                var isRemoved = false
                for (selectedModifier in chooseVariantDialog.selectedModifiers) {
                    if (selectedModifier.DetailID == data.DetailID) {
                        data.isSelected = false
                        data.QtyChoice = 0.0
                        chooseVariantDialog.selectedModifiers.remove(selectedModifier)
                        isRemoved = true
                        break
                    }
                }
                if (!isRemoved) {
                    data.isSelected = true
                    data.QtyChoice = 1.0
                    chooseVariantDialog.selectedModifiers.add(data)
                }
            }else {
                adapter.datas.forEach {
                    if (it.DetailID != data.DetailID){
                        it.isSelected = false
                        it.QtyChoice = 0.0
                        for (selectedModifier in chooseVariantDialog.selectedModifiers) {
                            if (selectedModifier.DetailID == it.DetailID) {
                                chooseVariantDialog.selectedModifiers.remove(selectedModifier)
                                break
                            }
                        }
                    }
                }
                // The detail is added only if no equal entry is already present. Its quantity is
                // reset to 1 either way.
                if (chooseVariantDialog.selectedModifiers.indexOf(data)<0){
                    chooseVariantDialog.selectedModifiers.add(data)
                }
                data.isSelected = true
                data.QtyChoice = 1.0
            }
            adapter.notifyDataSetChanged()
            chooseVariantDialog.countSaldo()
        }
    }
}
