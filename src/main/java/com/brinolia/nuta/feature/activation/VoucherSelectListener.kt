/*
 * Applies a voucher chosen in VoucherDialog to the cart fragment. It shows a confirmation toast,
 * stores the voucher, recalculates it, reloads the cart and redraws the cart list.
 */
package com.brinolia.nuta.feature.activation

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.network.VoucherValidity

internal class VoucherSelectListener(
    private val fragment: CartAddItemFragment
) : VoucherDialog.VoucherDialogInterface {

    override fun onClick(voucherData: VoucherValidity) {
        Toast.makeText(
            fragment.requireContext(),
            "Voucher ${voucherData.voucherCode} Berhasil Dipasang",
            Toast.LENGTH_SHORT
        ).show()

        // This sets rather than toggles, so applying a voucher always leaves useVoucher true.
        fragment.useVoucher = true
        fragment.voucherData = voucherData
        // The voucher is stored before countVoucher and the reload run, so both see it.
        fragment.countVoucher(voucherData)
        // Passes true, unlike the plain reload after a duration change.
        fragment.fetchKeranjangBelanja(true)
        // The null-safe call skips the redraw if the list has no adapter yet.
        fragment.requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter?.notifyDataSetChanged()
    }
}
