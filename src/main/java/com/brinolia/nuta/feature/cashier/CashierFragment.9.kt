package com.brinolia.nuta.feature.cashier

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import javax.inject.Inject

// Cashier screen fragment: tax and discount list handling, opsi makan selection,
// payment hand-off, printer discovery and the results that come back from printer
// and receipt activities.
class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling,
	AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang,
	IUpdateListener {

	private lateinit var saleData : Sale

	@Inject
	lateinit var cashierPresenter: CashierPresenter

	private var receiptFragment: ReceiptFragment? = null
	private var paymentFragment: PaymentFragment? = null
	private var opsiMakanSelected: MasterOpsiMakan? = null
	private var opsiMakanFirst: MasterOpsiMakan? = null
	private var bankAccountSelected : MasterCashBankAccount? = null
	private var digitalPay: MasterDigitalPayment? = null
	private lateinit var diningTableDetails: ArrayList<SaleDiningTableDetail>

	private var tmpSaleWillBePrinted : Sale? = null
	private lateinit var listMasterTax: ArrayList<MasterTax>
	private lateinit var listMasterDiscount: ArrayList<MasterDiscount>

	private lateinit var finalBytesCashier : ArrayList<ByteArray>

	private val TAG_SECOND_RIGHT_FRAGMENT: String

	override fun getTaxByType(opsiMakanKey: String): ArrayList<MasterTax> {
		// Taxes are split by opsi makan only when the sale has one with a non-zero ID; otherwise
		// the full tax list applies to every key.
		return if (saleData.opsiMakan!=null && saleData.OpsiMakanID!=0){
			// Throws if the dictionary has no entry for this key.
			getDictTaxByType()[opsiMakanKey]!!
		} else {
			listMasterTax
		}
	}

	override fun setListTax(listtax: ArrayList<MasterTax>) {
		listMasterTax = listtax
		// Read-only sales keep their stored tax selection; only editable sales are reset to all
		// taxes enabled.
		if (!saleData.IsReadOnly){
			saleData.TaxEnableList = ""
			for (tax in listMasterTax){
				tax.IsEnabled = true
				// Builds "ID.DeviceNo" pairs joined by commas, e.g. taxes 5/1 and 7/2 give
				// ",5.1,7.2" before trimming.
				saleData.TaxEnableList += "," + tax.RealTaxID + "." +tax.DeviceNo
			}
			if (saleData.TaxEnableList.isNotEmpty()){
				// Drops the leading comma, giving "5.1,7.2"; an empty tax list leaves the string
				// empty.
				saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
			}
			reloadTaxByTypeDict()
		}

		pleaseCountTotal()
		afterSetTotal()
	}

	override fun setListDiscount(listDiscount: ArrayList<MasterDiscount>) {
		listMasterDiscount = listDiscount
		refreshSaleDiscountReward()
	}

	override fun removeDiscountSelected(discount: MasterDiscount) {
		// Reward discounts are removed first so they can be recalculated after the manual discount
		// is gone.
		removeRewardDiscountOnDetailDiscount()
		var sds = saleData.Detail_Discount.find {
				it.DiscountID == discount.RealDiscountID &&
				it.DiscountDeviceNo == discount.DeviceNo
		}
		if (sds != null) {
			saleData.Detail_Discount.remove(sds)
		}

		calcDiscount()
		pleaseCountTotal()

		// An empty, "0" or "0%" final discount means no discount remains, so the receipt list is
		// cleared.
		if (saleData.FinalDiscount.isEmpty() || saleData.FinalDiscount == "0" || saleData.FinalDiscount == "0%") {
			receiptFragment?.setDiscounts(arrayListOf())
		}
	}

	private fun removeRewardDiscountOnDetailDiscount() {
		saleData.Detail_Discount.removeAll { it.IsReward }
	}

	override fun discountChanged(discount: MasterDiscount) {
		for (sds in saleData.Detail_Discount) {
			if (sds.DiscountID == discount.RealDiscountID
				&& sds.DiscountDeviceNo == discount.DeviceNo
			) {
				sds.DiscountMaster = discount
				sds.Discount = discount.Discount
				sds.DiscountName = discount.DiscountName
				break
			}
		}
		calcDiscount()
		pleaseCountTotal()
	}

	override fun setDiscount(s: String, currentValue: Double) {
		if (receiptFragment != null) {
			receiptFragment?.setDiscount(s, currentValue)
		} else {
			// A missing receipt fragment is loaded, but may not be ready yet, so the value is
			// applied again after a one-second delay.
			cashierPresenter.loadReceiptFragment(this, isTablet())
			receiptFragment?.setDiscount(s, currentValue)

			cashierPresenter.loadReceiptFragment(this, isTablet())
			Handler().postDelayed({
				receiptFragment?.setDiscount(s, currentValue)
			}, 1000)
		}

		if (s.isEmpty()) {
			paymentFragment?.clearDiscount()
		} else {
			val sds = saleData.Detail_Discount
			paymentFragment?.setDiscount(sds)
		}
	}

	override fun setFinalDiscount(v: String, isPercent: Boolean) {
		// Zero or empty clears the discount; a percent value is stored with a trailing "%", e.g.
		// "10" becomes "10%".
		if (v == "0" || v.isEmpty()) {
			saleData.FinalDiscount = ""
		} else {
			saleData.FinalDiscount = v
			if (isPercent) {
				saleData.FinalDiscount += "%"
			}
		}

		pleaseCountTotal()

		if (saleData.FinalDiscount.isEmpty() ||
			saleData.FinalDiscount == "0" ||
			saleData.FinalDiscount == "%"
		) {
			receiptFragment?.setDiscount("", 0.0)
		}

		afterSetTotal()
	}

	override fun setSaleDiscountDetails(list: List<SaleDiscountDetail>) {
		saleData.Detail_Discount = ArrayList(list)
		pleaseCountTotal()
	}

	override fun setTaxs(l: ArrayList<Tax>) {
		Log.e("setTaxs", l.size.toString())
		receiptFragment?.setTaxs(l)
	}
	override fun setIncludeTaxs(l: ArrayList<Tax>) {
		Log.e("setTaxs", l.size.toString())
		receiptFragment?.setIncludeTaxs(l)
	}

	override fun setOpsiMakan(opsiMakan: MasterOpsiMakan, withCountTotal: Boolean) {
		// The old state is captured before the sale is changed so a switch away from an
		// online-ride option with an account can restore the cash account.
		val oldIsAccOjol = isOjekOnlineWithAcc()
		opsiMakanSelected = opsiMakan
		// countTotal runs with the new option before the sale fields are updated below, so it
		// cannot rely on saleData's opsi makan values.
		if (withCountTotal) {
			cashierPresenter.countTotal(
				saleData,
				opsiMakanSelected,
				saleData.Details_Item,
				bankAccountSelected
			)

			receiptFragment?.refreshAdapter()
		}
		saleData.DineInOrTakeAway = opsiMakan.TipeOpsiMakan
		saleData.OpsiMakanID = opsiMakan.RealOpsiMakanID
		saleData.OpsiMakanDeviceNo = opsiMakan.DeviceNo
		saleData.NamaOpsiMakan = opsiMakan.NamaOpsiMakan
		saleData.opsiMakan = opsiMakanSelected
		// Type 3 without online ride is stored as type 4.
		if(opsiMakan.TipeOpsiMakan == 3 && !opsiMakan.OjekOnline){
			saleData.DineInOrTakeAway = 4
		}

		// An online-ride option with an account forces payment mode 23 and books to that account;
		// any other option clears the bank account.
		if (opsiMakan.OjekOnline && (opsiMakan.AccountID != 0 || opsiMakan.AccountDeviceNo != 0)) {
			saleData.PaymentMode = 23
			saleData.BankAccountID =  opsiMakan.AccountID
			saleData.BankAccountDeviceNo = opsiMakan.AccountDeviceNo
		} else {
			Log.d(TAG, "masok1111111")
			saleData.BankAccountID =  0
			saleData.BankAccountDeviceNo =  0
		}


		val currentFragment = childFragmentManager.findFragmentByTag(TAG_SECOND_RIGHT_FRAGMENT)
		if (currentFragment is PaymentFragment ) {
			// This checks the sale's option, which now matches the option set above.
			if (isOjekOnlineWithAcc()) {
				setPaymentToTransferOjol(currentFragment, this.saleData)
			} else {
				currentFragment.refreshEdcFollowingData()
				refreshSale()
				if (oldIsAccOjol) {
					currentFragment.setCashAccount()
				}
			}
		}
	}

	private fun isOjekOnlineWithAcc() : Boolean {
		// AccountDeviceNo is not checked here, unlike the payment mode rule in setOpsiMakan.
		return (saleData.opsiMakan != null && saleData.opsiMakan!!.OjekOnline && saleData.opsiMakan?.AccountID != 0)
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
		// Dining tables are attached just before saving so the saved sale has them.
		saleData.Detail_DiningTable = diningTableDetails

		cashierPresenter.savePayment(
			saleData,
			paymentMode,
			cashAmount,
			bankAmount,
			getGoposOptions(),
			cashBankAccountSelected,
			digitalPay
		)
	}

	override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
		val procPrint = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
		procPrint.putExtra("printBytes", printBytes)
		procPrint.putExtra("PrinterMacAddress", macAddress)
		// The isAsync argument is ignored; the discovery activity is always told to print
		// asynchronously.
		procPrint.putExtra("isAsync", true)
		startActivityForResult(procPrint, requestBluetoothPrinter)
	}

	override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String) {
		val iB = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
		iB.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
		iB.putExtra("ipaddress", macAddress)
		startActivityForResult(iB, requestEpsonPrinter)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		Log.d(TAG, "onActivityResult: $requestCode")
		if (requestCode == requestBluetoothPrinter) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().PrinterMacAddress)
			}
		} else if (requestCode == requestKitchenBluetooth) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().KitchenPrinterMacAddress)
			}
		} else if (requestCode == requestBarBluetooth) {

			if (resultCode == RESULT_OK) {
				cashierPresenter.onFinishPrintWithBluetooth(getGoposOptions().BarPrinterMacAddress)
			}
		} else if (requestCode == requestEpsonPrinter) {

			if (resultCode == RESULT_OK) {
				val option = getGoposOptions()
				// Only the address part comes from the discovery result; useCutDrawer derives a
				// suffix from the previously saved address, so the cut/drawer setting survives
				// rediscovery.
				val first = data!!.getStringExtra("ipaddress")
				val second = option.PrinterMacAddress
				val result = useCutDrawer(second)

				option.PrinterMacAddress = first + result
				option.Save(context)
				val statusChecker = BluetoothStatusChecker.getInstance(requireContext())
				// Clearing this flag means later receipt results go to the print path instead of
				// being skipped as a first Epson USB print.
				statusChecker.setIsEpsonUsbFirstPrint(false)

				requireActivity().runOnUiThread {
					cashierPresenter.printCashierEpson(
						data.getIntExtra("devtype", 0),
						getGoposOptions().PrinterMacAddress
					)
				}
			}
		} else if (requestCode == requestSendReceipt) {
			if (data != null && resultCode == RESULT_OK) {
				val goposOptions = GoposOptions().getOptions(requireContext())
				val printerAddress = goposOptions.PrinterMacAddress
				val isSTAR = printerAddress.contains("TM")
				val isWifiPrint = goposOptions.UseWifiPrinter

				// The first-print status is only checked for non-wifi printers
				val shouldSkipPrint = isSTAR ||
					(!isWifiPrint && BluetoothStatusChecker.getInstance(requireContext()).getIsEpsonUsbFirstPrint())

				when {
					shouldSkipPrint -> {
						// If no sale is held, nothing is printed on this path.
						tmpSaleWillBePrinted?.let {
							it.skipCetakPesanan = true
							cashierPresenter.preparePrint(
								false,
								it,
								getGoposOptions(),
								true,
								false
							)
						}
						super.onActivityResult(requestCode, resultCode, data)
						return

					}
					else -> {
						// finalBytesCashier must be filled before a receipt result arrives;
						// reading it earlier throws because it is lateinit.
						val finalPrintBytes = PrintExecutionUtils.generateMergedBytes(finalBytesCashier)

						val isStickyConn = PrinterBTExecutor().isStickyConnection(requireContext())

						// Only non-sticky connections to non-"LAN" addresses open a one-off
						// Bluetooth print; everything else reuses the sticky connection.
						if (!isStickyConn && !(printerAddress.contains("LAN"))){
							executeBluetoohPrinter(goposOptions, finalPrintBytes)

						}else{
							executeWithStickyConnection(goposOptions,finalPrintBytes, "Kasir")
						}
						super.onActivityResult(requestCode, resultCode, data)
						return
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

	companion object {
		private val requestBluetoothPrinter: Int
		private val requestKitchenBluetooth: Int
		private val requestBarBluetooth: Int
		private val requestEpsonPrinter: Int
		private val requestSendReceipt: Int
	}
}
