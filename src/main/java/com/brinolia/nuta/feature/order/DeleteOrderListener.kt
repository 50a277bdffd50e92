/*
 * Handles the delete callback from PilihCetakUlangDialog by asking the fragment's presenter to
 * delete the sale this listener was created with.
 */
package com.brinolia.nuta.feature.order

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.PilihCetakUlangDialog

class DeleteOrderListener(private val fragment: PageOrderFragment, private val sale: Sale): PilihCetakUlangDialog.IdeleteOrder {

    override fun deleteOrder(saledata: Sale, position: Int) {
        // The sale passed in at construction is deleted, not the saledata argument, and position
        // is not used.
        fragment.pageOrderPresenter.deleteOrder(fragment.goposOptions, sale)
    }
}
