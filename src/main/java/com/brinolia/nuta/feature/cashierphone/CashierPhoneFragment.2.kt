package com.brinolia.nuta.feature.cashierphone

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.PerformSimpanOrderDTO
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.ShareReceiptActivity
import com.brinolia.nuta.feature.discount.DiscountPhoneFragment
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.CheckStokBeforeDigiPayDTO
import com.brinolia.nuta.utils.util
import kotlinx.coroutines.delay

open class CashierPhoneFragment : BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {
    companion object {
        private val requestSendReceipt = 0
    }

    private var onSaveInstanceState = false
    private var paymentFragment: PaymentPhoneFragment? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var historyListFragment: HistoryListPhoneFragment? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var discountPhoneFragment: DiscountPhoneFragment? = null
    private var isHistoryFragment = false
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private val TAG_RIGHT_FRAGMENT = "rightFragment"
    var tmpSaleWillBePrinted: Sale? = null

    private var saleData: Sale = Sale()
    private lateinit var simpanOrderConf: PerformSimpanOrderDTO

    private var listMasterTax: ArrayList<MasterTax> = arrayListOf()
    private lateinit var checkStokBeforeDigiPayDTO: CheckStokBeforeDigiPayDTO

    override fun showLoaderFragment(onFinish: () -> Unit) {
        // Runs only while resumed, so the view is present for the findViewById calls below.
        lifecycleScope.launchWhenResumed {
            // The animation is skipped on the history page, and onFinish is then never called.
            if (isHistoryFragment()) return@launchWhenResumed
            // The menu is toggled and the flipper switched between children 1 and 0 with short
            // pauses, then onFinish runs after about one second in all.
            showMenuCashier(false);delay(250)
            showMenuCashier(true);delay(250)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1 ; delay(250)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0 ; delay(270)
            onFinish()
        }
    }
    private fun initTax() {
        listMasterTax = getCashierPresenter().loadTax()
        // comma separated list of enabled taxes as "RealTaxID.DeviceNo"
        saleData.TaxEnableList = ""
        for (mt in listMasterTax) {
            if (mt.IsEnabled) {
                // Each entry pairs the tax id with its device number, so the same id from two
                // devices stays distinct.
                val taxIdStr = mt.RealTaxID.toString() + "." + mt.DeviceNo.toString()
                saleData.TaxEnableList += ",$taxIdStr"
            }
        }
        // The loop prefixes every entry with a comma, so one leading comma is dropped here; with
        // no enabled taxes the list stays empty and substring is skipped. Example: taxes 3.1 and
        // 5.2 give ",3.1,5.2", which becomes "3.1,5.2".
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }

