/*
 * Runs the phone cashier screen. It keeps the sale being built in `saleData` and hosts the item
 * list, receipt (cart), payment, discount and history child fragments in one ViewFlipper, chosen
 * by index: 0 main, 1 payment, 2 history, 3 discount. Child fragments report user actions through
 * the `CashierPhoneInterface` methods, which change `saleData` and ask `CashierPhonePresenter` to
 * recount (`countTotal`/`updateTotal`). `setTotal` and `afterSetTotal` then push the total,
 * discount rows and tax rows back to the receipt and payment fragments. Saving, paying and
 * printing go to the presenter, while printer discovery and receipt sharing run as activities for
 * result that finish in `onActivityResult`. The presenter is attached in `initInjection` before
 * `initProperties` loads taxes and discounts, and it is detached when the view or the fragment is
 * destroyed.
 */
package com.brinolia.nuta.feature.cashierphone

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.widget.ViewFlipper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.EventExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.CustInOrder
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventBottomNavSwitch
import com.brinolia.nuta.model.EventModel.EventBottomNavVisibility
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.util
import javax.inject.Inject
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventPendingSale
import kotlinx.coroutines.delay
import android.app.Activity
import android.view.animation.AnimationUtils
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import android.widget.Button
import androidx.fragment.app.Fragment
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.model.EventModel.EventCustomer
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.widget.EditText
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import android.app.Activity.RESULT_OK
import android.os.Handler
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils
import java.util.ArrayList
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.printer.PrinterExecution
import kotlinx.coroutines.launch
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.utils.LoginHelper

/**
 * Is open and carries the whole cashier state in public mutable fields. Child fragments and the
 * presenter read these fields through the interface, so replacing `saleData` (in `setSale` or
 * `clearSale`) changes what every caller sees from then on.
 */
