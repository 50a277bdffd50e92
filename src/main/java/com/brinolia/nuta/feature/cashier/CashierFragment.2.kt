package com.brinolia.nuta.feature.cashier

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ViewFlipper
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.history.HistoryListFragment
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util

class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {
    private var dataUpdateEvent: DataUpdateEvent? = null
    private var listItemFragment: ListItemFragment? = null
    private var paymentFragment: PaymentFragment? = null
    private var receiptFragment: ReceiptFragment? = null
    private var historyListFragment: HistoryListFragment? = null
    private var isHistoryFragment = false
    private var saleData = Sale()

    private lateinit var diningTableDetails: ArrayList<SaleDiningTableDetail>

    private var masterArea: MasterArea? = null

    private var opsiMakanSelected: MasterOpsiMakan? = null

    private val TAG_LEFT_FRAGMENT: String
    private val TAG_RIGHT_FRAGMENT: String
    private val TAG_SECOND_RIGHT_FRAGMENT: String
    private val TAG_THIRD_RIGHT_FRAGMENT: String

    private lateinit var listMasterTax: ArrayList<MasterTax>
    private lateinit var listMasterDiscount: ArrayList<MasterDiscount>

    var mulai: Long = 0

    /**
     * Order matters: the tax list is built before populateTaxByType, and the discount list is
     * loaded before refreshSaleDiscountReward.
     */
    private fun initTaxAndDiscount() {
        listMasterTax = cashierPresenter.loadTax()
        saleData.TaxEnableList = ""
        for (tax in listMasterTax) {
            if (tax.IsEnabled) {
                // Each enabled tax adds ",ID.Device", e.g. taxes 3 on device 1 and 5 on device 2
                // give ",3.1,5.2"; the leading comma is removed below.
                saleData.TaxEnableList += "," + tax.RealTaxID.toString() + "." + tax.DeviceNo.toString()
            }
        }
        // Guards substring(1), which would throw on an empty string when no tax is enabled.
        if (saleData.TaxEnableList.isNotEmpty()) {
            saleData.TaxEnableList = saleData.TaxEnableList.substring(1)
        }
        populateTaxByType()
        setBankAccount(MasterCashBankAccount())
        listMasterDiscount = cashierPresenter.loadDiscount()
        refreshSaleDiscountReward()
    }

