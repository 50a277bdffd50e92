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

        // This toggles rather than sets, so applying a voucher twice leaves useVoucher false.
        fragment.useVoucher = !fragment.useVoucher
        fragment.voucherData = voucherData
        // The discount is computed before the cart refetch so the refetch sees the voucher values.
        fragment.countVoucher(voucherData)
        fragment.fetchKeranjangBelanja(true)
        fragment.requireView().findViewById<RecyclerView>(R.id.rvKeranjangBelanja).adapter?.notifyDataSetChanged()
    }
}