        populateTaxByType()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Set after the state is saved, so fragment transactions committed after this point would
        // throw; the setters check this flag and skip committing.
        onSaveInstanceState = true
    }

    override fun onResume() {
        super.onResume()
        // Cleared on resume because transactions are allowed again from here on.
        onSaveInstanceState = false
        // Reloads the child fragments when any of them was not created yet, for example after the
        // view was rebuilt.
        if (paymentFragment == null || listItemPhoneFragment == null 
            || receiptFragment == null) {
            getCashierPresenter().loadFragment(this)
        }
        // The history page needs its own fragment, and the flipper is moved to child 2 so that
        // page is shown.
        if (isHistoryFragment && historyListFragment == null) {
            getCashierPresenter().loadFragment2(this)
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
        }
        // With no eating option chosen the sale falls back to type 0.
        if (opsiMakanSelected == null) {
            saleData.DineInOrTakeAway = 0
        }
    }

    private fun listenEventPrintFromFloating() {
        CashierFragment.eventRePrintFromFloating.observe(viewLifecycleOwner) {
            val event = it.getContentIfNotHandled()
            if (event != null) {
                // Markup is recalculated before printing so the reprinted receipt carries current
                // markup values.
                event.saledata?.let { it1 ->
                    getCashierPresenter().reCalculateMarkupSale(it1)
                }
                preparePrint(
                    false,
                    event.saledata,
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
        // Always sent as true, whatever isAsync holds.
        intent.putExtra("isAsync", true)
        // needFor 3 asks the discovery screen for the bar printer; every other value asks for the
        // kitchen printer.
        if (needFor == 3) {
            intent.putExtra(Contants.KEY_REQ_BT_MAC, Contants.REQ_BT_MAC_BAR)
        } else {
            intent.putExtra(Contants.KEY_REQ_BT_MAC, Contants.REQ_BT_MAC_DAPUR)
        }
        startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    override fun prepareSimpanOrder() {
        val mSale = getSale()
        val saledata = getCashierPresenter().getPendingSaleById(mSale.TransactionID)
        var msgSimpanOrder = resources.getString(R.string.re_save_order_confirmation)
        // With down payment enabled the confirmation text talks about the down payment instead of
        // re-saving the order.
        if(GoposOptions().getOptions(context).DownPayment) {
            msgSimpanOrder = resources.getString(R.string.re_down_payment_confirmation)
        }
        // Confirmation is shown only for an existing transaction whose stored record is not
        // pending; new or still-pending sales are saved directly.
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

    override fun checkStok(
        saleData: Sale,
        goposOptions: GoposOptions,
        digitalPayment: MasterDigitalPayment,
        masterCashBankAccount: MasterCashBankAccount
    ) {
        // The lateinit config throws if it was never set; runCatching turns that into a failure,
        // and the stock check then does not run.
        kotlin.runCatching {
            getCheckStokDigipayConfig().apply {
                needCheck = true
                this.digitalPayment = digitalPayment
                this.masterCashBankAccount = masterCashBankAccount
            }
        }.onSuccess {
            getCashierPresenter().getStok(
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

    override fun getOpsimakan(): MasterOpsiMakan {
        return getSale().opsiMakan ?: MasterOpsiMakan()
    }

    override fun setFragmentListPhone(fragment: ListItemPhoneFragment) {
        // After onSaveInstanceState the fragment is not stored or committed, which avoids a state
        // loss exception.
        if (!onSaveInstanceState) {
            listItemPhoneFragment = fragment
            // Posted to the UI thread because fragment transactions must run there and this may be
            // called from elsewhere.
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
     * Showing the discount page resets and reloads the discount fragment before the left pane is
     * hidden.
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
            // The keyboard is hidden before the panes are swapped back, while the discount
            // fragment is still the one holding focus.
            activity?.let { discountPhoneFragment?.hideKeyboard(it) }
            view!!.findViewById<FrameLayout>(R.id.frameLeft).visible()
            view!!.findViewById<FrameLayout>(R.id.frameRightDiscountList).gone()
        }
    }

    override fun setChange(
        change: Double,
        paymentMethod: String,
        sale: Sale,
        customer: MasterCustomer?
    ) {
        Log.d(TAG, "${sale.CashDownPayment} , ${sale.BankDownPayment}")
        // Pending sale event is published only from the cashier page, not from history.
        if (!isHistoryFragment) {
            getRxBus().publish(EventPendingSale(false))
        }
        if (goposOptions.SendReceiptToCustomerViaEmail) {
            // Kept so the sale can still be printed once the share receipt screen returns.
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
                // A lookup with no name is treated as no customer, so no email or phone is sent.
                if (cust.CustomerName.isNotEmpty()) {
                    sendIntent.putExtra("email", cust.CustomerEmail)
                    sendIntent.putExtra("phone", cust.CustomerPhone)
                }
            }

            sendIntent.putExtra("isDp", false)
            sendIntent.putExtra("metode", paymentMethod)
            sendIntent.putExtra("RealTransactionID", sale.RealTransactionID)
            sendIntent.putExtra("DeviceNo", sale.DeviceNo)
            // The total passed on includes rounding, and UangMuka sums the cash and bank down
            // payments.
            sendIntent.putExtra("TotalPlusRounding", sale.Total + sale.Rounding)
            sendIntent.putExtra("UangMuka", sale.CashDownPayment + sale.BankDownPayment)
            // The sale is loaded again by id and device so the receipt details reflect what was
            // stored.
            val latestSale = getCashierPresenter().getSaleByIdAndDevNo(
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

    override fun clearOpsiMakanSelected() {
        Log.d("logd", "clearOpsiMakan Selected:")
        opsiMakanSelected = null
        // Clears the sale's eating option fields along with the selection so they stay in step.
        saleData.DineInOrTakeAway = 0
        saleData.NamaOpsiMakan = ""
    }

}
