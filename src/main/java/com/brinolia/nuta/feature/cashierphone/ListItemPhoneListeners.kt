package com.brinolia.nuta.feature.cashierphone

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.app.AlertDialog
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.cashier.ChooseSaleTypeDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.item.InputItemActivity

/**
 * After the sale-type picker closes the chosen type goes back to the cashier (its code, prices and
 * taxes, as the tablet's receipt hands it on) and its name to the sale-type field.
 */
internal class ChooseSaleTypeInterfaceListener(
    private val sale: Sale,
    private val fragment: ListItemPhoneFragment
) : ChooseSaleTypeDialog.ChooseSaleTypeInterfaceDialog {
    override fun afterSaleTypeDismiss() {
        sale.isSetTaxFromSale = false
        fragment.cashierInterface.setSale(sale)
        sale.opsiMakan?.let { fragment.cashierInterface.setOpsiMakan(it) }
        fragment.setNamaOpsiMakan(sale.NamaOpsiMakan)
    }
}

/** The variant dialog opened for a scanned item: its chosen lines go onto the sale. */
internal class VariantDialogListener(
    private val fragment: ListItemPhoneFragment
) : ChooseVariantDialog.InterfaceDialog {
    override fun setData(sd: ArrayList<SaleItemDetail>) {
        fragment.cashierInterface.setItems(sd, true)
        fragment.countItem = fragment.cashierInterface.getSale().sumQuantity()
        fragment.showFlayingButton()
    }
}

/** The variant dialog opened from a tap on an item of the list. */
internal class ChooseVariantListener(
    private val fragment: ListItemPhoneFragment,
    private val masterItem: MasterItem,
    private val position: Int
) : ChooseVariantDialog.InterfaceDialog {
    override fun setData(sd: ArrayList<SaleItemDetail>) {
        fragment.cashierInterface.setItems(sd, true)
        fragment.countItem = fragment.cashierInterface.getSale().sumQuantity()
        fragment.showFlayingButton()
        fragment.adapterListItem?.notifyItemChanged(position)
    }
}

/** The notice that this device was removed only closes. */
internal class ShowDeviceRemovedListener(
    private val fragment: ListItemPhoneFragment
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}

/** Confirmed delete of one product of the list. */
internal class DeleteItemDialogListener(
    private val fragment: ListItemPhoneFragment,
    private val masterItem: MasterItem,
    private val position: Int
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        fragment.listItemPresenter.deleteItem(masterItem, position) { }
    }
}

/** The action sheet of a product: edit opens the item form, delete asks first. */
internal class EventCashierPhoneListener(
    private val fragment: ListItemPhoneFragment,
    private val alertDialog: AlertDialog,
    private val progressDialog: ProgressDialog
) : EventCashierPhone.EventCashierPhoneInterface {
    override fun onUpdate(masterItem: MasterItem, position: Int) {
        val intent = Intent(fragment.context, InputItemActivity::class.java)
        intent.putExtra(InputItemActivity.KEY_MODE, InputItemActivity.MODE.EDIT)
        intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, masterItem.ItemID)
        intent.putExtra(InputItemActivity.KEY_POSITION, position)
        intent.putExtra(InputItemActivity.KEY_POS_LIST, fragment.listMasterItem.indexOf(masterItem))
        fragment.startActivityForResult(intent, ListItemPhoneFragment.REQUEST_CODE_EDIT)
    }

    override fun onDelete(masterItem: MasterItem, position: Int) {
        alertDialog.show()
    }

    override fun onDeleteAllDumies() {
        fragment.listItemPresenter.deleteAllDummiesItem(ArrayList(fragment.adapterListItem?.allmasterItems.orEmpty())) { loading ->
            if (loading) progressDialog.show() else {
                progressDialog.dismiss()
                fragment.refreshData("loadAllItem")
            }
        }
    }
}

/** The add button of the list: a new product or a new category. */
internal class EventCategoryProductPhoneListener(
    private val fragment: ListItemPhoneFragment
) : EventCategoryProductPhoneDialog.Listener {
    override fun onAddProduct() {
        fragment.adapterListItem?.adapterListItemInterface?.onAddItem()
    }

    override fun onAddCategory() {
        fragment.addCategory()
    }
}

/** OK on the notice that the database copy was written: the copy stays for the sync check. */
internal fun onBackupConfirmed(fragment: ListItemPhoneFragment, names: String, dialog: DialogInterface, which: Int) {
    dialog.dismiss()
}

/** OK on the notice that the admin rights were reset: the user logs out and in again. */
internal fun onAdminResetConfirmed(fragment: ListItemPhoneFragment, dialog: DialogInterface, which: Int) {
    dialog.dismiss()
}
