/*
 * Handles the clear-all confirmation by deleting the fragment's stored image file and image URI
 * content, then clearing the sale.
 */
package com.brinolia.nuta.feature.cashierphone

class ClearItemDialogCallback(
    private val fragment: ReceiptPhoneFragment
) : DialogClearItem.DialogClearItemInterface{
    override fun deleteAllItem() {
        fragment.imageFilePhone?.let {
            it.delete()
            // Cleared so later code does not reuse the deleted file.
            fragment.imageFilePhone = null
        }
        fragment.imageUri?.let { imageUri ->
            fragment.requireContext().contentResolver.delete(
                imageUri,
                null,
                null
            )
        }
        fragment.cashierInterface?.clearSale()
    }

}
