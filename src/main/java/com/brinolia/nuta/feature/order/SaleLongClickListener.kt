/*
 * A long press on an order row opens the reprint dialog for that sale. It records the sale and its
 * position on the fragment, restores the saved options, and sets the dialog's flags and callbacks
 * before showing it.
 */
package com.brinolia.nuta.feature.order

import android.view.View

import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.utils.LoginHelper

class SaleLongClickListener(private val v: PageOrderFragment.ViewHolderPage, private val order: PageOrderFragment.AdapterPageOrder, private val fragment: PageOrderFragment) : View.OnLongClickListener {

    override fun onLongClick(p0: View?): Boolean {

        val position = v.adapterPosition
        val sale = order.filteredDatas[position]

        fragment.saleClicked = sale
        fragment.position = position
        var newFragment: PilihCetakUlangDialog
        val optionRestored: GoposOptions? =
            GoposOptions().getOptions(fragment.context)

        // If no saved options are found, the dialog gets a fresh GoposOptions.
        newFragment = PilihCetakUlangDialog(optionRestored ?: GoposOptions())
        newFragment.position = position
        newFragment.isFromOrderPhoneFragment = true
        newFragment.saledata = sale
        newFragment.repoCustomPrice = fragment.pageOrderPresenter.repository
        // The bill print choice is offered only when the logged-in user's AllowCetakBill is 1.
        newFragment.showPrintBill = (LoginHelper.getInstance().user.AllowCetakBill == 1)
        // Each flag is true when the presenter's filter for that printer ("Dapur" or "Bar") leaves
        // the sale with no item details.
        newFragment.isKitchenEmptyList = fragment.pageOrderPresenter.filterItemSaleByPrinterV2(sale, "Dapur").Details_Item.isEmpty()
        newFragment.isBarEmptyList = fragment.pageOrderPresenter.filterItemSaleByPrinterV2(sale, "Bar").Details_Item.isEmpty()
        newFragment.isFromFloating = true

        // The fragment and two listeners bound to this same sale get the dialog's callbacks.
        newFragment.setInterface(fragment,
            ReprintJobDoneListener(fragment, sale),//redo print , reset status sale
            DeleteOrderListener(fragment, sale)
        )

        newFragment.show(fragment.activity!!.supportFragmentManager, "Dialog Pilih Lokasi Cetak")
        // Returning true consumes the long press.
        return true
    }
}
