/*
 * Applies a voucher confirmed in the voucher dialog. It shows a success toast, copies the voucher
 * onto both the fragment and its fragmentData, then reapplies that data and recomputes the voucher
 * amount.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import android.widget.Toast

import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.network.VoucherValidity

class VoucherDialogListener(private val fragment : PembayaranPlaceHolderFragment) :
    VoucherDialog.VoucherDialogInterface {
    override fun onClick(voucherData: VoucherValidity) {
        Toast.makeText(
            fragment.requireContext(),
            "Voucher ${voucherData.voucherCode} Berhasil Dipasang",
            Toast.LENGTH_SHORT
        ).show()
        // This sets the flag, so applying a voucher while one is active
        // keeps the flag on.
        fragment.useVoucher = true
        fragment.voucherData = voucherData
        // fragmentData mirrors the fragment's own fields here, so setData below sees the new
        // voucher.
        fragment.fragmentData.useVoucher = fragment.useVoucher
        fragment.fragmentData.voucherData = voucherData
        fragment.setData(fragment.fragmentData)
        // Runs after setData, so the voucher count works from the refreshed data.
        fragment.countVoucher(voucherData)
    }
}
