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

class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

  @Inject
  lateinit var rxBus: RxBus

  @Inject
  lateinit var cashierPresenter: CashierPhonePresenter

  internal val TAG_RIGHT_FRAGMENT = "RightFragment"
  internal val TAG_SECOND_RIGHT_FRAGMENT = "SecondRightFragment"
  internal val TAG_LEFT_FRAGMENT = "LeftFragment"
  internal val TAG_THIRD_RIGHT_FRAGMENT = "ThirdRightFragment"

  /**
   * This starts in sale mode (MODE_PENJUALAN).
   */
  var CURRENT_TRANSACTION = Contants.MODE_PENJUALAN

  //instance list item
  var listItemPhoneFragment: ListItemPhoneFragment? = null
  var discountPhoneFragment: DiscountPhoneFragment? = null
  var paymentFragment: PaymentPhoneFragment? = null
  var receiptFragment: ReceiptPhoneFragment? = null
  var historyListFragment: HistoryListPhoneFragment? = null
  var successPaymentFragment: SuccessPaymentFragment? = null

  var isHistoryFragment = false

  //detail bayar yang sudah ready
  var saleData: Sale = Sale()
  var diningTableDetails: ArrayList<SaleDiningTableDetail> = arrayListOf()
  var listMasterDiscount: ArrayList<MasterDiscount> = arrayListOf()
  var listMasterTax: ArrayList<MasterTax> = arrayListOf()
  var bankAccountSelected: MasterCashBankAccount? = null
  var digitalPay: MasterDigitalPayment? = null
  var masterCustomer: MasterCustomer? = null
  var masterWaitress: MasterWaitress? = null
  var masterArea: MasterArea? = null
  var opsiMakanFirst: MasterOpsiMakan? = null
  var opsiMakanSelected: MasterOpsiMakan? = null
  var saleBeingSplitted: Sale? = null
  private var tmpSaleWillBePrinted: Sale? = null
  private var listPendingSale: ArrayList<Sale> = arrayListOf()
  private var dictTaxByOpsimakan: HashMap<String, ArrayList<MasterTax>> = hashMapOf()

  companion object {
    const val FLIPPER_MAINFRAGMENT_TAG: Int = 0
    const val FLIPPER_PAYMENT_TAG: Int = 1
    const val FLIPPER_HISTORY_TAG: Int = 2


    // This is held in the companion object, so it is shared by every instance of this fragment and
    // stays alive after the view is gone.
    var custInOrderPhone = CustInOrder(false, "")

    val requestEpsonPrinter = 11
    val requestBluetoothPrinter = 17
    private val requestSendReceipt = 21 //request code for modal select contact, email wa
    private val requestPrintOrderAfterSave = 31

    var cashierPhoneNeedCheckName = false

    //event magic window
    val eventBottomNavVisibility: MutableLiveData<Event<EventBottomNavVisibility>> = MutableLiveData<Event<EventBottomNavVisibility>>()
    val eventBottomNavSwitch: MutableLiveData<Event<EventBottomNavSwitch>> = MutableLiveData<Event<EventBottomNavSwitch>>()

  }
  private var abortStrukWa = false
  private var printDialogAutoConnect: MyProgressDialog? = null
  private var totalTransaksi = 0.0
  private var simpanOrderConf: PerformSimpanOrderDTO? = null
  private var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO? = null
  private var dataUpdateEvent: DataUpdateEvent? = null
  private fun populateTaxByType() {
    dictTaxByOpsimakan = cashierPresenter.populateTaxByType();
  }
  /**
   * Taken when the fragment is created, as a start point for measuring time with nanoTime.
   */
  private var mulai: Long = System.nanoTime()
  private var finalBytesCashier: ArrayList<ByteArray> = arrayListOf()
  private var finalBytes: ByteArray? = null

  var onSaveInstanceState = false

  override fun initInjection(activity: BaseActivity) {
    // Injection must run before attachView and listen, because both use cashierPresenter, a
    // lateinit that throws if read before it is set.
    getActivityComponent()?.inject(this as CashierPhoneFragment)
    cashierPresenter.attachView(this as CashierPhoneFragment)
    cashierPresenter.listen()
  }

  override fun initProperties(view: View) {
    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        .setInAnimation(requireContext(), com.brinolia.nuta.R.anim.slide_in_from_right)
    requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        .setOutAnimation(requireContext(), com.brinolia.nuta.R.anim.slide_out_to_left)
    // Both DTOs are created fresh on each initProperties, so state from an earlier view is not
    // carried over.
    simpanOrderConf = PerformSimpanOrderDTO()
    checkStokBeforeDigiPayDTO = CheckStokBeforeDigiPayDTO()
    this.initTax()
    // An empty MasterCashBankAccount is set as the default instead of null until the user picks an
    // account.
    this.setBankAccount(MasterCashBankAccount())
    // The discount list is loaded before refreshSaleDiscountReward, which runs right after and can
    // rely on listMasterDiscount being filled.
    this.listMasterDiscount = this.cashierPresenter.loadDiscount()
    refreshSaleDiscountReward()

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
            // Child index 1 matches FLIPPER_PAYMENT_TAG; cash payment is set up again on every
            // layout pass while the payment page is showing, so a change in size or flip animation
            // keeps it current.
            if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
              paymentFragment?.setupCashPayment()
            }
          }
        }
    )

    // One receiver instance is kept in a field so the same object that is registered here can be
    // unregistered later.
    dataUpdateEvent = DataUpdateEvent(this as IUpdateListener)
    val intentFilter = IntentFilter()
    intentFilter.addAction("${util.ROOT_PACKAGE}.masterdiscount")
    intentFilter.addAction("${util.ROOT_PACKAGE}.mastertax")
    intentFilter.addAction("${util.ROOT_PACKAGE}.masterpromo")

    // From API 33 (TIRAMISU) a receiver registered at runtime must declare whether it is exported;
    // RECEIVER_NOT_EXPORTED keeps the masterdiscount, mastertax and masterpromo broadcasts to this
    // app only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      activity?.registerReceiver(dataUpdateEvent, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      // Before API 33 the flag parameter is not available, so the plain overload is used.
      activity?.registerReceiver(dataUpdateEvent, intentFilter)
    }
    printDialogAutoConnect = MyProgressDialog(requireContext())

    listenEventPrintFromFloating()

    // With the loader enabled, the parent view is hidden when the loader finishes and shown again
    // once the fragment is resumed, except while the history page is in use.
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
      // getContentIfNotHandled lets each reprint event be used once, so a redelivered LiveData
      // value, for example after rotation, does not print again.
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
        if (
          it.state == EventExternalSale.STATE_REQ_PROCREED
        ) {
          // Proceeding with an external sale waits until the fragment is resumed, so the UI work
          // is not done while it is in the background.
          lifecycleScope.launchWhenResumed {
                proceedExternalSale(this@CashierPhoneFragment)
          }
        } else if (it.state == EventExternalSale.STATE_SUCCESS) {
          // Once an external sale succeeds it is deleted by transaction ID and device number, so
          // it is not processed again the next time the cashier opens.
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
      // The size is seeded before the observer is attached, so sales still waiting from earlier
      // sessions show up at once.
      ExternalSales.eventExternalSaleSize.value = ExternalSales.getExternalSaleNotif(requireContext()).list.size
    }
    ExternalSales.eventExternalSaleSize.observe(
        viewLifecycleOwner,
    ) { externalSaleSize ->
        onExternalSaleSizeChanged(this@CashierPhoneFragment, externalSaleSize)
    }
  }

}