    private fun viewFlipperLayoutChangeListener() {
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
            .addOnLayoutChangeListener { v, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ->
                if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                    paymentFragment?.setupCashPayment()
                }
            }
    }

    private fun initBroadcastReceiver() {
        dataUpdateEvent = DataUpdateEvent(this)
        activity?.let {
            val filter = IntentFilter()
            filter.addAction("${util.ROOT_PACKAGE}.masterdiscount")
            filter.addAction("${util.ROOT_PACKAGE}.mastertax")
            filter.addAction("${util.ROOT_PACKAGE}.masterpromo")
            filter.addAction("${util.ROOT_PACKAGE}.sale")
            // From Android 13, a runtime-registered receiver must state whether other apps may
            // send to it; RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts of
            // these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.registerReceiver(dataUpdateEvent, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                it.registerReceiver(dataUpdateEvent, filter)
            }
        }
    }

    override fun redeemReward(data: LoyaltyProgramRewards?) {
        // With a reward, the receipt list refreshes only after refreshSale finishes, so it shows
        // recalculated totals. Without one it refreshes at once, before the sale is recalculated.
        if (data != null) {
            cashierPresenter.refreshRewardItemApplied(sale)
            // The second argument is true only when rewardType is 1; with no reward it is always
            // true.
            setFinalDiscount("", data.rewardType == 1)
            setDiscountReward(null)
            refreshSale {
                receiptFragment?.refreshAdapter()
            }
        } else {
            cashierPresenter.refreshRewardItemApplied(sale)
            receiptFragment?.refreshAdapter()
            setFinalDiscount("", true)
            setDiscountReward(null)
            refreshSale()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Set after the state is saved and cleared in onResume; the setFragment methods check it
        // before committing.
        onSaveInstanceState = true
    }

    private var onSaveInstanceState = false
    override fun onResume() {
        super.onResume()
        onSaveInstanceState = false
        // Loads only when any of the three cashier panes is missing, so returning to the screen
        // keeps the existing fragments and sale state.
        if (paymentFragment == null || listItemFragment == null || receiptFragment == null) {
            cashierPresenter.loadFragment(this, isTablet())
            if (isHistoryFragment) {
                Log.e("performance", "loadFragment di Riwayat Penjualan")
            } else {
                Log.e("performance", "loadFragment di layar kasir")
            }
        }
        if (isHistoryFragment) {
            if (historyListFragment == null){
                cashierPresenter.loadFragment2(this)
                // Child 2 of the flipper holds the history list; it is shown only when the history
                // list is loaded for the first time.
                requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            }
        }
        // With no eating option chosen, the sale falls back to DineInOrTakeAway 0.
        if (opsiMakanSelected == null) {
            saleData.DineInOrTakeAway = 0
        }
    }

    override fun setFragmentList(fragment: ListItemFragment) {
        // Committing a fragment transaction after onSaveInstanceState throws
        // IllegalStateException, so a fragment that arrives while the state is saved is dropped;
        // onResume reloads it because the field is still null.
        if (onSaveInstanceState) {
            return
        }
        listItemFragment = fragment
        activity?.runOnUiThread {
            listItemFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameLeft, it, TAG_RIGHT_FRAGMENT).commit()
            }
        }
    }

    var tmpSaleWillBePrinted: Sale? = null

    /**
     * Only does anything when sending receipts by email is enabled; otherwise the sale is not kept
     * and no activity starts.
     */
    override fun setChange(v: Double, s: String, sale: Sale, customer: MasterCustomer?) {
        if (!isHistoryFragment){
            rxBus.publish(EventPendingSale(false))
        }
        val isShareReceiptViaEmailOn = getGoposOptions().SendReceiptToCustomerViaEmail
        if (isShareReceiptViaEmailOn) {
            tmpSaleWillBePrinted = sale
            val intent = Intent(context, ShareReceiptActivity::class.java)
            intent.putExtra("change", v)
            if (customer != null) {
                intent.putExtra("email", customer.CustomerEmail)
                intent.putExtra("phone", customer.CustomerPhone)
            } else {
                // With no customer passed, the sale's customer is looked up; contact details are
                // added only when that customer has a non-empty name.
                val customer = MasterCustomer.getCustomerByIDAndDeviceStatic(
                    context,
                    sale.CustomerID,
                    sale.CustomerDeviceNo
                )
                customer.CustomerName.apply {
                    if (this.isNotEmpty()) {
                        intent.putExtra("email", customer.CustomerEmail)
                        intent.putExtra("phone", customer.CustomerPhone)
                    }
                }
            }
            intent.putExtra("metode", s)
            intent.putExtra("isDp", false)
            intent.putExtra("RealTransactionID", sale.RealTransactionID)
            intent.putExtra("DeviceNo", sale.DeviceNo)
            // The amount passed includes rounding, e.g. Total 9,950 with Rounding 50 gives 10,000.
            intent.putExtra("TotalPlusRounding", sale.Total + sale.Rounding)
            intent.putExtra("UangMuka", sale.CashDownPayment + sale.BankDownPayment)
            getContext()?.let {
                // The sale is reloaded by transaction ID and device number to build the receipt
                // detail, while markup values come from the passed-in sale.
                val mSale = cashierPresenter.getSaleByIdAndDevNo(sale.RealTransactionID, sale.DeviceNo)
                intent.putExtra(
                    "detailReceipt",
                    ShareReceiptActivity.getDetailReceipt(
                        mSale,
                        it,
                        ShareReceiptActivity.getMarkupValueProperties(sale)
                    )
                )
            }
            startActivityForResult(intent, requestSendReceipt)
        }
    }

    override fun refreshUserAccess(user: User?) {
        listItemFragment?.refreshUserAccess(user)
        paymentFragment?.refreshUserAccess(user)
    }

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
    }

    override fun setTables(
        label: String,
        masterArea: MasterArea,
        datas: ArrayList<SaleDiningTableDetail>,
        pax: Int
    ) {
        this.diningTableDetails = datas
        this.masterArea = masterArea
        saleData.Pax = pax
        saleData.Detail_DiningTable = diningTableDetails
        var oTable = ""
        // Joins table names as "A, B": each gets a ", " prefix and the first two characters are
        // cut below, e.g. tables 4 and 7 give "4, 7".
        for (f in 0 until saleData.Detail_DiningTable.size) {
            oTable += ", ${saleData.Detail_DiningTable[f].NumberOrName}"
        }
        if (oTable.isNotEmpty()) {
            oTable = oTable.substring(2)
        }
        // With area "Teras" and tables 4 and 7 the label is "Teras Meja 4, 7"; with no area name
        // it is "Meja 4, 7".
        saleData.DiningTable =
            if (masterArea.AreaName.isNotEmpty()) "${masterArea.AreaName} Meja $oTable" else "Meja $oTable"
        receiptFragment?.setButtonLabel(label)
    }

    override fun setFragmentPayment(fragment: PaymentFragment) {
        if (onSaveInstanceState) {
            return
        }
        paymentFragment = fragment
        activity?.runOnUiThread {
            paymentFragment?.let {
                childFragmentManager.beginTransaction()
                    .replace(R.id.frameRightNext, it, TAG_SECOND_RIGHT_FRAGMENT)
                    .commit()
            }

            Log.e("LebarStrukDP", convertPixelsToDp(resources.getDimension(R.dimen.width_left_cashier)).toString())

        }

    }

    fun convertPixelsToDp(px: Float): Float {
        // Android dp is px divided by densityDpi/160; at 320 dpi, 600 px becomes 300 dp.
        return px / (resources.displayMetrics.densityDpi.toFloat() / 160)
    }

    override fun setFragmentReceipt(fragment: ReceiptFragment) {
        if (onSaveInstanceState) {
            return
        }

        receiptFragment = fragment
        activity?.runOnUiThread {
            receiptFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameMiddle, it, TAG_LEFT_FRAGMENT).commit()
            }
            receiptFragment?.setHistoryFragment(isHistoryFragment)
        }
    }

    override fun setFragmentHistoryList(fragment: HistoryListFragment) {
        if (onSaveInstanceState) {
            return
        }

        historyListFragment = fragment
        activity?.runOnUiThread {
            historyListFragment?.let {
                childFragmentManager.beginTransaction().replace(R.id.frameRightHistoryList, it, TAG_THIRD_RIGHT_FRAGMENT).commit()
            }
        }
    }
}
