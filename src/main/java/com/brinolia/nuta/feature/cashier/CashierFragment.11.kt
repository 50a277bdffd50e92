package com.brinolia.nuta.feature.cashier

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.model.EventModel.EventPrintFromFloating
import com.brinolia.nuta.model.EventModel.EventPrintFromMagicWindow
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import javax.inject.Inject

class CashierFragment : BaseFragment(),
  CashierInterface,
  InterfaceBackHandling,
  AnimasiItemMasuk.AnimasiEndListener,
  PilihCetakUlangDialog.interfaceCetakUlang,
  IUpdateListener {

  companion object {
    val requestKitchenBluetooth = 1001
    val requestBarBluetooth = 1002
    val requestBluetoothPrinter = 1003
    val requestEpsonPrinter = 1004
    val requestSendReceipt = 1005
    val requestPrintOrderAfterSave = 1006
    var needCustomerCheck: Boolean = false

    val eventRePrintFromFloating = MutableLiveData<Event<EventPrintFromFloating>>()
    val eventcetakulangFromMagicWindow = MutableLiveData<Event<EventPrintFromMagicWindow>>()
  }

  private var listMasterDiscount: ArrayList<MasterDiscount>? = null
  private var historyListFragment: HistoryListFragment? = null
  private var listItemFragment: ListItemFragment? = null
  private var receiptFragment: ReceiptFragment? = null
  private var isHistoryFragment: Boolean = false
  private var paymentFragment: PaymentFragment? = null
  private var accessPermission: AccessPermission? = null
  private lateinit var saleData: Sale

  override fun initLayout(): Int {
    return R.layout.fragment_two_side
  }

  override fun applyRestriction(user: User?) {

  }

  override fun historyRefreshSale(sale: Sale) {

  }

  @Inject
  lateinit var eskalsiUserPresenter: EskalasiUserPresenter

  override fun doDeleteSale(
    accessCode: String?,
    approverName: String?,
    reason: String?,
    note: String?,
    saleRef: String?,
    itemCount: Int?,
    itemIndex: Int?
  ) {

    // The sale is deleted and both history lists are reloaded before the screen is cleared, so the
    // lists no longer show the removed sale.
    saleData.deleteSale(context, true)
    historyListFragment?.loadSaleList()
    historyListFragment?.loadHistory()

    clearSale()

    // When the access permission option is 1, the approval is saved only if an access code was
    // given. The other arguments must then be non-null, or the !! operators throw.
    if (GoposOptions().getOptions(activity?.applicationContext).AccessPermission == 1) {
      if (accessCode != null) {
        context?.let {
          eskalsiUserPresenter.saveAccessPermission(
            it,
            accessPermission,
            accessCode,
            approverName!!,
            reason!!,
            note!!,
            saleRef!!,
            itemCount!!,
            itemIndex!!
          )
        }
      }
    } else {
      // On this path every argument passed with !! must be non-null, including the access code, or
      // a NullPointerException is thrown.
      context?.let {
        eskalsiUserPresenter.recordTheSaleDeletion(
          it,
          accessPermission,
          accessCode!!,
          approverName!!,
          reason!!,
          itemCount!!,
          itemIndex!!
        )
      }
    }
  }

  override fun historyClickDelete(
    accessCode: String?,
    approverName: String?,
    reason: String?,
    note: String?,
    saleRef: String?,
    itemCount: Int?,
    itemIndex: Int?
  ) {
    // asks for confirmation before the sale is deleted
    AlertDialog.Builder(requireContext())
      .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int ->
        if (context != null) {
          // Deletion runs only while the fragment is still attached, because the dialog can
          // outlive it.
          doDeleteSale(accessCode, approverName, reason, note, saleRef, itemCount, itemIndex)
        }
        dialog.dismiss()
      }
      .setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, _: Int ->
        dialog.dismiss()
      }
      .show()
  }

  override fun historyClickPrint() {
    // saleData is captured first so the reload below uses the transaction ID and device number of
    // the sale being viewed.
    val previousSale = saleData
    val sale = Sale()
    // The sale is read again from storage by its real transaction ID and device number. This means
    // the printed copy reflects stored data, not the in-memory object.
    sale.getSaleByIdAndDevno(
      context,
      previousSale.RealTransactionID,
      previousSale.DeviceNo,
      true
    ).let {
      // If the preference to number sales without a device number is on and a temporary number
      // exists, the reloaded sale takes that number for printing.
      context?.let { contextNotNull ->
        if (CustomPreference.getBoolean(
            contextNotNull,
            "key_sort_sale_number_without_device_no"
          ) && previousSale.tmpSaleNumber.isNotEmpty()
        ) {
          it.SaleNumber = previousSale.tmpSaleNumber
          it.tmpSaleNumber = previousSale.tmpSaleNumber
        }
      }
      // Markup is recalculated on the reloaded sale before any print is prepared.
      cashierPresenter.reCalculateSaleMarkup(sale = it)
      // When order, kitchen and bar printing are all off, only a copy of the receipt is printed
      // and no location choice is offered.
      if (!getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToKitchen &&
        !getGoposOptions().PrintToBar
      ) {
        // receipt only
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = true,
          printOrder = false,
          allPrinterMagicWindow = false
        )
      } else if (
        LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().PrintToKitchen &&
        !getGoposOptions().PrintToBar
      ) {
        // printer kasir
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = true,
          allPrinterMagicWindow = false
        )
      } else if (
        LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToKitchen
      ) {
        // printer bar
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = false,
          allPrinterMagicWindow = true
        )
      } else if (
         LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 &&
        !getGoposOptions().CetakPesanan &&
        !getGoposOptions().PrintToBar
      ) {
        // printer dapur
        cashierPresenter.preparePrint(
          isCopy = true,
          saledata = it,
          goptions = getGoposOptions(),
          printReceipt = false,
          printOrder = false,
          allPrinterMagicWindow = true
        )
      } else {
        // In every remaining case the user picks what to reprint. The empty flags tell the dialog
        // whether the sale has any items routed to "Dapur" or "Bar".
        val printDialog = PilihCetakUlangDialog(getGoposOptions())
        printDialog.saledata = it
        printDialog.repoCustomPrice = cashierPresenter.getRepo()
        printDialog.kitchenEmptyList = (cashierPresenter.filterItemSaleByPrinterV2(
          it,
          "Dapur"
        )
          .Details_Item).isEmpty()
        printDialog.barEmptyList = (cashierPresenter.filterItemSaleByPrinterV2(
          it,
          "Bar"
        )
          .Details_Item).isEmpty()
        printDialog.setInterface(this)
        // The !! throws if the fragment is not attached to an activity.
        printDialog.show(activity?.supportFragmentManager!!, "Dialog Pilih Lokasi Cetak")
      }
    }
  }

  override fun historyClickEdit() {
    if (isHistoryFragment) {
      // Edit mode always returns the flipper to its first child.
      view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
      val previousSale = saleData
      previousSale.IsEdit = true
      previousSale.IsReadOnly = false
      // Each edit of a stored sale raises the repeat order number by one.
      previousSale.RepeatOrderNumber++
      previousSale.opsiMakan?.let {
        // The current dining option ID is remembered when one is set.
        previousSale.OpsimakanDiffer = it.OpsiMakanID
      }

      sale = previousSale
      listItemFragment?.showFlayingButton()
      receiptFragment?.hidePaid()
      listItemFragment?.afterResetOption(GoposOptions().getOptions(requireContext()))
      listItemFragment?.adapterListItem?.notifyDataSetChanged()
    }
  }

  override fun historyClickBack() {

  }

  override fun preparePrint(
    isCopy: Boolean,
    saledata: Sale?,
    goptions: GoposOptions?,
    printReceipt: Boolean,
    printOrder: Boolean,
    printKitchenOrBar: Boolean,
    needToDapur: Boolean,
    needToBar: Boolean
  ) {
    // Nothing is printed unless both the sale and the options are present.
    if (saledata == null || goptions == null) {
      return
    }
    cashierPresenter.preparePrint(
      isCopy,
      saledata,
      goptions,
      printReceipt,
      printOrder,
      printKitchenOrBar,
      needToDapur = needToBar,
      needToBar = needToDapur
    )
  }

  override fun isFragmentHistory(): Boolean = isHistoryFragment


  override fun setMessage(message: String) {}


  private fun setNotifChangeEdit(isShowEdit: Boolean) {
    // If anything fails, the label is hidden instead, for example when saleData is not yet
    // initialised.
    try {
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.apply {
        text = resources.getString(R.string.notif_edit)
      }
      // The label is shown only when editing was requested, the sale has a transaction ID other
      // than 0, and it is flagged as an edit.
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.visibleIf(
        isShowEdit && saleData.TransactionID != 0 && saleData.IsEdit
      )
    } catch (ex: Exception) {
      view!!.findViewById<TextView>(R.id.lblModeEdit)?.gone()
    }
  }

  override fun onDataUpdate(dataTag: String?, data: String?) {
    // equals on a null tag returns false, so a null tag matches no branch.
    if (dataTag.equals("masterdiscount")) {
      listMasterDiscount = cashierPresenter.loadDiscount()
      refreshSaleDiscountReward()
    }

    if (dataTag.equals("mastertax")) {
      sale
      setListTax(cashierPresenter.loadTax())
    }

    if (dataTag.equals("masterpromo")) {
      receiptFragment?.refreshDictItemsForPromo()
      cashierPresenter.refreshListPromo(opsiMakan)
    }

    if (dataTag.equals("refreshsale")) {

      // The sale is cleared only when the flipper is showing its third child.
      if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2) {
        clearSale()
      }

    }
  }

  override fun onDataUpdateWithIntent(s: String?, intent: Intent?) {

  }

  fun modulConfigChanged() {
    // The payment view is re-rendered only while the fragment is resumed.
    if (isResumed) {
      if (paymentFragment != null) {
        paymentFragment?.renderTypeDiscountFinalView()
      }
    }
  }

  fun calcDiscount() {

  }
}
