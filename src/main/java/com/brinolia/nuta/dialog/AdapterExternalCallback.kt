/*
 * Lets the notification list in MagicWindowDialog delete, open, print and inspect external sales,
 * and opens a photo or the sale history from a row. Most actions read the dialog's shared
 * goptions. Whether a local copy of the sale is used or notificationPresenter.loadData is asked to
 * fetch it depends on the MultiDevice option, the "pending" flag of the ExternalSale and a
 * database lookup. After a delete, the adapter list, the "My Nutapos" badge count and the visible
 * views are updated in that order, so the count shown always matches the list size.
 */
package com.brinolia.nuta.dialog

import android.content.Intent

import com.google.gson.Gson
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.adapter.AdapterExternalSaleInterface
import com.brinolia.nuta.feature.home.MainActivity

class AdapterExternalCallback(private val magicWindowDialog: MagicWindowDialog) :
    AdapterExternalSaleInterface {
    /**
     * Removes the stored record through the remove extension from ExternalSales, then the row,
     * then sets the badge to the new list size. For example, 3 rows before a delete leave a count
     * of 2. The count falls back to 0 when the adapter is null.
     */
    override fun deleteItem(pos: Int, externalSale: ExternalSale) {
        ExternalSales.run { externalSale.remove(magicWindowDialog.requireContext()) }
        magicWindowDialog.myNutaposNotifAdapter?.datas?.remove(externalSale)
        magicWindowDialog.myNutaposNotifAdapter?.notifyItemRemoved(pos)
        // Only the first item whose label contains "My Nutapos" is updated, and the match is
        // case-sensitive.
        magicWindowDialog.itemData.firstOrNull {
            it.itemLabel.contains("My Nutapos", ignoreCase = false)
        }?.itemCount = magicWindowDialog.myNutaposNotifAdapter?.datas?.size ?: 0
        // The badge count is set before these refresh calls so the redraw shows the new number.
        magicWindowDialog.invalidateView()
        magicWindowDialog.magicWindowAdapter?.notifyDataSetChanged()
    }

    /**
     * Printing from the local database only happens when single-device mode finds a matching sale
     * that is still pending; every other case goes to loadData.
     */
    override fun procreed(
        pos: Int,
        externalSale: ExternalSale
    ) {

        // The pending flag is compared as the string "true". A null or non-numeric transactionID
        // or deviceNo throws at the !! or toInt call.
        if (!magicWindowDialog.goptions!!.MultiDevice && externalSale.pending == "true") {
            val saleTemp = Sale()
            val sale = saleTemp.getSaleByIdAndDevno(
                magicWindowDialog.requireContext(),
                externalSale.transactionID!!.toInt(),
                externalSale.deviceNo!!.toInt(),
                true
            )
            // A TransactionID of 0 means no matching local sale was found.
            if (sale.TransactionID != 0 && sale.Pending) {
                magicWindowDialog.notificationPresenter.printSale(false, externalSale, sale)
                magicWindowDialog.loadSuccess(true)
            } else {
                magicWindowDialog.notificationPresenter.loadData(
                    magicWindowDialog.goptions!!,
                    externalSale
                )
            }

        } else {
            magicWindowDialog.notificationPresenter.loadData(
                magicWindowDialog.goptions!!,
                externalSale
            )
        }
    }

    /**
     * Does nothing unless UseBluetoothPrinter is set. Unlike procreed, a found sale is printed
     * whether or not it is still pending, and the true passed to printSale and loadData marks the
     * print path.
     */
    override fun printSale(externalSale: ExternalSale) {

        if (magicWindowDialog.goptions!!.UseBluetoothPrinter) {
            if (!magicWindowDialog.goptions!!.MultiDevice && externalSale.pending == "true") {
                val saleTemp = Sale()
                val sale = saleTemp.getSaleByIdAndDevno(
                    magicWindowDialog.requireContext(),
                    externalSale.transactionID!!.toInt(),
                    externalSale.deviceNo!!.toInt(),
                    true
                )
                if (sale.TransactionID != 0) {
                    magicWindowDialog.notificationPresenter.printSale(true, externalSale, sale)
                } else {
                    magicWindowDialog.notificationPresenter.loadData(
                        magicWindowDialog.goptions!!,
                        externalSale,
                        true
                    )
                }
            } else {
                magicWindowDialog.notificationPresenter.loadData(
                    magicWindowDialog.goptions!!,
                    externalSale,
                    true
                )
            }
        }
    }

    override fun saleWasPaid(pos: Int, sale: Sale) {
        magicWindowDialog.setError("Transaksi ini telah diLunasi")
    }

    override fun showPhoto(imageUrl: String) {
        val imageViewDialog = ImageViewDialog(
            magicWindowDialog.requireContext(),
            null,
            imageUrl,
            true
        )
        // The image dialog is hosted by the child fragment manager, so it belongs to this dialog
        // rather than the activity.
        imageViewDialog.show(
            magicWindowDialog.childFragmentManager,
            "ImageViewDialog"
        )
    }

    /**
     * The dialog is dismissed first; then the sale is passed as JSON under the "openHistory"
     * action. If the host activity is not MainActivity, nothing opens.
     */
    override fun showSaleHistory(pos: Int, externalSale: ExternalSale) {
        magicWindowDialog.dismiss()
        val intent = Intent()
        intent.action = "openHistory"
        intent.putExtra("json", Gson().toJson(externalSale))
        (magicWindowDialog.activity as? MainActivity)?.showHistoryFragment(
            intent
        )
    }
}
