package com.brinolia.nuta.feature.cashierphone

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.LoyaltyProgramRewards
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CustInOrder
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.model.IUpdateListener
import javax.inject.Inject

class CashierPhoneFragment: BaseFragment(), CashierPhoneInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter

    private var paymentFragment: PaymentPhoneFragment? = null
    var receiptFragment: ReceiptPhoneFragment? = null
    private var historyListFragment: HistoryListPhoneFragment? = null
    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var CURRENT_TRANSACTION = 0
    private var finalBytesCashier: ArrayList<ByteArray>? = null
    lateinit var saleData: Sale
    private var digitalPay: MasterDigitalPayment? = null
    private var diningTableDetails: ArrayList<SaleDiningTableDetail>?= null
    private var masterArea : MasterArea? = null
    private var listPendingSale: ArrayList<Sale>? = null
    var mulai: Long = 0L
    private var bankAccountSelected : MasterCashBankAccount? = null
    private var listMasterDiscount = ArrayList<MasterDiscount>()
    var isHistoryFragment = false
    private var onSaveInstanceState = false
    private val TAG_LEFT_FRAGMENT = "TAG_LEFT_FRAGMENT"
    private val TAG_SECOND_RIGHT_FRAGMENT = "TAG_SECOND_RIGHT_FRAGMENT"
    private val TAG_THIRD_RIGHT_FRAGMENT = "TAG_THIRD_RIGHT_FRAGMENT"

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

    override fun refreshPromo() {
        val sale = getSale()
        listItemPhoneFragment?.setSaleItemDetail(sale.Details_Item)
    }

    override fun failedOpenCashDrawer(printBytes: ByteArray, macAddress: String) {
        // The log line is deferred until the fragment is resumed, and it is dropped if the
        // lifecycle is destroyed first.
        lifecycleScope.launchWhenResumed {
            Log.e("CashierPhoneFragment", "failedOpenCashDrawer: $macAddress, ${printBytes.size} bytes")
        }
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
        saleData.Detail_DiningTable = datas
        var tables = ""
        // Every table is prefixed with ", ", so two tables give ", A1, A2". The substring below
        // strips the leading two characters, leaving "A1, A2".
        saleData.Detail_DiningTable.map {
            tables = "${tables}, ${it.NumberOrName}"
        }
        // With no tables the string stays empty and substring(2) is skipped, since calling it on
        // an empty string would throw.
        if(tables.isNotEmpty()){
            tables = tables.substring(2)
        }
        // Builds the label from the area name when it is non-null and non-empty, else only "Meja".
        // Area "Teras" with tables A1 and A2 gives "Teras Meja A1, A2"; with no area name it gives
        // "Meja A1, A2".
        saleData.DiningTable = masterArea.AreaName ?.takeIf {
            it.isNotEmpty()
        }?.let { area ->
            "$area Meja $tables"
        } ?: "Meja $tables"
    }

    override fun setFragmentPayment(fragment: PaymentPhoneFragment) {
        // Fragment transactions are not committed once instance state has been saved, since
        // commit() at that point throws IllegalStateException.
        if(!onSaveInstanceState) {
            paymentFragment = fragment
            val activity = activity
            // Transactions are posted to the UI thread because these setters may be called from
            // elsewhere. Nothing happens when the fragment is detached and activity is null.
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
        // Android's baseline density is 160 dpi. At 480 dpi the divisor is 3, so 300 px becomes
        // 100 dp.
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
                receiptFragment?.setHistoryFragment(isHistoryFragment)
            }
        }
    }

    override fun showMenuCashier(condition: Boolean) {
        (activity as? MainActivity)?.showBottomNavigation(condition)
        // Hiding the menu shows the left frame with a slide-in from the right. Showing the menu
        // hides the left frame, and the right frame follows the same flag.
        if (!condition) {
            requireView().findViewById<FrameLayout>(R.id.frameLeft).visible()

            val slideIn = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_from_right)
            requireView().findViewById<FrameLayout>(R.id.frameLeft).startAnimation(slideIn)
        } else {
            requireView().findViewById<FrameLayout>(R.id.frameLeft).gone()
        }
        val frameRignt = requireView().findViewById<FrameLayout>(R.id.frameRight)
        frameRignt.visibleIf(condition)

        // Promo items are re-sent to the item list after every layout switch.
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
        // The item is removed and totals are refreshed before rows with empty quantity are purged,
        // so that the purge works on the updated sale.
        receiptFragment?.deleteItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
        afterSetTotal()

        receiptFragment?.removeEmptyQuantity()
    }

    override fun onMinusItemPendingSale(masterItem: MasterItem, prevQty: Double) {
        receiptFragment?.editDetailItemOnReceipt(masterItem)
    }

    override fun refreshSale(onSuccess: () -> Unit) {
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

    override fun setBankAccount(bankAccount: MasterCashBankAccount?) {
        bankAccountSelected = bankAccount
    }

    override fun customerInOrder(data: MasterCustomer?, status: Boolean) {
        // Throws when data is null, even though the parameter type allows it.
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
        // Records the start time in nanoseconds for timing how long adding an item takes.
        mulai = System.nanoTime()
        // Items are only added in sales mode, and dummy items are never added to the receipt.
        if (CURRENT_TRANSACTION == Contants.MODE_PENJUALAN) {
            if(!masterItem.isdummy){
                if (needAnimasi) {
                    val posItemStruk = receiptFragment?.addItem(
                        masterItem,
                        saleData,
                        CURRENT_TRANSACTION,
                        isPromoScan = false,
                        isEnterQuantity = false
                    )

                    // Totals are recomputed without promo checking. The receipt row, the total and
                    // the follow-up run only in the completion callback, after saleData has been
                    // updated.
                    cashierPresenter.updateTotal(
                        saleData,
                        saleData.opsiMakan,
                        getGoposOptions(),
                        isCheckPromo = false,
                        bankAccountSelected
                    ) {
                        Log.e("CashierFragment", "Will setTotal")
                        // Falls back to row 0 when the receipt fragment is missing or returned no
                        // position.
                        receiptFragment?.adapterReceiptNotifyItemChanged(posItemStruk ?: 0)
                        setTotal(saleData.Total)
                        afterSetTotal()
                    }
                } else {
                    receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                    afterSetTotal()
                }
            }
        }
    }

    override fun redeemReward(data: LoyaltyProgramRewards?) {
        // The old reward's discount is cleared and totals are recomputed first. The new reward is
        // redeemed in the callback, so it is applied to the recalculated sale and not stacked on
        // the previous reward.
        if (data != null) {
        	cashierPresenter.refreshRewardItemApplied(getSale())
            saleData.FinalDiscount = ""
            removeRewardDiscountOnDetailDiscount()
            setDiscountReward(null)
            refreshSale(
                { cashierPresenter.redeemReward(getSale(), data) },
            )
        } else {
            cashierPresenter.refreshRewardItemApplied(getSale())
            receiptFragment?.refreshAdapter()
            saleData.FinalDiscount = ""
            removeRewardDiscountOnDetailDiscount()
            setDiscountReward(null)
            refreshSale(
                {},
            )
        }
    }

    private fun removeRewardDiscountOnDetailDiscount(){
        // Reward discounts are the entries with a negative DiscountDeviceNo. Only those are
        // dropped; regular discounts stay on the sale.
        saleData.Detail_Discount.removeAll { it.DiscountDeviceNo < 0 }
    }

    override fun refreshSaleDiscountReward() {
        // Clears every reward-type discount (negative DeviceNo) before adding the current one.
        // This path therefore leaves at most one reward in the list, placed at index 0.
        val listRewardDiscount: ArrayList<MasterDiscount> = ArrayList<MasterDiscount>()
        listRewardDiscount.addAll(
            listMasterDiscount.filter {
                it.DeviceNo < 0
            }
        )

        listMasterDiscount.removeAll(listRewardDiscount.toSet())

        // If no reward is set, the list is only cleared and the payment screen is not told about a
        // new one.
        saleData.RewardDiscount?.also { discountReward ->
            discountReward.IsEnabled = true
            listMasterDiscount.add(0, discountReward)
            paymentFragment?.setDiscountReward(discountReward)
        }
    }

    override fun setDiscountReward(masterDiscount: MasterDiscount?) {
        // The outgoing reward must be removed from the payment screen before RewardDiscount is
        // replaced, because afterwards there is no reference to it.
        if (masterDiscount == null) {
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

    override fun getPendingSale(): ArrayList<Sale>? {
        return this.listPendingSale
    }

    override fun setItemScan(masterItem: MasterItem) {
        if (CURRENT_TRANSACTION == Contants.MODE_PENJUALAN) {
            if(!masterItem.isdummy){
                receiptFragment?.addItem(masterItem, saleData, CURRENT_TRANSACTION, true, true)
                afterSetTotal()
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so the value is shared by every instance and survives fragment
         * re-creation. Each newInstance call overwrites it.
         */
        private var custInOrderPhone: CustInOrder? = null

        @JvmStatic
        fun newInstance(custInOrder: CustInOrder, activity: Activity,
                        paymentFragment: PaymentPhoneFragment?,
                        receiptFragmentPhone: ReceiptPhoneFragment?): CashierPhoneFragment {
            custInOrderPhone = custInOrder
            val cashierPhoneFragment = CashierPhoneFragment()

            // The child fragments are assigned directly instead of through arguments. They are
            // lost if the system re-creates this fragment.
            cashierPhoneFragment.receiptFragment = receiptFragmentPhone
            cashierPhoneFragment.paymentFragment = paymentFragment
            return cashierPhoneFragment
        }
    }

}
