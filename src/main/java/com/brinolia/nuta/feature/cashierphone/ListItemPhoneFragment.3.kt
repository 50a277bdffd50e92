package com.brinolia.nuta.feature.cashierphone

import android.app.ProgressDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ListItemInterface
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.item.InputItemActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.waitress.WaitressActivity
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util

class ListItemPhoneFragment : BaseFragment(), ListItemInterface, IUpdateListener,
  PrinterExecution.PrinterExecutionInterface {

  var adapterListItem: AdapterListItem? = null
  lateinit var bottomSheet: BottomSheetNoteFragment
  var listMasterItem: MutableList<MasterItem> = ArrayList()
  var isPendingSale: Boolean = false
  var isSorted = false
  var customerId = 0
  var waitressId = 0

  companion object {
    var selectedCategory: MasterCategory? = null
  }

  interface AdapterListItemInterface {
    fun onClickItem(masterItem: MasterItem?, view: View, position: Int)
    fun onLongClickItem(masterItem: MasterItem?, view: View, position: Int)
    fun onEditItem(masterItem: MasterItem?, view: View, position: Int)
    fun onMinusItem(masterItem: MasterItem?, view: View, position: Int)
    fun getData(): List<MasterItem>
    fun onAddItem()
    fun getOptionPriceVariation(): Boolean
  }

  fun initLoadItem() {
    // The first category is selected before items and categories load, so the label and filter
    // begin from it.
    selectedCategory = MasterCategory.getFirstCategory(context)
    listItemPresenter.loadAllItemPhone()
    listItemPresenter.loadCategories()
  }

  private fun showAllProduct(category: MasterCategory) {
    // Sorting by ItemName yields a new list, so listMasterItem keeps its own order.
    listItemPresenter.loadData(
      category,
      if (isSorted) listMasterItem.sortedBy { it.ItemName } else listMasterItem
    )
    // A null category name stands for all products and an empty name for uncategorised items; any
    // other name is shown as is.
    if (selectedCategory?.CategoryName == null) getRootView().findViewById<TextView>(R.id.btnCategory)?.text = getString(R.string.semua_produk)
    else if (selectedCategory?.CategoryName == "") getRootView().findViewById<TextView>(R.id.btnCategory)?.text = getString(R.string.tanpa_kategori)
    else getRootView().findViewById<TextView>(R.id.btnCategory)?.text = selectedCategory?.CategoryName
  }

  fun setNamaOpsiMakan(namaOpsiMakan: String) {
    getRootView().findViewById<EditText>(R.id.etTipePenjualan)?.setText(namaOpsiMakan)
    cashierInterface.getSale()?.let { sale ->
      if (sale.DineInOrTakeAway == 3) {
        getRootView().findViewById<EditText>(R.id.etDriverName)?.gone()
        getRootView().findViewById<EditText>(R.id.edt_customer)?.gone()
        getRootView().findViewById<EditText>(R.id.edtBtnCustomer)?.gone()
      } else {
        getRootView().findViewById<EditText>(R.id.etDriverName)?.gone()
        getRootView().findViewById<EditText>(R.id.edtBtnCustomer)?.gone()
        getRootView().findViewById<EditText>(R.id.edt_customer)?.gone()
      }
    }
  }

  fun setNamaDriver(driverName: String) {
    getRootView().findViewById<EditText>(R.id.etDriverName)?.setText(driverName)
  }

  fun waitressClick(isSave: Boolean) {
    // A read-only sale cannot change its waitress; the same check guards customerClick.
    if (cashierInterface.getSale()?.IsReadOnly == true) return
    val i = Intent(context, WaitressActivity::class.java)
    i.putExtra("id", waitressId)
    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    // When saving, the waitress is chosen for a result so that the order can be printed after the
    // save.
    if (isSave) startActivityForResult(i, CashierPhoneFragment.requestPrintOrderAfterSave)
    else startActivity(i)
  }

  fun customerClick(isSave: Boolean) {
    if (cashierInterface.getSale()?.IsReadOnly == true) return
    val i = Intent(context, CustomerActivity::class.java)
    i.putExtra("custId", customerId)
    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    if (isSave) {
      startActivityForResult(i, CashierFragment.requestPrintOrderAfterSave)
    } else {
      startActivity(i)
    }
  }

  fun setCustomerName(name: String, custId: Int = 0) {
    // custId defaults to 0 when no customer id is given.
    customerId = custId
    setEtCustomer(name)
  }

  fun setWaitressName(waitressId: Int = 0) {
    this.waitressId = waitressId
  }

  fun setCustomerNameAtSale(customerName: String) {
    cashierInterface.getSale()?.CustomerName = customerName
  }

  private fun setEtCustomer(name: String) {
    if (getRootView().findViewById<EditText>(R.id.edt_customer) != null) {
      getRootView().findViewById<EditText>(R.id.edt_customer)?.setText(name)
    }
  }

  private fun setInterface() {
    adapterListItem?.setInterface(object : AdapterListItemInterface {
      override fun onClickItem(masterItem: MasterItem?, view: View, position: Int) {
        // An empty name on the default cash account is taken to mean the device was removed, so
        // the tap only shows that notice and adds nothing.
        if (MasterCashBankAccount.getDefaultCashAccount(requireContext()).AccountName == "") {
          requireContext()
            .buildAlertDialog(
              getString(R.string.konfirmasi),
              getString(R.string.perangkat_sudah_dihapus),
              getString(R.string.ok),
              "",
              false,
              ShowDeviceRemovedListener(this@ListItemPhoneFragment),
              null
            )
            .show()
          return
        }
        if (masterItem != null) {
          // The variant dialog opens only when price variation is on and the item has modifiers or
          // more than one variant. A single variant is added directly.
          if (goposOptions.PriceVariation && (masterItem.Details_Modifier.size > 0 || masterItem.Details_Varian.size > 1)) {

            val dialog = ChooseVariantDialog.newInstancePhone(
              masterItem,
              ChooseVariantListener(this@ListItemPhoneFragment, masterItem, position),
              1,
              cashierInterface.getOpsimakan()
            )
            dialog.show(activity?.supportFragmentManager!!, "ChooseVariantDialog")
          } else {
            Log.d("logd", "position: " + position)
            val indexItem = getIndexById(listMasterItem, masterItem.RealItemID, masterItem.DeviceNo)
            // The increment is skipped when the item is not found in the master list, which
            // getIndexById reports as a negative index.
            if (indexItem >= 0 && indexItem < listMasterItem.size) {
              listMasterItem[indexItem].run {
                Quantity++
              }
              // The adapter's item may be a separate copy of the master list item; keep both in step
              adapterListItem?.masterItems?.get(position)?.run {
                checkEqualsByIdEtc = false
                adapterListItem?.masterItems?.get(position)?.run {
                  // checkEqualsByIdEtc is switched off around this comparison so that != tells a
                  // separate copy from the same object; the count is raised a second time only
                  // when the adapter row is a different instance from the entry already
                  // incremented above.
                  if (this != listMasterItem[indexItem]) Quantity++
                }
                // Equality by id is switched back on before anything else compares items, so that
                // other lookups still find rows by id.
                checkEqualsByIdEtc = true
                adapterListItem?.notifyItemChanged(position)
                Log.e("listitemphone", "adapter notifyItemChanged")
              }
            }
            cashierInterface.setItem(masterItem, view, position, false)
            // countItem is recomputed from the sale after setItem, so the floating button shows
            // the sale's total quantity and not the list's.
            countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
            showFlayingButton()
          }
        }
      }

      override fun getOptionPriceVariation(): Boolean {
        return goposOptions.PriceVariation
      }

      override fun onLongClickItem(masterItem: MasterItem?, view: View, position: Int) {
        masterItem?.let {
          val progressDialog = ProgressDialog(requireContext())
          progressDialog.setMessage(getString(R.string.sedang_menghapus))
          progressDialog.setProgressStyle(R.style.AppTheme_DialogFragment)
          progressDialog.setCancelable(false)

          val alertDialog = requireContext().buildAlertDialog(
            getString(R.string.konfirmasi),
            getString(R.string.apakah_anda_yakin_menghapus_item, it.ItemName),
            null,
            null,
            false,
            DeleteItemDialogListener(this@ListItemPhoneFragment, masterItem, position),
            null
          )
          val user = LoginHelper.getInstance().user
          // Users who may neither edit nor delete menus get no action sheet; the dialogs built
          // above are then simply discarded.
          if (user.AllowEditMenu == 0 && user.AllowHapusMenu == 0) return
          EventCashierPhone(masterItem, position,
            EventCashierPhoneListener(this@ListItemPhoneFragment, alertDialog, progressDialog)).show(requireActivity().supportFragmentManager, "EventCashierPhone")
        }
      }

      override fun onEditItem(masterItem: MasterItem?, view: View, position: Int) {
        // The note sheet opens only while the tapped row is laid out on screen.
        val viewHolder = getRootView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(position)
        if (viewHolder != null) {
          bottomSheet = BottomSheetNoteFragment(masterItem, position)
          bottomSheet.show(requireActivity().supportFragmentManager, bottomSheet.tag)
        }
      }

      override fun onMinusItem(masterItem: MasterItem?, view: View, position: Int) {
        if (!isPendingSale) {
          val countText = view.findViewById<TextView>(R.id.tv_count)
          val count = countText?.text.toString().replace(",", ".")
          if (count.toDouble() > 0) {
            val itemIndex = getIndexById(listMasterItem, masterItem!!.RealItemID, masterItem.DeviceNo)
            if (itemIndex >= 0 && itemIndex <= listMasterItem.size) {
              if (listMasterItem[itemIndex].Quantity >= 1) listMasterItem[itemIndex].Quantity-- else listMasterItem[itemIndex].Quantity = 0.0

              adapterListItem?.masterItems?.get(position)?.run {
                checkEqualsByIdEtc = false
                adapterListItem?.masterItems?.get(position)?.run {
                  // The adapter row is lowered only when it is a separate instance, so that a
                  // shared object is never decremented twice for one tap.
                  if (this != listMasterItem[itemIndex]) {
                    // Quantity never goes below zero: a value under 1 such as 0.5 is set to 0.0
                    // rather than to -0.5, and its note is cleared on both copies.
                    if (Quantity >= 1) Quantity-- else {
                      Quantity = 0.0
                      Note = ""
                      listMasterItem[itemIndex].Note = ""
                    }
                    if (Quantity == 0.0) Note = ""
                  }
                }
                checkEqualsByIdEtc = true
                // A row whose count has reached zero keeps no leftover note, so a later add starts
                // with an empty note.
                if (listMasterItem[itemIndex].Quantity == 0.0) {
                  listMasterItem[itemIndex].Note = ""
                }
                adapterListItem?.notifyItemChanged(position)
              }
            }
            // The removed quantity is read from the row's label text as shown before the tap, not
            // from the decremented master item.
            val quantity: Double = util.FormattedStringToDouble(context, countText.text.toString())
            cashierInterface.deleteItemCashier(masterItem, view, position, quantity)
            countItem = cashierInterface.getSale()?.sumQuantity() ?: 0.0
            // When the sale's total quantity reaches zero or less, the whole sale is cleared.
            if (countItem <= 0) deleteItem()
          }
        } else if (masterItem != null) cashierInterface.onMinusItemPendingSale(masterItem, masterItem.Quantity + 1)
      }

      override fun getData(): List<MasterItem> {
        return listMasterItem
      }

      override fun onAddItem() {
        val intent = Intent(context, InputItemActivity::class.java)
        intent.putExtra(InputItemActivity.KEY_MODE, InputItemActivity.MODE.ADD)
        intent.putExtra(InputItemActivity.KEY_MASTER_ITEM_ID, 0)
        startActivityForResult(intent, 1)
      }
    })
  }
}
