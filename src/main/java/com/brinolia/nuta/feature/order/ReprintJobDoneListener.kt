/*
 * Runs when the reprint dialog reports its job as done: it recovers the sale in the fragment, then
 * unloads the SaleNotDownloaded data.
 */
package com.brinolia.nuta.feature.order

import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dialog.PilihCetakUlangDialog

class ReprintJobDoneListener(private val fragment: PageOrderFragment, private val sale: Sale): PilihCetakUlangDialog.jobDone {

    override fun done() {
        fragment.recoverSale(sale)
        SaleNotDownloaded.unloadSale(fragment.context)
    }
}
