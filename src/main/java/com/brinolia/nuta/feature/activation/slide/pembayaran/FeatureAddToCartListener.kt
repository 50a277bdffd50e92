/*
 * Adds a feature picked in the more-information dialog to the fragment's cart unless one with the
 * same name is already there. It shows a toast either way, then reloads the cart.
 */
package com.brinolia.nuta.feature.activation.slide.pembayaran

import android.widget.Toast

import com.brinolia.nuta.feature.activation.dialog.MoreInformationFeatureDialog
import com.brinolia.nuta.network.FeatureItem

class FeatureAddToCartListener(private val fragment : PembayaranPlaceHolderFragment)
    : MoreInformationFeatureDialog.MoreInformationInterface {
    override fun onAddCart(data: FeatureItem) {
        // Duplicates are found by name only, so two items with different ids but equal names count
        // as one.
        val check = fragment.listCart.any {
            it.name == data.name
        }
        if(!check){
            data.checked = true
            fragment.listCart.add(data)
            fragment.setRVFiturTambahan()
            Toast.makeText(
                fragment.requireContext(),
                "${data.name} ditambahkan kedalam keranjang",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                fragment.requireContext(),
                "${data.name} sudah ada di dalam keranjang",
                Toast.LENGTH_SHORT
            ).show()
        }
        // Runs on both branches, so the cart is refetched even when nothing was added.
        fragment.fetchKeranjangBelanja(singelUpdateQty = true)
    }
}