open class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

  /**
   * Carries app-wide events: `EventPendingSale(false)` after a payment outside history mode, and
   * `EventCustomer(null)` when a customer name is rejected in `performCustPicker`.
   */
  @Inject
  lateinit var rxBus: RxBus

  /**
   * Injected in `initInjection`. It calls back into this fragment through `CashierPhoneInterface`,
   * so it must be attached before any other presenter call made from `initProperties`.
   */
  @Inject
  lateinit var cashierPresenter: CashierPhonePresenter

  /**
   * Tags for child fragments in `childFragmentManager`. `performPayment` and `setOpsiMakan` find
   * the payment fragment through `TAG_SECOND_RIGHT_FRAGMENT`. `TAG_RIGHT_FRAGMENT` is used for
   * both the item list and the discount fragment, each in its own container.
   */
  internal val TAG_RIGHT_FRAGMENT = "RightFragment"
  internal val TAG_SECOND_RIGHT_FRAGMENT = "SecondRightFragment"
  internal val TAG_LEFT_FRAGMENT = "LeftFragment"
  internal val TAG_THIRD_RIGHT_FRAGMENT = "ThirdRightFragment"

  /**
   * `setItem` and `setItemScan` add items only while this equals `Contants.MODE_PENJUALAN`. The
   * value is also handed to the receipt fragment's `addItem` and `deleteItem`.
   */
  var CURRENT_TRANSACTION = Contants.MODE_PENJUALAN

  //instance list item
  var listItemPhoneFragment: ListItemPhoneFragment? = null
  /**
   * Like the other child fragment fields, this stays null until the presenter's `loadFragment`
   * calls the matching `setFragment*` method. Every use goes through `?.`, so a call made while
   * the fragment is missing does nothing.
   */
  var discountPhoneFragment: DiscountPhoneFragment? = null
  var paymentFragment: PaymentPhoneFragment? = null
  var receiptFragment: ReceiptPhoneFragment? = null
  var historyListFragment: HistoryListPhoneFragment? = null
  var successPaymentFragment: SuccessPaymentFragment? = null

  /**
   * Switches the screen into history mode. `onResume` then loads the history list on page 2,
   * `clearSale` marks the fresh sale read-only, `backPress` routes to the history list, and
   * `setChange` skips the pending-sale event.
   */
  var isHistoryFragment = false

  //detail bayar yang sudah ready
  var saleData: Sale = Sale()
  /**
   * Tables chosen in `setTables`. They are copied into `saleData.Detail_DiningTable` right before
   * saving, printing an order or paying, because `saleData` itself may have been replaced since
   * the tables were picked.
   */
  var diningTableDetails: ArrayList<SaleDiningTableDetail> = arrayListOf()
  /**
   * Reward discounts are the entries with a negative `DeviceNo`. `refreshSaleDiscountReward` keeps
   * at most one of them, the sale's current reward, at index 0.
   */
  var listMasterDiscount: ArrayList<MasterDiscount> = arrayListOf()
  /**
   * Can hold extra tax entries built from an opened sale in `setSale`; `clearSale` and
   * `setListTax` reload or replace it.
   */
  var listMasterTax: ArrayList<MasterTax> = arrayListOf()
  /**
   * Passed to every `countTotal` and `updateTotal` call. It is reset to an empty
   * `MasterCashBankAccount` in `initProperties` and when backing out of the payment page.
   */
  var bankAccountSelected: MasterCashBankAccount? = null
  var digitalPay: MasterDigitalPayment? = null
  var masterCustomer: MasterCustomer? = null
  var masterWaitress: MasterWaitress? = null
  var masterArea: MasterArea? = null
  var opsiMakanFirst: MasterOpsiMakan? = null
  /**
   * When null, `onResume` sets `DineInOrTakeAway` to 0. `buttonSave` and `printOrder` copy its
   * type, ID, device number, name, payment mode and bank account into the sale.
   */
  var opsiMakanSelected: MasterOpsiMakan? = null
  var saleBeingSplitted: Sale? = null
  /**
   * Copy of the sale reference taken before `ShareReceiptActivity` opens. The `requestSendReceipt`
   * result prints this sale, and `showPrintFailed` reads the sale number from it.
   */
  private var tmpSaleWillBePrinted: Sale? = null
  private var listPendingSale: ArrayList<Sale> = arrayListOf()
  /**
   * Tax lists keyed by an eating-option key. It is replaced as a whole by `populateTaxByType`, and
   * `getTaxByType` reads it with `!!`.
   */
  private var dictTaxByOpsimakan: HashMap<String, ArrayList<MasterTax>> = hashMapOf()

  companion object {
    // Indices into the ViewFlipper. The discount page is shown at index 3, which has no constant
    // here.
    const val FLIPPER_MAINFRAGMENT_TAG: Int = 0
    const val FLIPPER_PAYMENT_TAG: Int = 1
    const val FLIPPER_HISTORY_TAG: Int = 2


    // Held in the companion object, so it is shared by every instance. A true `status` means the
    // customer name is already taken by another order: `buttonSave` and `performCustPicker` then
    // refuse it and reopen the customer picker.
    var custInOrderPhone = CustInOrder(false, "")

    // Request codes for the activities started for result. `onActivityResult` matches the
    // printer-discovery and send-receipt codes.
    val requestEpsonPrinter = 11
    val requestBluetoothPrinter = 17
    private val requestSendReceipt = 21 //request code for modal select contact, email wa
    val requestPrintOrderAfterSave = 31
    val requestKitchenBluetooth = 18
    val requestBarBluetooth = 19

    // Also shared through the companion object. It is set when a save needs a customer name and
    // cleared at the start of `buttonSave` and in `clearSale`.
    var cashierPhoneNeedCheckName = false

    //event magic window
    val eventBottomNavVisibility: MutableLiveData<Event<EventBottomNavVisibility>> = MutableLiveData<Event<EventBottomNavVisibility>>()
    // LiveData events wrapped in `Event`, so each observer can consume a value once through
    // `getContentIfNotHandled`.
    val eventBottomNavSwitch: MutableLiveData<Event<EventBottomNavSwitch>> = MutableLiveData<Event<EventBottomNavSwitch>>()

        // Writes `custInOrder` into the shared companion field before building the fragment. It
        // injects the payment and receipt fragments the caller already holds, so `onResume` does
        // not reload them when both are non-null.
        @JvmStatic
        fun newInstance(custInOrder: CustInOrder, activity: Activity,
                        paymentFragment: PaymentPhoneFragment?,
                        receiptFragmentPhone: ReceiptPhoneFragment?): CashierPhoneFragment {
            custInOrderPhone = custInOrder
            val cashierPhoneFragment = CashierPhoneFragment()

            cashierPhoneFragment.receiptFragment = receiptFragmentPhone
            cashierPhoneFragment.paymentFragment = paymentFragment
            return cashierPhoneFragment
        }
  }
  /**
   * Set by `setError` when the customer is in use or the driver is missing. `simpanOrder` reads it
   * once to skip the receipt-sharing screen and then resets it.
   */
  private var abortStrukWa = false
  private var printDialogAutoConnect: MyProgressDialog? = null
  /**
   * The amount still owed: `Total + Rounding − CashDownPayment − BankDownPayment −
   * calculatedCustomerDeposit`. For example, 100000 + 0 − 30000 − 0 − 20000 gives 50000.
   */
  private var totalTransaksi = 0.0
  /**
   * `clicked` marks that a save is in progress, so that `showConfirm` on "yes" saves the order
   * instead of finishing a payment. `clearSale` tells the presenter whether to empty the cashier
   * after saving.
   */
  private lateinit var simpanOrderConf: PerformSimpanOrderDTO
  /**
   * `needCheck` set to true by `checkStok` means a positive stock confirmation in `showConfirm`
   * leads to the QR screen instead of the final payment.
   */
  private lateinit var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO
  private var dataUpdateEvent: DataUpdateEvent? = null
  /**
   * Replaces the whole eating-option tax map with the presenter's freshly built one.
   */
  private fun populateTaxByType() {
    dictTaxByOpsimakan = cashierPresenter.populateTaxByType();
  }
  /**
   * Start time reset by each `setItem` call.
   */
  private var mulai: Long = System.nanoTime()
  /**
   * Receipt byte chunks handed over by the presenter through `getPendingReceipt`. After the
   * receipt is shared they are merged into `finalBytes` and sent to the printer.
   */
  private var finalBytesCashier: ArrayList<ByteArray> = arrayListOf()
  private var finalBytes: ByteArray? = null

  /**
   * True between `onSaveInstanceState` and the next `onResume`. The `setFragment*` methods skip
   * their transactions meanwhile, because committing after the state is saved throws
   * `IllegalStateException`.
   */
  var onSaveInstanceState = false

  /**
   * Injects, attaches this view and starts the presenter listening, in that order. Both `destroy`
   * and `onDestroyView` detach the presenter again.
   */
  override fun initInjection(activity: BaseActivity) {
    getActivityComponent()?.inject(this)
    cashierPresenter.attachView(this)
    cashierPresenter.listen()
  }

  override fun initProperties(view: View) {
    // New pages slide in from the right and old ones slide out to the left whenever
    // `displayedChild` changes.
    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        .setInAnimation(requireContext(), com.brinolia.nuta.R.anim.slide_in_from_right)
    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        .setOutAnimation(requireContext(), com.brinolia.nuta.R.anim.slide_out_to_left)
    // Both DTOs are lateinit, so nothing may read them before this point.
    simpanOrderConf = PerformSimpanOrderDTO()
    checkStokBeforeDigiPayDTO = CheckStokBeforeDigiPayDTO()
    // Taxes load first so that `saleData.TaxEnableList` and the tax map exist before discounts and
    // the reward entry are prepared.
    this.initTax()
    this.setBankAccount(MasterCashBankAccount())
    this.listMasterDiscount = this.cashierPresenter.loadDiscount()
    // Puts the current sale's reward discount, if any, at the front of the freshly loaded list.
    refreshSaleDiscountReward()

    // Runs on every layout pass of the flipper. While the payment page (index 1) is shown, it
    // re-runs the payment fragment's cash setup each time.
    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).addOnLayoutChangeListener(
        object : View.OnLayoutChangeListener {
          override fun onLayoutChange(
              v: View?,
              left: Int,
              top: Int,
              right: Int,
              bottom: Int,
              oldLeft: Int,
              oldTop: Int,
              oldRight: Int,
              oldBottom: Int,
          ) {
            if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
              paymentFragment?.setupCashPayment()
            }
          }
        }
    )

    // Listens for the discount, tax and promo change actions, each prefixed by
    // `util.ROOT_PACKAGE`. `onDataUpdate` receives the suffix as the data tag, and `destroy`
    // unregisters the receiver from the activity.
    dataUpdateEvent = DataUpdateEvent(this as IUpdateListener)
    val intentFilter = IntentFilter()
    intentFilter.addAction("${util.ROOT_PACKAGE}.masterdiscount")
    intentFilter.addAction("${util.ROOT_PACKAGE}.mastertax")
    intentFilter.addAction("${util.ROOT_PACKAGE}.masterpromo")

    // From API 33 the register call accepts an export flag. `RECEIVER_NOT_EXPORTED` keeps other
    // apps from sending these actions to this receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity?.registerReceiver(dataUpdateEvent, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      activity?.registerReceiver(dataUpdateEvent, intentFilter)
    }
    printDialogAutoConnect = MyProgressDialog(requireContext())

    listenEventPrintFromFloating()

    // When the `showFragmentLoader` custom preference is on, the parent view is made visible once
    // the fragment resumes (outside history). `showLoaderFragment` then cycles through the pages
    // and hides the parent in its `onFinish`.
    if (getCustomConfigPreference("showFragmentLoader")) {
      lifecycleScope.launchWhenResumed {
        if (!isHistoryFragment) requireView().findViewById<View>(R.id.parent)
            .visible()
      }
      showLoaderFragment {
        requireView().findViewById<View>(R.id.parent).gone()
      }
    }

    //untuk terima event cetak ulang dr magic window
    CashierFragment.eventcetakulangFromMagicWindow.observe(
        viewLifecycleOwner,
    ) {
      // The reprint request from the other window is consumed once and printed with the current
      // options.
      it.getContentIfNotHandled()?.let {
        cashierPresenter.preparePrint(
            false, it.saledata,
            GoposOptions().getOptions(requireContext()), false, true
        )
      }
    }

    // untuk terima external sale on process/proceed
    ExternalSales.eventProcessExternalSales.observe(
        viewLifecycleOwner,
    ) { event ->
      event.getContentIfNotHandled()?.let {
        // A request to proceed with an external sale waits until the fragment is resumed and then
        // opens payment. A success state deletes the stored external sale by transaction ID and
        // device number.
        if (
          it.state == EventExternalSale.STATE_REQ_PROCREED
        ) {
          lifecycleScope.launchWhenResumed {
                switchToCashierAndPay()
          }
        } else if (it.state == EventExternalSale.STATE_SUCCESS) {
          ExternalSales.deleteByIDandDevno(
              requireContext(),
              it.externalSale?.transactionID,
              it.externalSale?.deviceNo,
          )
        }
      }
    }

    // cek jika ada external sale yg bellum dprosess, dlakukan setiap kali buka cashier
    // untuk obs pas dapet external sale
    if (ExternalSales.isNotEmpty(requireContext())) {
      // Seeds the badge count from stored external sales each time the cashier opens, before the
      // observer below starts updating the badge.
      ExternalSales.eventExternalSaleSize.value = ExternalSales.getExternalSaleNotif(requireContext()).list.size
    }
    ExternalSales.eventExternalSaleSize.observe(
        viewLifecycleOwner,
    ) { externalSaleSize ->
        updateNotifBadge(externalSaleSize)
    }
  }


    /**
     * Does nothing in history mode. Otherwise, once resumed, it hides and shows the menu, then
     * shows page 1 and returns to page 0, with 250 ms between steps and 270 ms at the end: about
     * 1.02 s before `onFinish` runs.
     */
    override fun showLoaderFragment(onFinish: () -> Unit) {
        lifecycleScope.launchWhenResumed {
            // `return@launchWhenResumed` leaves only this coroutine, so `onFinish` is never called
            // in history mode.
            if (isFragmentHistory()) return@launchWhenResumed
            showMenuCashier(false);delay(250)
            showMenuCashier(true);delay(250)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1 ; delay(250)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0 ; delay(270)
            onFinish()
        }
    }

    /**
     * Builds `TaxEnableList` from enabled taxes only. For example, enabled taxes 5 on device 1 and
     * 7 on device 2 give ",5.1,7.2", which becomes "5.1,7.2" once the leading comma is removed.
     * With no enabled tax the list stays empty.
     */
    private fun initTax() {
        listMasterTax = cashierPresenter.loadTax()
        // comma separated list of enabled taxes as "RealTaxID.DeviceNo"
        saleData.TaxEnableList = ""
        for (mt in listMasterTax) {
            if (mt.IsEnabled) {
                val taxIdStr = mt.RealTaxID.toString() + "." + mt.DeviceNo.toString()
                saleData.TaxEnableList += ",$taxIdStr"
            }
        }
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }

        // Rebuilt after the list so the eating-option map sees the same tax objects.
        populateTaxByType()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Checked by each `setFragment*` method before committing a fragment transaction.
        onSaveInstanceState = true
    }

    override fun onResume() {
        super.onResume()
        onSaveInstanceState = false
        // Asks the presenter to create any missing main child fragment. The presenter answers
        // through the `setFragment*` methods.
        if (paymentFragment == null || listItemPhoneFragment == null 
            || receiptFragment == null) {
            cashierPresenter.loadFragment(this)
        }
        // The first resume in history mode loads the history list and jumps straight to page 2.
        if (isHistoryFragment && historyListFragment == null) {
            cashierPresenter.loadFragment2(this)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        }
        if (opsiMakanSelected == null) {
            saleData.DineInOrTakeAway = 0
        }
        //refresh receipt (cart)
        if (isFragmentMainShown()) {
            // Only the main page shows the cart, so other pages skip this refresh.
            receiptFragment?.refreshAdapter()
        }
    }

    private fun listenEventPrintFromFloating() {
        CashierFragment.eventRePrintFromFloating.observe(viewLifecycleOwner) {
            val event = it.getContentIfNotHandled()
            if (event != null) {
                // Markup is recalculated on the event's sale before printing. When `saledata` is
                // null, the `return@observe` below leaves the observer without printing.
                event.saledata?.let { it1 ->
                    cashierPresenter.reCalculateMarkupSale(it1)
                }
                preparePrint(
                    false,
                    event.saledata ?: return@observe,
                    event.goptions,
                    event.printReceipt,
                    event.printOrder,
                    event.printKitchenOrBar,
                    event.needToDapur,
                    event.needToBar
                )
            }
        }
    }

    /**
     * Opens Bluetooth printer discovery and tells it which stored address to fill: the bar printer
     * for `BT_FROM_BAR`, otherwise the kitchen printer. The result returns as
     * `requestBluetoothPrinter`.
     */
    override fun discoverPrinterFor(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean,
        needFor: Int
    ) {
        val intent = Intent(
            context,
            BluetoothPrinterDiscoveryActivity::class.java
        )
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        if (needFor == Contants.BT_FROM_BAR) {
            intent.putExtra(Contants.KEY_REQ_BT_MAC, Contants.REQ_BT_MAC_BAR)
        } else {
            intent.putExtra(Contants.KEY_REQ_BT_MAC, Contants.REQ_BT_MAC_DAPUR)
        }
        startActivityForResult(intent, requestBluetoothPrinter)
    }

    /**
     * Before saving a sale that is already stored and no longer pending, it asks the user to
     * confirm. The wording changes when the down-payment option is on. "Yes" saves again and "No"
     * goes to payment. A new sale (`TransactionID` 0) or a still-pending one is saved at once.
     */
    override fun prepareSimpanOrder() {
        val mSale = getSale()
        // Looked up by the sale's `TransactionID`; only its `Pending` flag is read below.
        val saledata = cashierPresenter.getPendingSaleById(mSale.TransactionID)
        var msgSimpanOrder = resources.getString(R.string.re_save_order_confirmation)
        if(GoposOptions().getOptions(context).DownPayment) {
            msgSimpanOrder = resources.getString(R.string.re_down_payment_confirmation)
        }
        if (mSale.TransactionID != 0 && !saledata.Pending) {
            util.Confirm(
                context,
                "Konfirmasi",
                msgSimpanOrder,
                "Ya, Lanjutkan",
                "Tidak, Bayar",
                { dialog, _ ->
                    buttonSave()
                    dialog.dismiss()
                },
                { dialog, _ ->
                    buttonPayCashier()
                    dialog.dismiss()
                })
        } else {
            buttonSave()
        }
    }

    override fun getSimpanOrderMode(): PerformSimpanOrderDTO {
        return simpanOrderConf
    }

    /**
     * Flags the stock check as coming from a digital payment and stores the chosen payment and
     * account, so `showConfirm` can open the QR screen afterwards. If preparing the config throws,
     * `runCatching` skips the stock request entirely.
     */
    override fun checkStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment,
        masterCashBankAccount: MasterCashBankAccount
    ) {
        kotlin.runCatching {
            getCheckStokDigipayConfig().apply {
                needCheck = true
                this.digitalPayment = digitalPayment
                this.masterCashBankAccount = masterCashBankAccount
            }
        }.onSuccess {
            // Passes `false` as the last argument, where `performSimpanOrder` passes `true` for
            // its stock check.
            cashierPresenter.getStok(
                saleData,
                goposOptions,
                digitalPayment,
                false
            )
        }
    }

    override fun getCheckStokDigipayConfig(): CheckStokBeforeDigiPayDTO {
        return checkStokBeforeDigiPayDTO
    }

    override fun showQrOnPaymentFragment(checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO) {
        paymentFragment?.showQr(
            checkStokBeforeDigiPayDTO.masterCashBankAccount,
            checkStokBeforeDigiPayDTO.digitalPayment
        )
    }

    /**
     * Never returns null: a sale without an eating option yields a fresh `MasterOpsiMakan`.
     */
    override fun getOpsimakan(): MasterOpsiMakan {
        return getSale().opsiMakan ?: MasterOpsiMakan()
    }

    override fun setFragmentListPhone(fragment: ListItemPhoneFragment) {
        // Keeps the reference and commits only while the state is not saved. `runOnUiThread` runs
        // the transaction at once on the main thread, or posts it from any other thread.
        if (!onSaveInstanceState) {
            listItemPhoneFragment = fragment
            activity?.runOnUiThread {
                val fragmentManager = childFragmentManager
                listItemPhoneFragment?.let {
                    fragmentManager
                        .beginTransaction()
                        .replace(R.id.frameIDTop, it, TAG_RIGHT_FRAGMENT)
                        .commit()
                }
            }
        }
    }

    override fun setFragmentDiscountPhone(fragment: DiscountPhoneFragment) {
        if (!onSaveInstanceState) {
            discountPhoneFragment = fragment
            activity?.runOnUiThread {
                val fragmentManager = childFragmentManager
                discountPhoneFragment?.let {
                    fragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.frameIDDiscountTop,
                            it,
                            TAG_RIGHT_FRAGMENT
                        )
                        .commit()
                }
            }
        }
    }

    /**
     * Showing it moves to page 3, re-initialises the discount fragment, hides the receipt frame
     * and shows the discount list frame. Hiding it closes the keyboard and swaps the frames back,
     * but leaves the flipper at page 3; `backPress` handles that state.
     */
    override fun showDiscountFragment(show: Boolean) {
        if (show) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
            discountPhoneFragment?.run {
                initDiscount()
                setDiscount()
            }
            view!!.findViewById<FrameLayout>(R.id.frameLeft).gone()
            view!!.findViewById<FrameLayout>(R.id.frameRightDiscountList).visible()
        } else {
            activity?.let { discountPhoneFragment?.hideKeyboard(it) }
            view!!.findViewById<FrameLayout>(R.id.frameLeft).visible()
            view!!.findViewById<FrameLayout>(R.id.frameRightDiscountList).gone()
        }
    }

    /**
     * Runs after a payment. Outside history mode it announces the pending-sale change. With
     * receipt sending on, it opens `ShareReceiptActivity` for the paid sale, using the given
     * customer's contacts, or else the customer stored on the sale when that one has a name.
     */
    override fun setChange(
        change: Double,
        paymentMethod: String,
        sale: Sale,
        customer: MasterCustomer?
    ) {
        Log.d(TAG, "${sale.CashDownPayment} , ${sale.BankDownPayment}")
        if (!isHistoryFragment) {
            rxBus.publish(EventPendingSale(false))
        }
        if (goposOptions.SendReceiptToCustomerViaEmail) {
            // Kept so that the `requestSendReceipt` result can print this sale.
            tmpSaleWillBePrinted = sale
            val sendIntent = Intent(context, ShareReceiptActivity::class.java)
            sendIntent.putExtra("change", change)

            if (customer != null) {
                sendIntent.putExtra("email", customer.CustomerEmail)
                sendIntent.putExtra("phone", customer.CustomerPhone)
            } else {
                val cust = MasterCustomer
                    .getCustomerByIDAndDeviceStatic(
                        context,
                        sale.CustomerID,
                        sale.CustomerDeviceNo
                    )
                if (cust.CustomerName.isNotEmpty()) {
                    sendIntent.putExtra("email", cust.CustomerEmail)
                    sendIntent.putExtra("phone", cust.CustomerPhone)
                }
            }

            sendIntent.putExtra("isDp", false)
            sendIntent.putExtra("metode", paymentMethod)
            sendIntent.putExtra("RealTransactionID", sale.RealTransactionID)
            sendIntent.putExtra("DeviceNo", sale.DeviceNo)
            // The extras carry the total with rounding and the combined cash and bank down
            // payment. For example, a total of 99800 with rounding 200 sends 100000.
            sendIntent.putExtra("TotalPlusRounding", sale.Total + sale.Rounding)
            sendIntent.putExtra("UangMuka", sale.CashDownPayment + sale.BankDownPayment)
            // The receipt detail comes from the saved copy of the sale, while markup properties
            // come from the sale object passed in.
            val latestSale = cashierPresenter.getSaleByIdAndDevNo(
                sale.RealTransactionID,
                sale.DeviceNo
            )
            context?.let {
                sendIntent.putExtra(
                    "detailReceipt",
                    ShareReceiptActivity.getDetailReceipt(
                        latestSale,
                        it,
                        ShareReceiptActivity.getMarkupValueProperties(sale)
                    )
                )
            }
            startActivityForResult(sendIntent, requestSendReceipt)
        }
    }

    /**
     * Resets the eating option to none, so the next `buttonSave` skips copying option fields and
     * `DineInOrTakeAway` 0 applies.
     */
    override fun clearOpsiMakanSelected() {
        Log.d("logd", "clearOpsiMakan Selected:")
        opsiMakanSelected = null
        saleData.DineInOrTakeAway = 0
        saleData.NamaOpsiMakan = ""
    }

    override fun setDriverName(v: String) {
        saleData.DriverName = v
    }

    override fun setCustomerName(v: String) {
        saleData.CustomerName = v
        listItemPhoneFragment?.setCustomerName(v)
    }

    override fun setWaitressName(v: String) {
        saleData.WaitressName = v
        listItemPhoneFragment?.setWaitressName()
    }

    /**
     * Resends the sale's item rows to the item list fragment so its promo display follows the
     * current cart.
     */
    override fun refreshPromo() {
        val sale = getSale()
        listItemPhoneFragment?.setSaleItemDetail(sale.Details_Item)
    }

    override fun failedOpenCashDrawer(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            Log.e("CashierPhoneFragment", "failedOpenCashDrawer: $macAddress, ${printBytes.size} bytes")
        }
    }

    /**
     * Stores the chosen tables and area and builds the label. Each table name is prefixed with ",
     * " and the first two characters are dropped. For tables "3" and "5" in area "Teras" the label
     * is "Teras Meja 3, 5"; with a null or empty area name it is "Meja 3, 5".
     */
    override fun setTables(
       label: String,
       masterArea: MasterArea,
       datas: ArrayList<SaleDiningTableDetail>,
       pax: Int
    ) {
        this.diningTableDetails = datas
        this.masterArea = masterArea
        saleData.Pax = pax
        saleData.Detail_DiningTable = datas
        var tables = ""
        // `map` is used only for its side effect of building the string; its result is discarded.
        saleData.Detail_DiningTable.map {
            tables = "${tables}, ${it.NumberOrName}"
        }
        if(tables.isNotEmpty()){
            tables = tables.substring(2)
        }
        saleData.DiningTable = masterArea.AreaName ?.takeIf {
            it.isNotEmpty()
        }?.let { area ->
            "$area Meja $tables"
        } ?: "Meja $tables"
    }

    override fun setFragmentPayment(fragment: PaymentPhoneFragment) {
        if(!onSaveInstanceState) {
            paymentFragment = fragment
            val activity = activity
            activity?.runOnUiThread {
                paymentFragment?.let {
                    childFragmentManager.beginTransaction()
                        .replace(R.id.frameRightNext, it, TAG_SECOND_RIGHT_FRAGMENT).commit()
                }
                Log.e(
                    "LebarStrukDP",
                    convertPixelsToDp(resources.getDimension(R.dimen.width_left_cashier)).toString()
                )
            }
        }
    }

    fun convertPixelsToDp(px: Float): Float {
        // Divides by the density scale, `densityDpi / 160`. For example, 600 px at 480 dpi gives
        // 600 / 3 = 200 dp.
        return px / (resources.displayMetrics.densityDpi.toFloat() / 160)
    }

    override fun setFragmentReceipt(fragment: ReceiptPhoneFragment) {
        if(!onSaveInstanceState) {
            receiptFragment = fragment
            val activity = activity
            activity?.runOnUiThread {
                receiptFragment?.let {
                    childFragmentManager.beginTransaction().replace(R.id.frameLeft, it, TAG_LEFT_FRAGMENT).commit()
                }
                // Tells the receipt fragment whether it belongs to the history screen. This runs
                // right after commit, before the committed transaction has executed.
                receiptFragment?.setHistoryFragment(isHistoryFragment)
            }
        }
    }

    /**
     * `true` is menu mode: the bottom navigation and right frame show and the receipt frame hides.
     * `false` slides the receipt frame in from the right and hides the right frame. Both modes end
     * by refreshing promos on the item list.
     */
    override fun showMenuCashier(condition: Boolean) {
        (activity as? MainActivity)?.showBottomNavigation(condition)
        if (!condition) {
            requireView().findViewById<FrameLayout>(R.id.frameLeft).visible()

            val slideIn = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_from_right)
            requireView().findViewById<FrameLayout>(R.id.frameLeft).startAnimation(slideIn)
        } else {
            requireView().findViewById<FrameLayout>(R.id.frameLeft).gone()
        }
        val frameRignt = requireView().findViewById<FrameLayout>(R.id.frameRight)
        frameRignt.visibleIf(condition)

        refreshPromo()
    }

    override fun setFragmentHistoryList(fragment: HistoryListPhoneFragment) {
        if(!onSaveInstanceState) {
            historyListFragment = fragment
            val activity = activity
            activity?.runOnUiThread {
                historyListFragment?.let {
                    childFragmentManager.beginTransaction().replace(R.id.frameRightHistoryList, it, TAG_THIRD_RIGHT_FRAGMENT).commit()
                }
            }
        }
    }

    override fun deleteItemCashier(
        masterItem: MasterItem,
        itemView: View?,
        position: Int,
        prevQty: Double
    ) {
        // The receipt fragment removes the item from the sale. The totals are then shown again,
        // and rows left with zero quantity are removed.
        receiptFragment?.deleteItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
        afterSetTotal()

        receiptFragment?.removeEmptyQuantity()
    }

    override fun onMinusItemPendingSale(masterItem: MasterItem, prevQty: Double) {
        receiptFragment?.editDetailItemOnReceipt(masterItem)
    }

    override fun refreshSale(onSuccess: () -> Unit) {
        // Recounts the sale with UI updates on. The callback runs once the presenter finishes.
        cashierPresenter.updateTotal(
            saleData,
            saleData.opsiMakan,
            getGoposOptions(),
            true,
            bankAccountSelected,
            onSuccess
        )
    }

    override fun setDigitalPayment(digitalPayment: MasterDigitalPayment?) {
        digitalPay = digitalPayment
    }

    override fun getDigitalPayment(): MasterDigitalPayment? = digitalPay

    override fun setBankAccount(bankAccount: MasterCashBankAccount?) {
        bankAccountSelected = bankAccount
    }

    override fun customerInOrder(data: MasterCustomer?, status: Boolean) {
        // `data` is dereferenced with `!!`, so a null customer throws here.
        custInOrderPhone =
                CustInOrder(status, data!!.CustomerName)
    }

    override fun getPendingReceipt(bytes: ArrayList<ByteArray>) {
        finalBytesCashier = bytes
    }

    override fun editNoteItemCashier(masterItem: MasterItem, itemView: View?, position: Int, note: String) {
        receiptFragment?.editNoteItem(masterItem, note)
        Log.d("logd", "saleData: ${saleData.Details_Item.size}")
    }

    override fun setItem(
        masterItem: MasterItem,
        itemView: View?,
        position: Int,
        needAnimasi: Boolean,
    ) {
        mulai = System.nanoTime()
        // Only sales mode accepts items, and dummy items are ignored in every mode.
        if (CURRENT_TRANSACTION == Contants.MODE_PENJUALAN) {
            if(!masterItem.isdummy){
                if (needAnimasi) {
                    // The animated path adds the row without an immediate UI refresh. Totals are
                    // recounted without UI updates, and the callback then refreshes only that row
                    // (row 0 if no position came back) and shows the total.
                    val posItemStruk = receiptFragment?.addItem(
                        masterItem,
                        saleData,
                        CURRENT_TRANSACTION,
                        false,
                        false
                    )

                    cashierPresenter.updateTotal(
                        saleData,
                        saleData.opsiMakan,
                        getGoposOptions(),
                        withUpdateUI = false,
                        bankAccountSelected
                    ) {
                        Log.e("CashierFragment", "Will setTotal")
                        receiptFragment?.adapterReceiptNotifyItemChanged(posItemStruk ?: 0)
                        setTotal(saleData.Total)
                        afterSetTotal()
                    }
                } else {
                    // The plain path lets the receipt fragment add and refresh at once, then only
                    // redraws the discount and tax rows.
                    receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                    afterSetTotal()
                }
            }
        }
    }

    override fun redeemReward(data: LoyaltyProgramRewards?) {
        if (data != null) {
        	// Both branches drop the reward state before recounting: the reward items are
        	// refreshed, the final discount is cleared, reward discount rows are removed and the
        	// reward discount is unset. The recount therefore starts without the old reward. A
        	// non-null reward is then applied by `RedeemRewardAction` after the recount.
        	cashierPresenter.refreshRewardItemApplied(getSale())
            saleData.FinalDiscount = ""
            removeRewardDiscountOnDetailDiscount()
            setDiscountReward(null)
            refreshSale(
                RedeemRewardAction(data, this@CashierPhoneFragment),
            )
        } else {
            cashierPresenter.refreshRewardItemApplied(getSale())
            receiptFragment?.refreshAdapter()
            saleData.FinalDiscount = ""
            removeRewardDiscountOnDetailDiscount()
            setDiscountReward(null)
            refreshSale(
                RedeemRewardDone,
            )
        }
    }

    private fun removeRewardDiscountOnDetailDiscount(){
        // Reward discount rows are marked by a negative `DiscountDeviceNo`.
        saleData.Detail_Discount.removeAll { it.DiscountDeviceNo < 0 }
    }

    /**
     * Removes every reward entry (negative `DeviceNo`) from the discount list, then re-inserts the
     * sale's own reward at index 0, enabled, and passes it to the payment fragment. For example,
     * [R1, A, B] with sale reward R2 becomes [R2, A, B].
     */
    override fun refreshSaleDiscountReward() {
        val listRewardDiscount: ArrayList<MasterDiscount> = ArrayList<MasterDiscount>()
        listRewardDiscount.addAll(
            listMasterDiscount.filter {
                it.DeviceNo < 0
            }
        )

        listMasterDiscount.removeAll(listRewardDiscount.toSet())

        saleData.RewardDiscount?.also { discountReward ->
            discountReward.IsEnabled = true
            listMasterDiscount.add(0, discountReward)
            paymentFragment?.setDiscountReward(discountReward)
        }
    }

    override fun setDiscountReward(masterDiscount: MasterDiscount?) {
        if (masterDiscount == null) {
            // When the reward is being cleared, the payment fragment deselects the old one first,
            // because the assignment below loses the reference.
            saleData.RewardDiscount?.also { discountReward ->

                paymentFragment?.removeDiscountSelected(discountReward)
            }
        }

        saleData.RewardDiscount = masterDiscount
        refreshSaleDiscountReward()
    }

    fun setPendingSale(list: ArrayList<Sale>) {
        this.listPendingSale = list
    }

    override fun getPendingSale(): ArrayList<Sale> {
        return this.listPendingSale
    }

    /**
     * Scanned items skip the animation and are added with immediate refresh, under the same
     * sales-mode and non-dummy rules as `setItem`.
     */
    override fun setItemScan(masterItem: MasterItem) {
        if (CURRENT_TRANSACTION == Contants.MODE_PENJUALAN) {
            if(!masterItem.isdummy){
                receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                afterSetTotal()
            }
        }
    }

    private val TAG_MAIN_FRAGMENT = "main_fragment"

    /**
     * Turns the recounted sale into receipt rows. It builds the discount lines from
     * `Detail_Discount` (or a single final-discount line), the exclusive-tax lines and the
     * inclusive-tax lines. It reads only values already on `saleData`, so it must run after a
     * recount.
     */
    override fun afterSetTotal() {
        Log.e(TAG, "afterSetTotal")
        //SET DISCOUNT FINAL
        if (saleData.FinalDiscount.isNotEmpty() && saleData.FinalDiscount != "0" && saleData.FinalDiscount != "%" && saleData.FinalDiscount != "0%") {
            val finalDiscounts = arrayListOf<FinalDiscount>()
            var disc = ""
            var crs = ""
            var discV = ""
            var cR = ""
            for (discountData in saleData.Detail_Discount) {
                var finalDiscount = FinalDiscount()
                // Percentage discounts get their formatted percentage appended to the name. Fixed
                // discounts keep only the name. Both show the formatted `DiscountValue` in Rp.
                if (discountData.Discount.contains("%")) {
                    finalDiscount.DiscountName =
                        discountData.DiscountName + " " + discountData.getFormattedDiscount(
                            context
                        )
                    disc = "$disc\n${discountData.DiscountName} ${discountData.Discount}"//persen
                    crs = "$crs\n Rp"

                    finalDiscount.DiscountCurrency = " Rp"
                    discV = "$discV\n${
                        util.formatDecimalToPrice(
                            context,
                            discountData.DiscountValue
                        )
                    }"

                    finalDiscount.DiscountValue =
                        util.formatDecimalToPrice(context, discountData.DiscountValue)

                    cR = "$cR\n999.999.999"
                    finalDiscount.DiscountId = discountData.DiscountID
                    finalDiscount.DiscountDeviceNo = discountData.DiscountDeviceNo
                } else {
                    finalDiscount.DiscountName = discountData.DiscountName + " "
                    disc = "$disc\n${discountData.DiscountName} "

                    finalDiscount.DiscountCurrency = " Rp"
                    crs = "$crs\n Rp"



                    finalDiscount.DiscountValue =
                        util.formatDecimalToPrice(context, discountData.DiscountValue)
                    discV = "$discV\n${
                        util.formatDecimalToPrice(
                            context,
                            discountData.DiscountValue
                        )
                    }"


                    cR = "$cR\n999.999.999"
                    finalDiscount.DiscountId = discountData.DiscountID
                    finalDiscount.DiscountDeviceNo = discountData.DiscountDeviceNo
                }
                finalDiscounts.add(finalDiscount)
            }
            if (finalDiscounts.size > 0) {
                setDiscounts(finalDiscounts)
            } else {
                setDiscount(
                    saleData.FinalDiscount,
                    saleData.TotalBeforeTax - saleData.TotalBeforeDiscount
                )
            }
        } else {
            // With no active final discount, the receipt's discount line is cleared.
            setDiscount(
                "",
                0.toDouble()
            )
        }

        //SET PPN
        var tax_ = saleData.TotalBeforeTax
        // `ppns` holds the exclusive-tax rows and `ppns_` the inclusive-tax rows; the receipt
        // fragment receives both.
        val ppns = arrayListOf<Tax>()

        val ppns_ = arrayListOf<Tax>()
        // The stored-sale branch and the new-sale branch below run the same steps.
        if (saleData.TransactionID != 0) {
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                // The tax strings start with one separator character, which is dropped. Entries
                // are split on '#', and each is "name$amount", with the amount parsed as a Double.
                // For example, "#A$10000#B$5000" yields rows A 10000 and B 5000.
                val str = saleData.DetailExcludeTaxValues.substring(1)
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    // Rows are inserted at the front, so they come out in reverse order, and the
                    // "Total Sebelum Pajak" row added next goes above them all. For example, A
                    // then B gives: Total Sebelum Pajak, B, A.
                    ppns.add(0, pajak)
                }
                //ke 0

                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp "
                pajak.TaxValue = util.formatDecimalToPrice(context, tax_)
                ppns.add(0, pajak)

                //SET FOR RECEIPT
                setTaxs(ppns)
            } else {

                //SET FOR RECEIPT
                setTaxs(arrayListOf())
            }

            // Inclusive taxes keep their order. A single tax gets the "Harga Sudah Termasuk"
            // prefix on its own name; several taxes get a header row with empty currency and value
            // placed in front.
            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val str =
                    saleData.DetailIncludeTaxValues.substring(
                        1
                    )
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns_.add(pajak)
                }
                if (ppns_.size == 1) {
                    ppns_[0].TaxName = "Harga Sudah Termasuk ${ppns_[0].TaxName}"
                } else {
                    val pajak_ = Tax()
                    pajak_.TaxName = "Harga Sudah Termasuk Pajak"
                    pajak_.TaxCurrency = ""
                    pajak_.TaxValue = ""
                    ppns_.add(0, pajak_)
                }

                // The inclusive-tax footer is hidden before the new rows are set, on both paths.
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ppns_)
            } else {

                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(arrayListOf())
            }

        } else {
            // Same parsing as the branch above: reversed exclusive rows under a "Total Sebelum
            // Pajak" row with `TotalBeforeTax`.
            if (saleData.DetailExcludeTaxValues.isNotEmpty()) {
                val str = saleData.DetailExcludeTaxValues.substring(1)
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns.add(0, pajak)
                }
                //ke 0

                val pajak = Tax()
                pajak.TaxName = "Total Sebelum Pajak "
                pajak.TaxCurrency = "Rp "
                pajak.TaxValue = util.formatDecimalToPrice(context, tax_)
                ppns.add(0, pajak)
                //SET FOR RECEIPT
                setTaxs(ppns)
            } else {
                //SET FOR RECEIPT
                setTaxs(arrayListOf())
            }


            if (saleData.DetailIncludeTaxValues.isNotEmpty()) {
                val str =
                    saleData.DetailIncludeTaxValues.substring(
                        1
                    )
                val arrStrGab = str.split("#")
                for (arrStr in arrStrGab) {
                    var pajak = Tax()
                    pajak.TaxName = "${arrStr.split("$")[0]} "
                    pajak.TaxCurrency = "Rp "
                    pajak.TaxValue = util.formatDecimalToPrice(
                        context,
                        arrStr.split("$")[1].toDouble()
                    )
                    ppns_.add(pajak)
                }
                // One inclusive tax is renamed in place; two or more get the header row at index
                // 0.
                if (ppns_.size == 1) {
                    ppns_[0].TaxName = "Harga Sudah Termasuk ${ppns_[0].TaxName}"
                } else {
                    val pajak_ = Tax()
                    pajak_.TaxName = "Harga Sudah Termasuk Pajak"
                    pajak_.TaxCurrency = ""
                    pajak_.TaxValue = ""
                    ppns_.add(0, pajak_)
                }
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(ppns_)

            } else {
                receiptFragment?.hideFooterIncludeTax()
                setIncludeTaxs(arrayListOf())
            }
        }
        Log.e(TAG, "endAfterSetTotal")
    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>) {
        // Appends the rows, redraws the receipt, and recounts with only the new rows passed as the
        // item list. It does not call `afterSetTotal`.
        saleData.Details_Item.addAll(saleItemDetails)
        receiptFragment?.setItems()
        cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            saleItemDetails,
            bankAccountSelected
        )
    }

    override fun setItems(saleItemDetails: ArrayList<SaleItemDetail>, isTambahan: Boolean) {
        // The receipt fragment adds each row to the sale itself. The recount gets a copy of the
        // full item list, and the receipt rows are then rebuilt.
        for (saleItem in saleItemDetails) {
            receiptFragment?.addItem(saleData, saleItem, true, CURRENT_TRANSACTION)
        }
        receiptFragment?.refreshAdapter()
        cashierPresenter.countTotal(
            saleData,
            opsiMakanSelected,
            ArrayList(saleData.Details_Item),
            bankAccountSelected
        )
        afterSetTotal()
    }

    override fun setCustomer(data: MasterCustomer?) {
        var customerFound = false
        if (data != null) {
            // A non-member customer cannot keep rewards: reward items are refreshed, the reward
            // flag is cleared, and an applied reward discount is removed through an empty final
            // discount.
            if (data.IsMember == 0) {
                cashierPresenter.refreshRewardItemApplied(getSale())
                if (getSale().isAnyRewardApplied) {
                    getSale().isAnyRewardApplied = false
                }
                if (getSale().isRewardDicountApplied) {
                    setFinalDiscount("", true)
                    getSale().isRewardDicountApplied = false
                }
            }
        }
        this.masterCustomer = data
        // Copies the customer's name, real ID and device number into the sale and updates the
        // receipt and item list. `customerFound` becomes true only when the item list fragment
        // exists.
        if (data != null) {
            saleData.CustomerName = data.CustomerName
            saleData.CustomerID = data.RealCustomerID
            saleData.CustomerDeviceNo = data.DeviceNo
            receiptFragment?.setCustomerName(data.CustomerName)
            receiptFragment?.setCustomerEmail(data.CustomerEmail)
            receiptFragment?.showSnackbarDeposit()
            if (listItemPhoneFragment != null) {
                listItemPhoneFragment?.setCustomerName(
                    data.CustomerName,
                    data.CustomerID
                )
                customerFound = true
            }
        }
        // Otherwise the customer ID and name on the sale and the displayed names are blanked.
        if (!customerFound) {
            saleData.CustomerID = 0
            saleData.CustomerName = ""
            receiptFragment?.setCustomerName("")
            receiptFragment?.setCustomerEmail("")
            listItemPhoneFragment?.setCustomerName("")
        }
        // The sale is recounted because customer deposits and rewards depend on who the customer
        // is.
        this.refreshSale {}
        receiptFragment?.refreshAdapter()
    }

    override fun setWaitress(data: MasterWaitress?) {
        this.masterWaitress = data
        // A non-null waitress is copied into the sale, and the method returns after the receipt
        // shows the name. A null waitress clears name, ID and device number.
        if (data != null) {
            saleData.WaitressName = data.WaitressName
            saleData.WaitressID = data.RealWaitressID
            saleData.WaitressDeviceNo = data.DeviceNo
            receiptFragment?.let {
                it.setWaitressName(data.WaitressName)
                return
            }
        }
        saleData.WaitressName = ""
        saleData.WaitressID = 0
        saleData.WaitressDeviceNo = 0
        receiptFragment?.setWaitressName("")
    }

    fun setTotalTransaksi(totalTransaksi: Double) {
        receiptFragment?.setTotal(totalTransaksi)
    }

    override fun getCustomer(): MasterCustomer? {
        return masterCustomer
    }

    private fun isOjekOnlineWithAcc(): Boolean {
        // True only when the sale has an eating option that is ojek online and has a non-zero
        // `AccountID`. For example, OjekOnline with `AccountID` 0 gives false, and OjekOnline with
        // `AccountID` 12 gives true. `AccountDeviceNo` is not consulted here.
        return if (saleData.opsiMakan == null
            || (saleData.opsiMakan!!.OjekOnline && saleData.opsiMakan!!.AccountID == 0)
            || !saleData.opsiMakan!!.OjekOnline
        ) {
            false
        } else true
    }

    private fun setPaymentToTransferOjol(paymentPhoneFragment: PaymentPhoneFragment, saleData: Sale) {
        val result = paymentPhoneFragment

        // Preselects the eating option's bank account on the payment fragment, using 0 for any
        // missing ID or device number.
        result.setBankAccount(saleData.opsiMakan?.AccountID ?: 0,
            saleData.opsiMakan?.AccountDeviceNo ?: 0
        )

    }

    /**
     * For ojek online with an account, it waits until the fragment is resumed and then 250 ms
     * more, finds the payment fragment by tag, preselects the account and asks for confirmation.
     * Otherwise it recounts, sets the amount owed on payment and opens page 1.
     */
    private fun performPayment() {
        val isOjek = isOjekOnlineWithAcc()
        if (isOjek == true) {
            lifecycleScope.launchWhenResumed {
                delay(250L)
                val fragment = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
                if (fragment != null) {
                    if (fragment is PaymentPhoneFragment) {
                        setPaymentToTransferOjol(fragment, saleData)
                        showConfirmationDirectOjekPayment(fragment, saleData.opsiMakan?.AccountID ?: 0, saleData.opsiMakan?.AccountDeviceNo ?: 0)
                    }
                }
            }
        } else {
            this.refreshSale {
                // Amount owed after down payments and the customer deposit. For example, 150000 +
                // 0 − 50000 − 0 − 0 = 100000.
                totalTransaksi = saleData.Total +
                        saleData.Rounding -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit
                paymentFragment?.setTotal(totalTransaksi)
                (view!!.findViewById(R.id.viewFlipper) as ViewFlipper).displayedChild = 1
            }
        }
    }

    private fun showConfirmationDirectOjekPayment(fpPayment: Fragment?, OjolAccountID: Int, OjolAccountDeviceNo: Int) {
        // The bank account is looked up by the ojek account ID and device number. It may be null,
        // in which case the message shows "null" in place of its fields.
        val bank = cashierPresenter.getBankAccount(OjolAccountID, OjolAccountDeviceNo)
        util.ConfirmCancelable(
            context,
            "Konfirmasi",
            "Pembayaran dengan total ${(saleData.Total + saleData.Rounding - saleData.calculatedCustomerDeposit).toRp(requireContext(), true)} " +
                "akan masuk ke ${bank?.BankName} " +
                "${bank?.AccountNumber} " +
                "${bank?.AccountName} ?",
            "Ya, Simpan",
            "Tidak",
            { dialog, _ ->
                hideReceiptFragment()
                // "Yes" presses the payment fragment's pay button by code, so the ordinary pay
                // flow completes the payment. "No" shows the payment page instead.
                if (fpPayment != null) {
                    val btnBayar = fpPayment.view?.findViewById<Button>(R.id.btnBayar)
                    btnBayar?.callOnClick()
                }
                dialog.dismiss()
            },
            { dialog, _ ->
                hideReceiptFragment()
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                dialog.dismiss()
            }
        )
    }

    /**
     * Acts only while `frameLeft` is visible, and then calls `showMenuCashier(false)`, which hides
     * the bottom navigation and the right frame.
     */
    private fun hideReceiptFragment() {
        val frameLeft = requireView().findViewById<FrameLayout>(R.id.frameLeft)
        if (frameLeft.visibility == View.VISIBLE) {
            showMenuCashier(false)
        }
    }

    override fun buttonPay() {
        val cpFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        if (cpFlipper != null) {
            var lanjut = true
            // When waitresses are required and none is set, the waitress picker opens and payment
            // stops.
            if (goposOptions.WaitressModule && goposOptions.WaitressRequired) {
                val waitressName = saleData.WaitressName
                if (waitressName.isEmpty()) {
                    lanjut = false
                    listItemPhoneFragment?.waitressClick(false)
                }
            }
            if (lanjut) {
                // Puts the payment fragment in payment mode and clears earlier entries before
                // `performPayment` recounts and opens the page.
                paymentFragment?.mode = PaymentPhoneFragment.MODE._PAYMENT
                paymentFragment?.resetPayment()
                performPayment()
            }
        }
    }

    override fun buttonPayCashier() {
        var lanjut = true
        if (goposOptions.WaitressModule && goposOptions.WaitressRequired) {
            if (saleData.WaitressName.isEmpty()) {
                lanjut = false
                listItemPhoneFragment?.waitressClick(false)
            }
        }
        if (lanjut) {
            val cpFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
            if (cpFlipper != null) {
                paymentFragment?.mode = PaymentPhoneFragment.MODE._PAYMENT
                paymentFragment?.resetPayment()
                // Unlike `buttonPay`, this recounts and sets the amount owed before
                // `performPayment`, which recounts again on the non-ojek path.
                refreshSale {
                    totalTransaksi = saleData.Total + saleData.Rounding -
                        saleData.CashDownPayment - saleData.BankDownPayment - saleData.calculatedCustomerDeposit
                    paymentFragment?.setTotal(totalTransaksi)
                    performPayment()
                }
            }
        }
    }

    override fun buttonSave() {
        cashierPhoneNeedCheckName = false
        // Copies the selected eating option into the sale. Type 3 without ojek online is stored as
        // 4. Ojek online with an account ID or device number sets transfer mode and that bank
        // account; otherwise the sale is cash with no bank account.
        if (opsiMakanSelected != null) {
            saleData.DineInOrTakeAway = opsiMakanSelected!!.TipeOpsiMakan
            saleData.OpsiMakanID = opsiMakanSelected!!.RealOpsiMakanID
            saleData.OpsiMakanDeviceNo = opsiMakanSelected!!.DeviceNo
            saleData.NamaOpsiMakan = opsiMakanSelected!!.NamaOpsiMakan
            if (opsiMakanSelected!!.TipeOpsiMakan == 3 && !opsiMakanSelected!!.OjekOnline) {
                saleData.DineInOrTakeAway = 4
            }
            if (opsiMakanSelected!!.OjekOnline && (opsiMakanSelected!!.AccountID != 0 || opsiMakanSelected!!.AccountDeviceNo != 0)) {
                saleData.PaymentMode = Contants.BAYAR_TRANSFER
                saleData.BankAccountID = opsiMakanSelected!!.AccountID
                saleData.BankAccountDeviceNo = opsiMakanSelected!!.AccountDeviceNo
            } else {
                saleData.PaymentMode = Contants.BAYAR_TUNAI
                saleData.BankAccountID = 0
                saleData.BankAccountDeviceNo = 0
            }
        }
        // Tables are copied now because `saleData` may be a different object from when they were
        // chosen.
        saleData.Detail_DiningTable = diningTableDetails

        // In dining-table mode the sale type decides the step. Types 1, 2 or 4 with no customer
        // open the pickers (waitress first when required). Type 3 needs a driver. Type 0 opens the
        // customer picker and then takes the down-payment or save path. Any other type uses the
        // down-payment flow when that option is on, or saves.
        if (goposOptions.DiningTable) {
            // by diningtable
            if (saleData.DineInOrTakeAway == 1 && saleData.CustomerName.isEmpty()) {
                receiptFragment?.printOrderWithClear = true
                receiptFragment?.printOrderWithoutClear = false
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                }
                listItemPhoneFragment?.customerClick(true)
            } else if ((saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4) && saleData.CustomerName.isEmpty()) {
                receiptFragment?.printOrderWithClear = true
                receiptFragment?.printOrderWithoutClear = false
                cashierPhoneNeedCheckName = true
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                }
                listItemPhoneFragment?.customerClick(true)
            } else if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.isEmpty()) {
                util.Alert(context, "Driver tidak boleh kosong")
            } else if (saleData.DineInOrTakeAway == 0) {
                // Type 0 drops the option name and still opens the customer picker. The save or
                // down payment below runs in the same call.
                saleData.NamaOpsiMakan = ""
                if (saleData.CustomerName.isEmpty()) {
                    cashierPhoneNeedCheckName = true
                }
                listItemPhoneFragment?.customerClick(true)
                if (goposOptions.DownPayment) {
                    // A name already used by another order is refused. Otherwise the payment page
                    // opens in down-payment mode, with rounding set to 0 so the whole total is
                    // payable.
                    if (custInOrderPhone.status) {
                        performCustPicker()
                    } else {
                        cashierPhoneNeedCheckName = true
                        paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                        // Rounding is zeroed before `setTotal`, so the receipt and payment show
                        // the unrounded total. For example, a total of 99800 shows 99800, not
                        // 100000.
                        saleData.Rounding = 0.0
                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }
                } else {
                    performSimpanOrder()
                }
                receiptFragment?.printOrderWithClear = true
                receiptFragment?.printOrderWithoutClear = false
            } else if (goposOptions.DownPayment) {
                if (custInOrderPhone.status) {
                    performCustPicker()
                } else {
                    cashierPhoneNeedCheckName = true
                    paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    // For an ojek online sale with an account and no pending down payment, the
                    // bank account is preselected on payment.
                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol() && !saleData.isPendingDownPayment()) {
                        paymentFragment?.let {
                            setPaymentToTransferOjol(it, saleData)
                        }
                    }
                }
            } else {
                performSimpanOrder()
            }
        } else {
            // bukan dari diningtable
            if (saleData.DineInOrTakeAway in 1..2 && goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                // Outside dining-table mode the checks run in order. Types 1–2 need a waitress
                // when required. Types 1–2 and above 3 need a customer name. Type 3 needs a
                // driver. Type 0 checks waitress, then name, then down payment or save. Any other
                // type uses down payment or saves.
                listItemPhoneFragment?.waitressClick(true)
            } else if ((saleData.DineInOrTakeAway in 1..2 && saleData.CustomerName.isEmpty()) ||
                (saleData.DineInOrTakeAway > 3 && saleData.CustomerName.isEmpty())
            ) {
                receiptFragment?.printOrderWithClear = true
                receiptFragment?.printOrderWithoutClear = false
                cashierPhoneNeedCheckName = true
                listItemPhoneFragment?.customerClick(true)
                sale?.IsReadOnly
            } else if (saleData.DineInOrTakeAway == 3 && saleData.DriverName.isEmpty()) {
                util.Alert(context, "Driver tidak boleh kosong")
            } else if (saleData.DineInOrTakeAway == 0) {
                if (goposOptions.WaitressModule && goposOptions.WaitressRequired && saleData.WaitressName.isEmpty()) {
                    listItemPhoneFragment?.waitressClick(true)
                } else if (saleData.CustomerName.isEmpty()) {
                    cashierPhoneNeedCheckName = true
                    listItemPhoneFragment?.customerClick(true)
                } else if (goposOptions.DownPayment) {
                    if (custInOrderPhone.status) {
                        performCustPicker()
                    } else {
                        cashierPhoneNeedCheckName = true
                        paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                        saleData.Rounding = 0.0
                        setTotal(saleData.Total)
                        paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    }
                } else {
                    performSimpanOrder()
                }
                receiptFragment?.printOrderWithClear = true
                receiptFragment?.printOrderWithoutClear = false
            } else if (goposOptions.DownPayment) {
                if (custInOrderPhone.status) {
                    performCustPicker()
                } else {
                    paymentFragment?.mode = PaymentPhoneFragment.MODE._DOWNPAYMENT
                    saleData.Rounding = 0.0
                    setTotal(saleData.Total)
                    paymentFragment?.setTotal(saleData.Total + saleData.Rounding)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    if (isOjekOnlineWithAcc() && saleData.isSaleOjol() && !saleData.isPendingDownPayment()) {
                        paymentFragment?.let {
                            setPaymentToTransferOjol(it, saleData)
                        }
                    }
                }
            } else {
                performSimpanOrder()
            }
        }
    }

    fun performCustPicker() {
        // The alert cannot be dismissed without its button. Pressing it broadcasts a null customer
        // to clear the taken name and reopens the customer picker.
        util.Alert(requireContext(), "${custInOrderPhone.name} sudah dipakai. Silahkan pakai nama lain.", false) { _, _ ->
            rxBus.publish(EventCustomer(null))
            cashierPhoneNeedCheckName = true
            listItemPhoneFragment?.customerClick(true)
        }
    }

    override fun pendingSale() {
        listItemPhoneFragment?.setPendingSale()
    }

    /**
     * Saves the order for printing without clearing the cashier (`performSimpanOrder(false)`). It
     * first copies the eating option the same way as `buttonSave`, but uses `BAYAR_NON_TUNAI` for
     * an ojek account.
     */
    override fun printOrder() {
        if(opsiMakanSelected!=null){
            saleData.DineInOrTakeAway = (opsiMakanSelected?.TipeOpsiMakan)!!
            saleData.OpsiMakanID = (opsiMakanSelected?.RealOpsiMakanID)!!
            saleData.OpsiMakanDeviceNo = (opsiMakanSelected?.DeviceNo)!!
            saleData.NamaOpsiMakan = (opsiMakanSelected?.NamaOpsiMakan)!!
            if(opsiMakanSelected?.TipeOpsiMakan == 3) {
                if(!opsiMakanSelected?.OjekOnline!!) {
                    saleData.DineInOrTakeAway = 4
                }
            }
            if(opsiMakanSelected?.OjekOnline!! && (opsiMakanSelected?.AccountID!! != 0 || opsiMakanSelected?.AccountDeviceNo!! != 0)){
                saleData.PaymentMode = Contants.BAYAR_NON_TUNAI
                saleData.BankAccountID = (opsiMakanSelected?.AccountID)!!
                saleData.BankAccountDeviceNo = (opsiMakanSelected?.AccountDeviceNo)!!
            }else{
                saleData.PaymentMode = Contants.BAYAR_TUNAI
                saleData.BankAccountID = 0
                saleData.BankAccountDeviceNo = 0
            }
        }
        saleData.Detail_DiningTable = diningTableDetails
        // Without dining tables, every type except 3 needs a customer name and type 3 needs a
        // driver. The receipt flags record that the customer picker was opened for a print without
        // clearing.
        if(!goposOptions.DiningTable){
            if(saleData.DineInOrTakeAway != 3){
                if (saleData.CustomerName.isEmpty()) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 3){
                if (saleData.DriverName.isEmpty()) {
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            performSimpanOrder(false)
        }else{
            // With dining tables, types 1, 2 and 4 need a customer, type 3 needs a driver, and
            // type 0 is saved without a name.
            if(saleData.DineInOrTakeAway == 1){
                if (saleData.CustomerName.isEmpty()) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 2 || saleData.DineInOrTakeAway == 4){
                if (saleData.CustomerName.isEmpty()) {
                    receiptFragment?.printOrderWithoutClear = true
                    receiptFragment?.printOrderWithClear = false
                    listItemPhoneFragment?.customerClick(true)
                    return
                }
            }
            if(saleData.DineInOrTakeAway == 3){
                if (saleData.DriverName.isEmpty()) {
                    util.Alert(context, "Driver tidak boleh kosong")
                    return
                }
            }
            performSimpanOrder(false)
        }
    }

    override fun abortStrukWa(abort: Boolean) {
        abortStrukWa = abort
    }

    override fun simpanOrder() {
        // The receipt-sharing screen is used only when the option is on and the sale carries a
        // down payment.
        val sendReceiptByEmail = goposOptions.SendReceiptToCustomerViaEmail && (saleData.CashDownPayment + saleData.BankDownPayment != 0.0)
        if(sendReceiptByEmail){
            tmpSaleWillBePrinted = saleData
        }
        // A sale with a down payment goes straight to the presenter. Without one,
        // `performSimpanOrder` may run a stock check first.
        if (saleData.CashDownPayment + saleData.BankDownPayment != 0.0){
            cashierPresenter.simpanOrder(goposOptions, saleData)
        }else{
            performSimpanOrder()
        }
        if(sendReceiptByEmail){
            // An error reported during the save sets `abortStrukWa`, which cancels this sharing
            // once.
            if(abortStrukWa){
                abortStrukWa = false
                return
            }
            changeToListItemFragment()
            tmpSaleWillBePrinted?.let{
                context?.let {ctx ->
                    val intent = Intent(ctx, ShareReceiptActivity::class.java)
                    intent.putExtra("change", 0.0)

                    val c = MasterCustomer.getCustomerByIDAndDeviceStatic(ctx, it.CustomerID, it.CustomerDeviceNo)
                    if(c.CustomerName.isNotEmpty()){
                        intent.putExtra("email", c.CustomerEmail)
                        intent.putExtra("phone", c.CustomerPhone)
                    }

                    // Picks the label from `DownPaymentMode`. The last case matches any mode whose
                    // decimal text contains "21" and appends the digital payment's QR name;
                    // unmatched modes get an empty label.
                    val metodePembayaranDP =
                            when{
                                it.DownPaymentMode == Contants.BAYAR_TUNAI -> "Pembayaran Tunai"
                                it.DownPaymentMode == Contants.BAYAR_QR_STATIS -> "Pembayaran QR Statis\n" + it.BankAccountDP
                                it.DownPaymentMode == Contants.BAYAR_TRANSFER -> "Pembayaran Transfer\n" + it.BankAccountDP
                                it.DownPaymentMode == Contants.BAYAR_EDC -> "Pembayaran EDC\n" + it.BankAccountDP
                                it.DownPaymentMode.toString().contains("21") -> "Pembayaran Dompet Digital - ${digitalPay?.qrName}\n" + it.BankAccountDP
                                else -> ""
                            }

                    intent.putExtra("metode", metodePembayaranDP)
                    intent.putExtra("isDp", true)
                    intent.putExtra("RealTransactionID", it.RealTransactionID)
                    intent.putExtra("DeviceNo", it.DeviceNo)
                    intent.putExtra("TotalPlusRounding", it.Total + it.Rounding)
                    intent.putExtra("UangMuka", it.CashDownPayment + it.BankDownPayment)

                    val md = cashierPresenter.getSaleByIdAndDevNo(it.RealTransactionID, it.DeviceNo)
                    intent.putExtra("detailReceipt", ShareReceiptActivity.getDetailReceipt(md, ctx, ShareReceiptActivity.getMarkupValueProperties(
                            it
                    )))
                    startActivityForResult(intent, requestSendReceipt)
                }
            }
        }
    }

    private fun performSimpanOrder(clear: Boolean = true){
        // `clicked` stays true while a stock check is pending, so that `showConfirm` can finish
        // the save. When `getOptions` returns null, nothing is sent and the flag stays set.
        simpanOrderConf.clicked = true
        simpanOrderConf.clearSale = clear
        when (val options = GoposOptions().getOptions(requireContext())) {
            null -> {

            }
            else -> {
                // With the stock module on and `StockMinus` equal to 2, stock is checked first and
                // the save waits for `showConfirm`. Otherwise the order is saved at once and the
                // flag is released.
                if (options.StockModule && options.StockMinus == 2) {
                    cashierPresenter.getStok(getSale(), options, digitalPay, true)
                } else {
                    cashierPresenter.simpanOrder(options, getSale(), clear)
                    simpanOrderConf.clicked = false
                }
            }
        }
    }

    override fun refreshUserAccess(user: User?) {
        // A null user is ignored; otherwise access rules are passed to the payment and discount
        // fragments.
        user ?: return
        paymentFragment?.refreshUserAccess(user)
        discountPhoneFragment?.refreshUserAccess(user)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun loadFragmentFromAdapter() {
        // While only the receipt frame is visible, it returns to menu mode and resets payment to
        // its initial mode. The screen is always locked to portrait.
        if(requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE) {
            showMenuCashier(true)
            paymentFragment?.mode = PaymentPhoneFragment.MODE._INIT
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun clearSale() {
        if(requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE) {
            showMenuCashier(true)
        }
        paymentFragment?.mode = PaymentPhoneFragment.MODE._INIT
        cashierPhoneNeedCheckName = false
        Log.d("logd", "clearsale: ")
        // A brand-new `Sale` replaces the old one, stamped with the current date and time. All
        // other state is reset around it.
        saleData = Sale()
        saleData.CreatedDate = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
        saleData.CreatedTime = util.GetTanggalJamNow().Jam
        saleBeingSplitted = null
        // The reward discount is cleared and every regular discount is disabled for the new sale.
        setDiscountReward(null)
        refreshSaleDiscountReward()
        for(d in listMasterDiscount){
            d.IsEnabled = false
        }
        // Taxes are reloaded and every one is enabled, unlike `initTax`, which respects each tax's
        // own `IsEnabled`. The list builds up from the new sale's empty `TaxEnableList`.
        listMasterTax = cashierPresenter.loadTax()
        for(t in listMasterTax){
            t.IsEnabled = true
            saleData.TaxEnableList = saleData.TaxEnableList + "," + t.RealTaxID + "." + t.DeviceNo
        }
        // drop the leading comma
        if(saleData.TaxEnableList.isNotEmpty()){
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }
        reloadTaxesByTypeDict()
        SaleNotDownloaded.unloadSale(context)

        // In history mode the empty sale is read-only until the user picks a sale to edit.
        if(isHistoryFragment){
            saleData.IsReadOnly = true
        }
        // The `?.` calls on `findViewById` let layouts without these views skip the step.
        diningTableDetails.clear()
        requireView().findViewById<Button>(R.id.btnTable)?.text = ""
        requireView().findViewById<EditText>(R.id.edtBtnCustomer)?.setText("")
        receiptFragment?.clearCustomerAndDriver()
        requireView().findViewById<EditText>(R.id.edt_customer)?.setText("")
        requireView().findViewById<EditText>(R.id.etDriver)?.setText("")
        requireView().findViewById<EditText>(R.id.etPemesan)?.setText("")
        masterCustomer = null
        masterArea = null
        receiptFragment?.deleteData()
        receiptFragment?.setDriverName("")
        receiptFragment?.setNameCustomer("")
        paymentFragment?.resetPayment()
        listItemPhoneFragment?.clearAllItem()
        listItemPhoneFragment?.hideFlayingButton()
        listItemPhoneFragment?.notifyDataSetChangedAdapterListItem()
        listItemPhoneFragment?.setCustomerName("")
        listItemPhoneFragment?.setNamaDriver("")
        listItemPhoneFragment?.setPendingSale()
        listItemPhoneFragment?.countItem = 0.0



        // Leaves the payment page if it is open; the other pages keep their index.
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }

        // Recounts the empty sale so every fragment shows zero totals.
        refreshSale { Log.e("clear", "ok") }
    }

    override fun checkIsHistory(): Boolean {
        return isFragmentHistory()
    }

    fun tes(){
        val a = MasterCustomer()
        a.CustomerName = "Andi"

        val b = MasterCustomer()
        b.CustomerName = "Budi"

        Log.e("TesObjectA", a.CustomerName)
        Log.e("TesObjectB", b.CustomerName)
    }

    override fun setSale(sale: Sale?) {
        if(sale != null){
            saleData = sale

            // Copies the customer deposit that the sale used before this edit into
            // `customerDepositUsedBeforeEdited`.
            saleData.customerDepositUsedBeforeEdited = saleData.customerDeposit

            // The tax list is rebuilt from taxes recorded on the sale's items, keyed by
            // "TaxID.DeviceNo". For example, tax 5.2 on item 12 of device 1, missing from the
            // master list, becomes a tax marked deleted that applies only to "1.12"; another item
            // 14 on device 1 extends that to "1.12,1.14".
            if (saleData.isSetTaxFromSale) {

                var temporaryDictTax = HashMap<String, MasterTax>()
                listMasterTax.forEach{
                    var keyTax = it.RealTaxID.toString() + "." + it.DeviceNo.toString()
                    temporaryDictTax.put(keyTax, it)
                }

                for(saleItemDetail in saleData.Details_Item) {
                    saleItemDetail.Details_Tax.forEach {
                        var keyTax = it.TaxID.toString() + "." + it.TaxDeviceNo.toString()
                        // The item key puts the device number first, then the item ID, for example
                        // "1.12".
                        var keyTaxItemDetail = saleItemDetail.ItemDeviceNo.toString() + "." + saleItemDetail.ItemID.toString()
                        if(!temporaryDictTax.containsKey(keyTax)) {
                            var dictTaxFromSale = MasterTax()
                            dictTaxFromSale.RealTaxID = it.TaxID
                            dictTaxFromSale.DeviceNo = it.TaxDeviceNo
                            dictTaxFromSale.TaxName = it.TaxName
                            dictTaxFromSale.TaxPercent = it.TaxPercent
                            dictTaxFromSale.PriceIncludeTax = it.PriceIncludeTax
                            dictTaxFromSale.IsDeleted = true
                            dictTaxFromSale.ApplyToAllItems = false
                            dictTaxFromSale.ApplicableItems = keyTaxItemDetail
                            dictTaxFromSale.ListApplicableItemID.add(keyTaxItemDetail)
                            dictTaxFromSale.IsEnabled = true

                            listMasterTax.add(dictTaxFromSale)
                            temporaryDictTax.put(keyTax,dictTaxFromSale)
                        } else {
                            var existingDictTaxFromSale = temporaryDictTax[keyTax]
                            // A tax built from the sale (marked deleted) gains new item keys only
                            // once each. A real master tax only takes the sale's `PriceIncludeTax`
                            // value.
                            if (existingDictTaxFromSale!!.IsDeleted) {
                                if (!existingDictTaxFromSale.ListApplicableItemID.contains(keyTaxItemDetail)) {
                                    existingDictTaxFromSale.ApplicableItems += ("," + keyTaxItemDetail)
                                    existingDictTaxFromSale.ListApplicableItemID.add(keyTaxItemDetail)
                                }
                            } else {
                                if (it.PriceIncludeTax != existingDictTaxFromSale.PriceIncludeTax) {
                                    existingDictTaxFromSale.PriceIncludeTax = it.PriceIncludeTax
                                }
                            }
                        }
                    }
                }

                // Sets each tax's enabled flag from the sale's list. Entries with '.' must equal
                // "RealTaxID.DeviceNo"; plain entries match `RealTaxID` on any device. For
                // example, "5.1,7" enables tax 5 on device 1 and tax 7 everywhere. An entry that
                // is not a number throws in `toInt` and is skipped.
                var listTaxEnabled = saleData.TaxEnableList
                var listTaxEnabledTemp = listTaxEnabled.split(",")
                listMasterTax.forEach { myTax ->
                    var isExist = false
                    listTaxEnabledTemp.forEach {
                        try {
                            if(it.contains(".")) {
                                var taxID = myTax.RealTaxID.toString() + "." + myTax.DeviceNo.toString()
                                if(taxID == it) {
                                    isExist = true
                                }
                            } else {
                                if (myTax.RealTaxID == it.toInt()) {
                                    isExist = true
                                }
                            }
                        } catch (_: Exception) {}

                    }
                    myTax.IsEnabled = isExist
                }

                var tmpSelectedMakan = saleData.opsiMakan
                if(tmpSelectedMakan != null) {
                    // The eating-option tax map is rebuilt from the adjusted list, then the
                    // presenter adapts it to the sale's eating option.
                    reloadTaxesByTypeDict()
                    dictTaxByOpsimakan = cashierPresenter.setDictFromSale(dictTaxByOpsimakan, tmpSelectedMakan, listMasterTax)
                }
            }



            saleData.pathBeforeEdited = saleData.notesPhotoPath

            receiptFragment?.setSale(saleData)
            if(paymentFragment != null) {
                if (paymentFragment!!.mode == PaymentPhoneFragment.MODE._DOWNPAYMENT) {
                    // In down-payment mode the stored down payment is put back on the payment
                    // screen: the bank amount for non-cash modes, the cash amount for cash.
                    if (saleData.DownPaymentMode != Contants.BAYAR_TUNAI) {
                        paymentFragment?.setBankDownPayment(saleData.BankDownPayment)
                    }
                    else if(saleData.DownPaymentMode == Contants.BAYAR_TUNAI){
                        paymentFragment?.setCashDownPayment(saleData.CashDownPayment)
                    }
                }
            }

            listItemPhoneFragment?.showFlayingButton()

            listItemPhoneFragment?.setSaleItemDetail(saleData.Details_Item)

            // The sale's own eating option becomes the selection, so later recounts use it.
            opsiMakanSelected = saleData.opsiMakan
            if(saleData.NamaOpsiMakan.isNotEmpty()){
                if(saleData.opsiMakan != null) {
                }
            }

            // biar terlihat customer dan waitress apabila bill dine in
            if(saleData.opsiMakan != null && saleData.opsiMakan!!.TipeOpsiMakan.toInt() == 1){
                // Dine-in (type 1) shows customer and waitress, takeaway (type 2) shows the
                // customer, and ojek online shows driver and customer. Anything else shows only
                // the customer.
                receiptFragment?.setCustomerName(saleData.CustomerName)
                receiptFragment?.setWaitressName(saleData.WaitressName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
                // validate waitress module
                if(goposOptions.WaitressModule){
                    receiptFragment?.setWaitressName(saleData.WaitressName)
                    listItemPhoneFragment?.setWaitressName()
                }
            } else if(saleData.opsiMakan != null && saleData.opsiMakan!!.TipeOpsiMakan.toInt() == 2){
                receiptFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)

            } else if(saleData.opsiMakan != null && saleData.opsiMakan?.OjekOnline == true){
                receiptFragment?.setDriverName(saleData.DriverName)
                receiptFragment?.setNameCustomer(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setNamaDriver(saleData.DriverName)
            }else{
                receiptFragment?.setCustomerName(saleData.CustomerName)
                listItemPhoneFragment?.setCustomerName(saleData.CustomerName)
            }

            // A copy is kept, so clearing `diningTableDetails` later does not empty the sale's own
            // table list.
            diningTableDetails = ArrayList(saleData.Detail_DiningTable)

            // Negative-device discount rows from the sale are turned back into the active reward
            // discount.
            populateRewardDiscountFromSale(saleData.Detail_Discount)

            // Recounts with the restored option and account, then rebuilds the discount and tax
            // rows.
            cashierPresenter.countTotal(saleData, opsiMakanSelected, saleData.Details_Item, bankAccountSelected)

            afterSetTotal()
        }
    }

    /**
     * Clears the old map before the presenter's new one replaces it.
     */
    private fun reloadTaxesByTypeDict() {
        dictTaxByOpsimakan.clear()
        populateTaxByType()
    }

    override fun setSaleSplitted(sale: Sale?) {
        saleBeingSplitted = sale
    }

    override fun setTotal(total: Double) {
        saleData.Total = total
        receiptFragment?.setTotal(saleData.Total)
        // The payment page always gets the amount owed after down payments and deposit. For
        // example, 120000 + 0 − 20000 − 0 − 0 = 100000.
        paymentFragment?.setTotal(
                saleData.Total + saleData.Rounding -
                        saleData.CashDownPayment -
                        saleData.BankDownPayment -
                        saleData.calculatedCustomerDeposit)

        if(!isTablet()) {
            // Only phones update the item list's total bar. The second argument is true when the
            // sale has any inclusive or exclusive tax text.
            listItemPhoneFragment?.setTotal(total, !(saleData.DetailExcludeTaxValues.isEmpty() && saleData.DetailIncludeTaxValues.isEmpty()))
        }
    }

    override fun saleItemChange(saleItemDetail: SaleItemDetail, previousQty: Double) {
        listItemPhoneFragment?.changeQuantity(saleItemDetail, previousQty)
    }

    override fun refreshTotalReceiptFragment() {
        receiptFragment?.setTotal(saleData.Total)
    }

    /**
     * Returns the live object, so callers change the same sale this fragment holds.
     */
    override fun getSale(): Sale {
        return saleData
    }

    override fun getSaleSplitted(): Sale? {
        return saleBeingSplitted
    }

    // Discounts with a negative device number are reward discounts
    private fun populateRewardDiscountFromSale(listSaleDiscountDetail: ArrayList<SaleDiscountDetail>) {
        // Each reward row becomes a `MasterDiscount` with IDs 0, the row's negative device number
        // and no sync. Each one is passed to `setDiscountReward`, so with several rows the last
        // one remains.
        listSaleDiscountDetail.filter{ it.DiscountDeviceNo < 0 }.forEach{
            var masterDiscount = MasterDiscount()
            masterDiscount.DiscountID = 0
            masterDiscount.DeviceNo = it.DiscountDeviceNo
            masterDiscount.RealDiscountID = 0
            masterDiscount.DiscountName = it.DiscountName
            masterDiscount.SynMode = SynModeConstant.SYN_NONE
            masterDiscount.Discount = it.Discount
            masterDiscount.IsEnabled = true

            setDiscountReward(masterDiscount)
        }

        // The payment fragment reloads its discount list, which now includes the reward.
        paymentFragment?.refreshListDiscount()
    }

    fun changeToListItemFragment(){
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }
    }

    fun resumeEdtSearch(){
        listItemPhoneFragment?.focuseSearch()
    }

    // The main page is the flipper's first child (FLIPPER_MAINFRAGMENT_TAG).
    private fun isFragmentMainShown(): Boolean =
        view?.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild == FLIPPER_MAINFRAGMENT_TAG

    private fun isReceiptShown(): Boolean {
        return requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE &&
                requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE
    }

    /**
     * Returning false tells the caller the back press was handled here; true lets it continue. The
     * branches are checked in order: payment page, discount page with receipt, discount page,
     * history mode, then pages 0 and 2 while only the receipt frame is visible.
     */
    override fun backPress(): Boolean {

        // Leaving payment resets the bank account, recounts, lets the payment fragment handle its
        // own back, moves the flipper to index 2 and shows the receipt frame.
        if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1){
            Log.d("logd", "onback Cashier: 1")
            setBankAccount(MasterCashBankAccount())
            refreshSale { }
            paymentFragment?.onBackPressedHandle()
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            showMenuCashier(false)


            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 3 && isReceiptShown()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            showMenuCashier(true)
            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 3) {
            requireView().findViewById<FrameLayout>(R.id.frameRightDiscountList).gone()
            requireView().findViewById<FrameLayout>(R.id.frameLeft).visible()
            return false
        }
        else if(isHistoryFragment){
            // In history mode, page 2 forwards back to the history list; any other page returns to
            // page 0.
            if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2){
                historyListFragment?.onBackPressed()
                return false
            }else{
                Log.d("logd", "onback Cashier: 2 else")
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0

                return false
            }
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0 && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE) {
            showMenuCashier(true)
            return false
        }else if(requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2 && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.VISIBLE && requireView().findViewById<FrameLayout>(R.id.frameRight).visibility != View.VISIBLE){
            showMenuCashier(true)
            return false
        }
        return true
    }

    override fun getTables(): ArrayList<SaleDiningTableDetail> {
        return diningTableDetails
    }

    override fun setSaleItemDetail(sd: SaleItemDetail) {
        // Replaces every row with the same `DeviceNo` and `DetailID` by index. `set` changes no
        // structure, so iterating while replacing does not break the iterator.
        val itr = saleData.Details_Item.iterator()
        var i = 0
        while (itr.hasNext()) {
            val si = itr.next()
            if (si.DeviceNo == sd.DeviceNo && si.DetailID == sd.DetailID) {
                saleData.Details_Item?.set(i, sd)
            }
            i++
        }
        listItemPhoneFragment?.setSaleItemDetail(sd)
        // The row's discount and price are refreshed on the sale before the recount. No
        // `afterSetTotal` follows here.
        ReceiptPresenter.refreshDiscountAndPriceItemDetail(
                saleData,
                sd
        )
        cashierPresenter.countTotal(
                saleData, opsiMakanSelected, ArrayList(saleData.Details_Item)
                ,bankAccountSelected
        )
    }

    override fun setNewSaleItemDetail(sd: SaleItemDetail) {
        // Adds the new row through the receipt fragment, recounts on a copy of the items, rebuilds
        // the discount and tax rows, then informs the item list.
        receiptFragment?.addItem(saleData, sd, true, CURRENT_TRANSACTION)
        receiptFragment?.refreshAdapter()
        cashierPresenter.countTotal(
                saleData, opsiMakanSelected, ArrayList(saleData.Details_Item)
                ,bankAccountSelected
        )
        afterSetTotal()
        listItemPhoneFragment?.setNewSaleItemDetail(sd)
    }

    override fun pleaseCountTotal() {
        // Reads `saleData.Total` straight after `countTotal`, so it shows whatever total that call
        // left on the sale.
        cashierPresenter.countTotal(
                saleData, opsiMakanSelected, saleData.Details_Item,bankAccountSelected
        )
        val setTotalValue: Double = saleData.Total
        setTotal(setTotalValue)
        afterSetTotal()
    }

    override fun pleaseCountDeleteTotal() {
        cashierPresenter.deleteItem(saleData, opsiMakanSelected, goposOptions, true)
    }

    override fun deleteItem(sd: SaleItemDetail) {
        // A row with `DetailIdCanceled` set cancels quantity on an earlier row x. x is matched by
        // `RealDetailID` and device number, and the row at `sd`'s own index is skipped.
        if(sd.DetailIdCanceled !=0){
            var listItem = saleData.Details_Item
            var index = saleData.Details_Item.indexOf(sd)
            var ii = 0
            for(x in listItem){
                if(x.RealDetailID == sd.DetailIdCanceled && x.DeviceNo == sd.DetailDeviceNoCanceled &&
                    ii != index){
                    for(y in x.Details_Ingredients){
                        // Cancelled usage grows by usage per remaining unit times the cancelled
                        // quantity, rounded to 4 decimals. For example, `QtyUsed` 8,
                        // `QtyUsedCancel` 2, `Quantity` 4 and `QtyCanceled` 1 with `sd.Quantity` 1
                        // add (8−2)/(4−1)×1 = 2. A row already fully cancelled uses `QtyUsed /
                        // Quantity` instead.
                        if ((x.Quantity - x.QtyCanceled) == 0.0) {
                            y.QtyUsedCancel += ((y.QtyUsed / x.Quantity) * (sd.Quantity))
                        } else {
                            y.QtyUsedCancel += util.MultiplyRoundTo4Decimal(((y.QtyUsed - y.QtyUsedCancel) / (x.Quantity - x.QtyCanceled))
                                    , (sd.Quantity))
                        }
                    }

                    for(z in x.Details_Product){
                        if ((x.Quantity - x.QtyCanceled) == 0.0) {
                            z.qtyUsedCancel += ((z.qtyUsed / x.Quantity) * (sd.Quantity))

                        } else {
                            z.qtyUsedCancel += util.MultiplyRoundTo4Decimal(((z.qtyUsed - z.qtyUsedCancel) /
                                    (x.Quantity - x.QtyCanceled)), (sd.Quantity))
                        }
                    }
                    for(k in x.Details_Modifier){
                        if ((x.Quantity - x.QtyCanceled) == 0.0) {
                            k.QtyUsedCancel += ((k.QtyUsed / x.Quantity) * (sd.Quantity))
                        } else {
                            k.QtyUsedCancel += util.MultiplyRoundTo4Decimal(((k.QtyUsed - k.QtyUsedCancel) / (x.Quantity - x.QtyCanceled))
                                    , (sd.Quantity))
                        }
                    }

                    // The earlier row then records the cancelled quantity and subtotal.
                    x.QtyCanceled = x.QtyCanceled + sd.Quantity
                    x.SubTotalCanceled += sd.SubTotal
                }
                ii = ii + 1

            }
        }
        // Items from an earlier repeat order are removed without a per-row removal animation
        if (saleData.RepeatOrderNumber > sd.RepeatOrderNumber) {
            var position = receiptFragment?.adapterReceipt?.datas?.indexOf(sd)
            receiptFragment?.adapterReceipt?.removeData(sd)
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(
                    saleData, opsiMakanSelected, saleData.Details_Item,bankAccountSelected
            )
        } else {
            var position = receiptFragment?.adapterReceipt?.datas?.indexOf(sd)
            receiptFragment?.adapterReceipt?.removeData(sd)
            if (position != null) {
                receiptFragment?.adapterReceipt?.notifyItemRemoved(position!!)

                // When a group header row is removed, the row that moves into its position becomes
                // the header. For example, removing H from [H, a, b] makes a the header.
                if (sd.IsGroupHeader) {
                    if (receiptFragment?.adapterReceipt?.datas != null && receiptFragment?.adapterReceipt?.datas?.size!! > position) {
                        receiptFragment?.adapterReceipt?.datas!![position].IsGroupHeader = true
                    }
                }
            }
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(
                    saleData, opsiMakanSelected, saleData.Details_Item,bankAccountSelected
            )
        }

        // An empty cart hides the floating button and the tax rows.
        var isEmptyOrder = (receiptFragment?.adapterReceipt?.itemCount == 0)
        if (isEmptyOrder) {
            listItemPhoneFragment?.hideFlayingButton()
            receiptFragment?.hideTax()

            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
        }
    }

    override fun getArea(): MasterArea? {
        return masterArea
    }

    override fun setDiscounts(l: ArrayList<FinalDiscount>) {
        receiptFragment?.setDiscounts(l)
    }

    override fun addDiscountSelected(discount: MasterDiscount) {
        // Choosing a regular discount first drops reward rows from the sale's discount details.
        removeRewardDiscountOnDetailDiscount()

        var sdd = SaleDiscountDetail()
        sdd.DiscountID = discount.RealDiscountID
        sdd.DiscountDeviceNo = discount.DeviceNo
        sdd.DiscountMaster = discount
        sdd.Discount = discount.Discount
        sdd.DiscountName = discount.DiscountName
        saleData.Detail_Discount.add(sdd)
        calcDiscount()
        pleaseCountTotal()
    }

    override fun addDiscountSelected(discounts: List<MasterDiscount>) {
        removeRewardDiscountOnDetailDiscount()

        // The sale is recounted once per added discount, with totals and rows refreshed after each
        // one.
        for(discount in discounts){
            var sdd = SaleDiscountDetail()
            sdd.DiscountID = discount.RealDiscountID
            sdd.DiscountDeviceNo = discount.DeviceNo
            sdd.DiscountMaster = discount
            sdd.Discount = discount.Discount
            sdd.DiscountName = discount.DiscountName
            saleData.Detail_Discount.add(sdd)
            calcDiscount()
            pleaseCountTotal()
        }
    }

    override fun getListDiscount():ArrayList<MasterDiscount> {
        // The reward entry is refreshed first, so callers always get the current reward at index
        // 0.
        refreshSaleDiscountReward()

        return listMasterDiscount
    }

    override fun getListTax(): ArrayList<MasterTax> {
        return listMasterTax
    }

    override fun getDictTaxByType(): HashMap<String, ArrayList<MasterTax>> {
        return dictTaxByOpsimakan
    }

    override fun getTaxByType(opsiMakanKey: String): ArrayList<MasterTax> {
        // With an eating option and a non-zero `OpsiMakanID`, the key must exist in the map; `!!`
        // throws when it does not. Otherwise every tax applies.
        if (saleData.opsiMakan != null && saleData.OpsiMakanID != 0) {
            return getDictTaxByType()[opsiMakanKey]!!
        }
        return listMasterTax
    }

    override fun setListTax(listtax: ArrayList<MasterTax>) {
        listMasterTax = listtax

        // Read-only sales keep their stored `TaxEnableList`. Editable ones re-enable every tax and
        // rebuild the list and the eating-option map.
        if (!saleData.IsReadOnly) {
            saleData.TaxEnableList = ""
            for (tax in listMasterTax) {
                tax.IsEnabled = true
                saleData.TaxEnableList += ("," + tax.RealTaxID.toString() + "." + tax.DeviceNo)
            }
            if (saleData.TaxEnableList.length != 0) {
                saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
            }

            reloadTaxesByTypeDict()
        }

        pleaseCountTotal()
        afterSetTotal()
    }

    override fun setListDiscount(listDiscount: ArrayList<MasterDiscount>) {
        listMasterDiscount = listDiscount
        refreshSaleDiscountReward()
    }

    override fun removeDiscountSelected(discount: MasterDiscount) {
        // A reward (negative `RealDiscountID`) disables the sale's reward discount. Only the first
        // row matching ID and device is removed.
        if (discount.RealDiscountID < 0) {
            saleData.RewardDiscount.IsEnabled = false
        }
        var sdd: SaleDiscountDetail? = null
        for (sd in saleData.Detail_Discount) {
            if (sd.DiscountID == discount.RealDiscountID && sd.DiscountDeviceNo == discount.DeviceNo) {
                sdd = sd
                break
            }
        }
        if (sdd != null) {
            saleData.Detail_Discount.remove(sdd)
        }
        calcDiscount()
        pleaseCountTotal()
        // After the recount, an empty, "0" or "0%" final discount clears the receipt's discount
        // rows.
        if(saleData.FinalDiscount.isEmpty()||saleData.FinalDiscount  =="0" ||
                saleData.FinalDiscount =="0%"){
            receiptFragment?.setDiscounts(ArrayList())
        }
    }

    override fun discountChanged(discount: MasterDiscount) {
        // Updates only the first matching row, then recounts.
        for (sd in saleData.Detail_Discount) {
            if (sd.DiscountID == discount.RealDiscountID && sd.DiscountDeviceNo == discount.DeviceNo) {
                sd.DiscountMaster = discount
                sd.Discount = discount.Discount
                sd.DiscountName = discount.DiscountName
                break
            }
        }
        calcDiscount()
        pleaseCountTotal()
    }

    override fun setDiscount(s: String, d: Double) {
        // If the receipt fragment is missing, the presenter is asked to load it and the call is
        // tried once more.
        receiptFragment?.let {
            it.setDiscount(s, d)
        } ?: run {
            cashierPresenter.loadReceiptFragment(this)
            receiptFragment?.setDiscount(s, d)
        }
        if (s.isEmpty()){
        }
    }

    override fun setFinalDiscount(v: String, isPercent: Boolean) {
        // "0" or an empty value clears the final discount. A percentage gets "%" appended: for
        // example, "10" with `isPercent` becomes "10%".
        if (v == "0" || v.isEmpty()) {
            saleData.FinalDiscount = ""
        } else {
            saleData.FinalDiscount = v
            if(isPercent){
                saleData.FinalDiscount = saleData.FinalDiscount + "%"
            }
        }
        pleaseCountTotal()
        // An empty, "0" or "%" final discount clears the receipt's discount line after the
        // recount.
        if(saleData.FinalDiscount.isEmpty()||saleData.FinalDiscount  =="0" ||
                saleData.FinalDiscount =="%"){
            receiptFragment?.setDiscount("",0.0)
        }
        afterSetTotal()
    }

    override fun setSaleDiscountDetails(list: List<SaleDiscountDetail>) {
        // The list is copied before the recount, so later changes to the caller's list do not
        // touch the sale.
        saleData.Detail_Discount = ArrayList(list)
        pleaseCountTotal()
    }

    override fun setTaxs(l: java.util.ArrayList<Tax>) {
        Log.e("setTaxs", l.size.toString())
        receiptFragment?.setTaxs(l)
    }

    override fun setIncludeTaxs(l: java.util.ArrayList<Tax>) {
        Log.e("setTaxs", l.size.toString())
        receiptFragment?.setIncludeTaxs(l)
    }

    override fun setOpsiMakan(opsiMakan: MasterOpsiMakan, withCountTotal: Boolean) {
        // Promos are refreshed except for sales opened from history.
        if (!sale.isSaleFromRiwayat()) {
            receiptFragment?.refreshPromo(sale)
        }
        // Computed from the previous eating option, before the new one is stored. If the old
        // option was ojek online with an account, payment switches back to the cash account below.
        val isOjekOnline = isOjekOnlineWithAcc()
        this.opsiMakanSelected = opsiMakan

        // The recount receives the new option directly, before its fields are copied into the
        // sale.
        if (withCountTotal) {
            cashierPresenter.countTotal(
                saleData, this.opsiMakanSelected, saleData.Details_Item, bankAccountSelected
            )
            receiptFragment?.refreshAdapter()
        }

        saleData.DineInOrTakeAway = opsiMakan.TipeOpsiMakan
        saleData.OpsiMakanID = opsiMakan.RealOpsiMakanID
        saleData.OpsiMakanDeviceNo = opsiMakan.DeviceNo
        saleData.NamaOpsiMakan = opsiMakan.NamaOpsiMakan
        saleData.opsiMakan = this.opsiMakanSelected

        // handle for ojol lainnya
        if (opsiMakan.TipeOpsiMakan == 3 && !opsiMakan.OjekOnline) {
            // Type 3 without ojek online is stored as 4, as in `buttonSave`.
            saleData.DineInOrTakeAway = 4
        }

        // handle for ojol with account
        if (opsiMakan.OjekOnline
            && (opsiMakan.AccountID != 0 || opsiMakan.AccountDeviceNo != 0)
        ) {
            // Ojek online with an account ID or device number makes the sale non-cash with that
            // bank account; anything else is cash with no account.
            saleData.PaymentMode = Contants.BAYAR_NON_TUNAI
            saleData.BankAccountID = opsiMakan.AccountID
            saleData.BankAccountDeviceNo = opsiMakan.AccountDeviceNo
        } else {
            saleData.PaymentMode = Contants.BAYAR_TUNAI
            saleData.BankAccountID = 0
            saleData.BankAccountDeviceNo = 0
        }

        listItemPhoneFragment?.setNamaOpsiMakan(opsiMakan.NamaOpsiMakan)
        val payment =
            childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT) as? PaymentPhoneFragment
        payment?.let {
            // The new option, now on the sale, decides whether payment gets the ojek account.
            // Otherwise the sale is recounted and the EDC data refreshed.
            if (isOjekOnlineWithAcc()) {
                setPaymentToTransferOjol(payment, saleData)
            } else {
                refreshSale { }
                payment.refreshEdcFollowingData()

                if (isOjekOnline) {
                    payment.setCashAccount()
                }
            }
        }
        afterSetTotal()
    }

    override fun setSellTypeFirst(opsiMakan: MasterOpsiMakan) {
        opsiMakanFirst = opsiMakan
    }

    override fun savePayment(
        paymentMode: Int,
        cashAmount: Double,
        bankAmount: Double,
        chargeAmount: Double,
        cashBankAccountSelected: MasterCashBankAccount?
    ) {
        // Tables are copied into the sale before the presenter saves the payment.
        saleData.Detail_DiningTable = diningTableDetails
        cashierPresenter?.savePayment(
            saleData,
            paymentMode,
            cashAmount,
            bankAmount,
            goposOptions,
            cashBankAccountSelected,
            digitalPay
        )
    }

    override fun onSuccessPayment() {
        // Returns from the payment page to the main page and shows the bottom navigation.
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            cashierPresenter.callEventBottomNav(true)
        }

        // `Handler()` binds to the calling thread's looper, here the main thread. The thread only
        // posts `clearSale` back to it, so clearing runs after the current main-thread work
        // finishes.
        val mHandler = Handler()
        Thread {
            mHandler.post {
                clearSale()
            }
        }.start()
    }

    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean
    ) {
        // The result comes back as `requestBluetoothPrinter`, which finishes printing with the
        // stored address.
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        startActivityForResult(intent, requestBluetoothPrinter)
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        // The result returns the address and device type, which are saved and used to print.
        val intent = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, requestEpsonPrinter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestBluetoothPrinter) {
            // Only the part of `PrinterMacAddress` before the first '#' is the printer address;
            // the rest holds options. For example, "X#AutoCut" gives "X".
            if (resultCode == RESULT_OK) {
                // printBytes berhasil di cetak
                cashierPresenter.onFinishPrintWithBluetooth(goposOptions.PrinterMacAddress.split("#").toTypedArray()[0])
            }
        } else if (requestCode == requestEpsonPrinter) {
            if (resultCode == RESULT_OK) {
                // handle bluetooth mac address on epson printer If USB
                val options = goposOptions
                var macAddress = data!!.getStringExtra("ipaddress")
                // The new address gets the cut and drawer suffix taken from the old stored value
                // before the options are saved.
                macAddress += useCutDrawer(options.PrinterMacAddress)
                options.PrinterMacAddress = macAddress
                options.Save(context)

                // Clears the first-USB-print flag, which the send-receipt branch below checks.
                BluetoothStatusChecker.getInstance(context!!).setIsEpsonUsbFirstPrint(false)

                val devType = data.getIntExtra("devtype", 0)
                cashierPresenter.printCashierEpson(
                    devType,
                    goposOptions.PrinterMacAddress
                )
            }
        } else if (requestCode == requestSendReceipt) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    data.getIntExtra("RealTransactionID", 0)
                    data.getIntExtra("DeviceNo", 0)
                    // Prints the shared sale with `skipCetakPesanan` set, so the order print is
                    // skipped.
                    tmpSaleWillBePrinted?.let { saleToPrint ->
                        saleToPrint.skipCetakPesanan = true
                        val goptions = GoposOptions().getOptions(requireContext())

                        // native printer
                        if (goptions.PrinterMacAddress.contains("TM")) {
                            // An address containing "TM" prints through the presenter.
                            cashierPresenter?.preparePrint(
                                false, saleToPrint, goptions, true, true
                            )
                        }

                        // Bluetooth and LAN printer
                        else if (!goptions.UseWifiPrinter && BluetoothStatusChecker.getInstance(
                                requireContext()
                            ).getIsEpsonUsbFirstPrint()
                        ) {
                            // Without Wi-Fi printing and while the first-USB-print flag is set,
                            // the presenter prints. The method then returns at once, after calling
                            // `super` itself.
                            cashierPresenter?.preparePrint(
                                false,
                                saleToPrint,
                                goptions,
                                true,
                                true
                            )
                            super.onActivityResult(requestCode, resultCode, data)
                            return
                        } else {
                            // Menggabungkan list menjadi satu array
                            finalBytes = PrintExecutionUtils.generateMergedBytes(finalBytesCashier)

                            // Otherwise the receipt chunks are merged and sent directly.
                            // Non-sticky, non-LAN printers use the Bluetooth path; the others use
                            // the sticky connection.
                            val executor = PrinterBTExecutor()

                            // If sticky Connection false and MacAddress is not LAN
                            if (!executor.isStickyConnection(requireContext()) && !goptions.PrinterMacAddress.contains(
                                    "LAN"
                                )
                            )
                                executeBluetoohPrinter(goptions, finalBytes, "Kasir")
                            else executeOnStickyConn(goptions, "Kasir")
                        }
                    }
                }
            }
        } else if (requestCode == 77) {
            // Leaves the payment page and posts `clearSale`, as `onSuccessPayment` does.
            if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            }
            val mHandler = Handler()
            Thread {
                mHandler.post {
                    clearSale()
                }
            }.start()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Once resumed, it shows a dialog with the sale number of `tmpSaleWillBePrinted`. Retrying
     * from the dialog opens Bluetooth printer discovery with the same bytes and address.
     */
    fun showPrintFailed(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            val lastSale = Utils.getLastSaleNumber(tmpSaleWillBePrinted)
            val event = EventPrintFailed(Contants.BT_FROM_CASHIER, lastSale, printBytes, macAddress)

            val sendPrinterPopup = PrintFailedDialogFrament(event) {
                discoverBluetoothPrinter(printBytes, macAddress, true)
            }
            sendPrinterPopup.show(this@CashierPhoneFragment.childFragmentManager, "printFailed")
        }
    }

    private fun executeOnStickyConn(goptions: GoposOptions, printDestination: String) {
        val executor = PrinterBTExecutor()
        // Prints `finalBytes` over the kept connection to the address before '#', and returns
        // early when there are no bytes. Failures open the failed-print dialog, and progress
        // toggles the auto-connect dialog. The cut and drawer flags come from `PrinterMacAddress`,
        // ignoring case.
        executor.executeWithStickyPrint(
            requireContext(), goptions.PrinterMacAddress.split("#").toTypedArray()[0], finalBytes ?: return,
            object : PrinterBluetoothCallback {
                override fun rediscoverPrinter(
                    printBytes: ByteArray,
                    macAddress: String,
                    isAsync: Boolean
                ) {
                    showPrintFailed(printBytes, macAddress)
                }

                override fun onProgress(load: Boolean) {
                    showPrintAutoConnectPDialog(load)
                }

                override fun onFinishPrint(macAddress: String) {}
            },
            printerInfoDto = PrinterInfoDto(
                printDestination, "Bluetooth Sticky/LAN", goptions.TMPrinter,
                goptions.PrinterMacAddress.contains("AutoCut", true),
                goptions.PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }

    private fun executeBluetoohPrinter(
        goposOptions: GoposOptions,
        finalBytes: ByteArray?,
        printDestination: String
    ) {

        // Sets the callback on the shared `PrintExecutionUtils` before printing, so this fragment
        // handles rediscovery and the post-print step.
        PrintExecutionUtils.setBTInterfaceCallback(object: PrinterExecution.PrinterExecutionInterface {
            override fun discoverEpsonPrinter(
                tipeKoneksiPrinterEpsonKasir: Int,
                macAddress: String?
            ) {}

            override fun discoverBluetoothPrinter(
                printBytes: ByteArray?,
                macAddress: String?,
                isAsync: Boolean
            ) {
                this@CashierPhoneFragment.discoverBluetoothPrinter(printBytes, macAddress, true)
            }

            override fun onFinishPrintWithBluetooth(macAddress: String?) {
                // After a non-sticky, non-LAN print the Bluetooth socket is reset in a coroutine.
                // `macAddress` is dereferenced with `!!`.
                if (!PrinterBTExecutor().isStickyConnection(requireContext())) {
                    if (!macAddress!!.contains("LAN")) {
                        lifecycleScope.launch {
                            resetBtSocketAfterPrint()
                        }
                    }
                }
            }

            override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}
        })

        // Sends to the address before the first '#', and returns early when `finalBytes` is null.
        PrintExecutionUtils.executePrintUsingBT(
            true,
            requireContext(),
            goposOptions.PrinterMacAddress.substringBefore('#'),
            finalBytes ?: return,
            true,
            null,
            PrinterInfoDto(
                printDestination,
                "Bluetooth Sticky/LAN",
                goposOptions.TMPrinter,
                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
            )
        )
    }

    override fun showConfirm(message: String) {
        util.Confirm2(context, "Konfirmasi", message,
            "Ya, Lanjutkan", "Tidak, Batalkan",
            { dialog, _ ->
                if (saleData.Details_Item.size > 0) {
                    // On "yes" with items in the cart, a pending save is completed. Otherwise a
                    // digital payment awaiting a stock check shows its QR, and anything else
                    // finishes the payment.
                    if (simpanOrderConf.clicked){
                        cashierPresenter.simpanOrder(GoposOptions().getOptions(context), saleData)
                        simpanOrderConf.clicked = false
                    }else{
                        if (checkStokDigipayConfig.needCheck) {
                            showQrOnPaymentFragment(checkStokDigipayConfig)
                        } else {
                            simpanOrderConf.clicked = false
                            cashierPresenter.savePaymentFinal(saleData, GoposOptions().getOptions(context), digitalPay)
                        }
                    }
                } else {
                    // An empty cart resets both flags and shows a warning instead.
                    simpanOrderConf.clicked = false
                    checkStokDigipayConfig.needCheck = false
                    context?.buildAlertDialog("Peringatan", "Produk tidak boleh kosong", "Ok", "")?.show()
                }
                dialog.dismiss()
            }) { dialog, _ ->
            simpanOrderConf.clicked = false
            // "No" resets both flags and leaves the payment page.
            checkStokDigipayConfig.needCheck = false
            if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            }
            dialog.dismiss()
        }
    }

    override fun setError(message: String) {
        // Runs on the main thread because it shows dialogs.
        requireActivity().runOnUiThread {
            // A customer-in-use or missing-driver error sets `abortStrukWa`, so `simpanOrder`
            // skips the receipt-sharing screen.
            if (message.contains(
                    requireContext().resources.getString(R.string.customer_in_use),
                    true
                )
                || message.contains("Driver tidak boleh kosong", true)
            ) {
                abortStrukWa = true
            }
            // Messages are matched by text in order: order-printing errors, database errors,
            // connection errors, timeouts, then anything else shown as it is.
            if (message.contains("mencetak pesanan")) {
                util.Alert(context, message, false)
            } else if (message.contains("Transaction callable threw", true)) {
                util.Alert(
                    context,
                    "Penjualan gagal disimpan karena error database. Silakan coba klik simpan lagi.",
                    false
                )
            } else if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")) {
                // Connection failures and unreadable JSON replies show the connection-off message.
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            } else if (message.contains("timeout")) {
                util.Alert(
                    context,
                    "Gagal memeriksa stok.\nSilahkan cek koneksi internet anda lalu coba lagi"
                )
            } else {
                util.Alert(context, message)
            }
        }
    }

    private fun showPrintAutoConnectPDialog(show: Boolean) {
        requireActivity().runOnUiThread {
            // Shows or dismisses the dialog only when its current state differs, so repeated
            // progress calls do no harm.
            printDialogAutoConnect?.let {
                if (show) {
                    if (!it.isShowing()) {
                        it.show()
                    }
                } else {
                    if (it.isShowing()) {
                        it.dismiss()
                    }
                }
            }
        }
    }

    override fun end(mMasterItem: MasterItem, position: Int) {
        Log.e("CashierFragment", "Will setTotal")
        // Called when the add-item animation ends; refreshes that row of the receipt.
        receiptFragment?.adapterReceiptNotifyItemChanged(position)
    }

    override fun destroy() {
        // Unregisters the receiver registered in `initProperties`, then detaches the presenter.
        dataUpdateEvent?.let { activity?.unregisterReceiver(it) }
        cashierPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter listens from each new view (initInjection), so it stops with the view: the
        // history left without one (Aktivasi over it) no longer takes the cashier's customer.
        cashierPresenter.detachView()
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        // Child fragments apply the new options first. The total is then recounted on a background
        // thread without UI updates, and `setTotal` and `afterSetTotal` are posted back to the
        // main thread.
        listItemPhoneFragment?.afterResetOption(goposOptions)
        receiptFragment?.afterResetOption(goposOptions)
        discountPhoneFragment?.setDiscountVisibility()
        val mHandler = Handler()
        Thread {
            cashierPresenter.updateTotal(
                saleData, saleData.opsiMakan,
                this.goposOptions, false,
                bankAccountSelected,
                {}
            )

            mHandler.post {
                setTotal(saleData.Total)
                afterSetTotal()
            }
        }.start()

    }

    override fun addItemToReceipt(saleItemDetail: SaleItemDetail) {
        listItemPhoneFragment?.showFlayingButton()
        receiptFragment?.addItem(saleItemDetail)
    }

    override fun updateItemToReceipt(saleItemDetail: SaleItemDetail, position: Int) {
        receiptFragment?.updateItem(saleItemDetail, position)
    }

    override fun historyClickDelete() {
        if (isHistoryFragment) {
            val openCloseOutlet = OpenCloseOutlet.getByIDAndDeviceNo(
                context,
                saleData?.OpenID,
                saleData?.OpenDeviceNo
            )
            // Deletion is allowed only while the outlet session for the sale has no close date.
            if (openCloseOutlet.CloseDate.isEmpty()) {
                util.Confirm(
                    context,
                    "Konfirmasi Hapus",
                    "Apakah Anda yakin akan menghapus data ?",
                    "Ya",
                    "Tidak",
                    { dialog, _ ->
                        val error = saleData?.deleteSale(context, true)
                        // A non-empty error from the delete is shown. The history list reloads and
                        // the cashier is cleared whether or not the delete succeeded.
                        if (!error.isNullOrEmpty()) util.Confirm(context, error!!)
                        historyListFragment?.loadSaleList()
                        clearSale()
                        dialog.dismiss()
                    },
                    { dialog, _ ->
                        dialog.dismiss()
                    })
            } else {
                setError("Transaksi yang sudah ditutup tidak bisa diedit/dihapus")
            }
        }
    }

    override fun historyClickPrint() {
        val sData = historyListFragment?.selectedSale
        if (sData != null) {
            // Loads the stored sale. With the `key_sort_sale_number_without_device_no` preference
            // on, the list's temporary sale number replaces the stored one.
            var saledata = Sale().getSaleByIdAndDevno(context,sData.RealTransactionID,sData.DeviceNo,true)
            context?.let {
                if(CustomPreference.getBoolean(it,"key_sort_sale_number_without_device_no")){
                    if (sData.tmpSaleNumber.isNotEmpty()){
                        saledata.SaleNumber = sData.tmpSaleNumber
                        saledata.tmpSaleNumber = sData.tmpSaleNumber
                    }
                }
            }

            cashierPresenter.reCalculateMarkupSale(saledata)
            // With no order, kitchen or bar printing configured, only the receipt is reprinted.
            // Users without reprint permission get the order print, or the kitchen/bar print when
            // only one of those is set up. Every other case opens the choice dialog.
            if(!goposOptions.CetakPesanan && !goposOptions.PrintToKitchen && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,true,false,false)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.PrintToKitchen && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,true,false)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.CetakPesanan && !goposOptions.PrintToKitchen){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,false,true)
            }else if(LoginHelper.getInstance().user.AllowCetakUlangStruk == 0 && !goposOptions.CetakPesanan && !goposOptions.PrintToBar){
                cashierPresenter.preparePrint(false,saledata, goposOptions,false,false,true)
            }else{
                val dialogPrint = PilihCetakUlangDialog(goposOptions)
                dialogPrint.saledata = saledata
                dialogPrint.repoCustomPrice = cashierPresenter.repo
                // The dialog is told in advance whether the kitchen and bar filters leave any item
                // to print.
                dialogPrint.isKitchenEmptyList = cashierPresenter.filterItemSaleByPrinterV2(saledata,"Dapur").Details_Item.isEmpty()
                dialogPrint.isBarEmptyList = cashierPresenter.filterItemSaleByPrinterV2(saledata,"Bar").Details_Item.isEmpty()
                dialogPrint.setInterface(this)
                activity?.supportFragmentManager.let {
                    dialogPrint.show(
                        it!!, "Dialog Pilih Lokasi Cetak"
                    )
                }
            }
        }else{
            util.Confirm(context,getString(R.string.empty_error))
        }
    }

    override fun historyClickEdit() {
        if (isHistoryFragment) {
            // Switches to the main page and makes the history sale editable. `RepeatOrderNumber`
            // is raised by one, so rows added now are newer than the stored ones; `deleteItem`
            // compares these numbers.
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            saleData?.apply {
                saleData?.IsEdit = true
                saleData?.IsReadOnly = false
                saleData?.RepeatOrderNumber = (saleData?.RepeatOrderNumber?:0) +1
                setSale(this)
                listItemPhoneFragment?.showFlayingButton()
                receiptFragment?.hidePaid()
            }

            listItemPhoneFragment?.adapterListItem?.notifyDataSetChanged()
        }
    }

    override fun preparePrint(
        isCopy: Boolean,
        saledata: Sale,
        goptions: GoposOptions?,
        printReceipt: Boolean,
        printOrder: Boolean,
        printKitchenOrBar: Boolean,
        needToDapur: Boolean,
        needToBar: Boolean
    ) {
        // Forwards only when options are present.
        if (saledata != null && goptions != null) {
            cashierPresenter.preparePrint(
                isCopy,
                saledata,
                goptions,
                printReceipt,
                printOrder,
                printKitchenOrBar,
                needToDapur = needToDapur,
                needToBar = needToBar
            )
        }
    }

    override fun applyRestriction(user: User?) {

    }

    fun calcDiscount() {
    }

    private fun getCustomConfigPreference(key: String) : Boolean {
        // Reads a flag from the "CustomConfigPreference" file, defaulting to false.
        return requireContext().getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE).getBoolean(key, false)
    }

    override fun setMessage(message: String) {

    }

    override fun isFragmentHistory(): Boolean {
        return isHistoryFragment
    }

    override fun historyClickBack() {
    }

    override fun historyRefreshSale(sale: Sale) {

    }

    override fun initLayout():Int{
        return R.layout.fragment_two_side
    }

    override fun onDataUpdate(dataTag: String?, data: String?) {
        // The tags are the suffixes of the broadcast actions. Discount updates keep the reward
        // entry, tax updates re-enable and recount through `setListTax`, and promo updates refresh
        // the receipt and the presenter's promos.
        if (dataTag == "masterdiscount") {
            listMasterDiscount = cashierPresenter.loadDiscount()
            refreshSaleDiscountReward()
        }
        if (dataTag == "mastertax") {
            setListTax(cashierPresenter.loadTax())
        }
        if (dataTag == "masterpromo") {
            receiptFragment?.refreshDictForPromo()
            cashierPresenter.refreshListPromo()
        }
    }

    override fun onDataUpdateWithIntent(dataTag: String?, dataIntent: Intent?) {

    }

    // home: MainActivity calls this when the order being edited is no longer among the pending
    // orders (deleted or paid elsewhere): the user is told and the cashier is cleared.
    fun pendingSalePhoneOnDelete() {
        util.Alert(context, "Pesanan yang sedang diubah sudah tidak ada di daftar pesanan.", false)
        clearSale()
    }
}
