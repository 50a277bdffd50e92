/*
 * Click handler for a variant cell in ChooseVariantDialog. It sets the tapped variant's QtySelect
 * to 1, updates the dialog's selectedVariants, redraws the adapter and recalculates the header
 * price. When maxQty is 1 or a mode is set, the selection is replaced by this variant alone.
 * Otherwise the variant is appended at quantity 1.
 */
package com.brinolia.nuta.feature.cashier

import android.view.View

import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.utils.NutaOnClickListener

internal class VariantSelectListener(private val dialog: ChooseVariantDialog,
                                     private val data: MasterVariant,
                                     private val adapter: ChooseVariantDialog.AdapterVariant) : NutaOnClickListener(false) {
    override fun onSingleClick(v: View?) {
        //jika maxqty = 1, pilihan sebelumnya langsung diganti
        if (dialog.maxQty == 1.0) {
            dialog.selectedVariants.clear()
            data.QtySelect = 1.0
            dialog.selectedVariants.add(data)
            adapter.notifyDataSetChanged()
            dialog.countSaldo()
        }else {
            dialog.mode?.let {
                dialog.selectedVariants.clear()
                data.QtySelect = 1.0
                dialog.selectedVariants.add(data)
                adapter.notifyDataSetChanged()
                dialog.countSaldo()
            } ?: run {
                data.QtySelect = 1.0
                dialog.selectedVariants.add(data)
                adapter.notifyDataSetChanged()
                dialog.countSaldo()
            }
        }
    }
}
