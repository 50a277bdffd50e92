package com.brinolia.nuta.feature.cashier

import android.util.Log
import android.widget.ViewFlipper
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.customeview.AnimasiItemMasuk
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

open class CashierFragment : BaseFragment(), CashierInterface, InterfaceBackHandling,
    AnimasiItemMasuk.AnimasiEndListener, PilihCetakUlangDialog.interfaceCetakUlang,
    IUpdateListener {

    private var isHistoryFragment: Boolean = false
    private lateinit var saleData: Sale
    private var CURRENT_TRANSACTION: Int = 0
    private var saleBeingSplitted: Sale? = null
    private var masterArea: MasterArea? = null
    private var opsiMakanSelected : MasterOpsiMakan ?= null
    private var bankAccountSelected : MasterCashBankAccount ?= null
    private var diningTableDetails: ArrayList<SaleDiningTableDetail>? = null
    private lateinit var listMasterDiscount: ArrayList<MasterDiscount>
    private var listMasterTax: ArrayList<MasterTax>? = null
    @Inject
    lateinit var cashierPresenter: CashierPresenter
    private var listItemFragment: ListItemFragment? = null
    private var paymentFragment: PaymentFragment? = null
    private var receiptFragment: ReceiptFragment? = null


    /**
     * Only the payment view (child 1) is switched back; any other displayed child is left as is.
     */
    fun changeToListItemFragment() {
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
        }
    }

    fun resumeEdtSearch() {
        listItemFragment?.focuseSearch()
    }

    /**
     * Order of return values: false keeps the back press inside this screen, true lets the host
     * handle it. The sale is refreshed on every back press, before any screen change.
     */
    override fun backPress(): Boolean {
        refreshSale()
        // From payment, going back resets the chosen bank account and returns to the item list.
        if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            Log.d("logd", "onback Cashier: 1")
            setBankAccount(MasterCashBankAccount())
            paymentFragment?.onBackPressedHandle()
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
            return false
        }


        // In history mode, back on child 2 switches the main navigation to the cashier entry. Back
        // on any other child first returns to child 2.
        if (isHistoryFragment) {
            if (view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2) {
                val navView = (activity as? MainActivity)?.findViewById<NavigationView>(R.id.nav_view)
                if (navView != null) {
                    navView.setCheckedItem(R.id.nav_kasir)
                }
                val menuItem = navView?.checkedItem
                if (menuItem != null) {
                    (activity as? MainActivity)?.onNavigationItemSelected(menuItem)
                }

                return false
            } else {
                Log.d("logd", "onback Cashier: 2 else")
                view!!.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            }
        } else {

            return true
        }
        return false
    }

    override fun getTables(): ArrayList<SaleDiningTableDetail>? {
        return diningTableDetails
    }

    override fun getSale(): Sale {
        return saleData
    }

    override fun getOpsiMakan(): MasterOpsiMakan {
        return getSale().opsiMakan?:MasterOpsiMakan()
    }

    override fun getSaleSplitted(): Sale? {
        return saleBeingSplitted
    }

    override fun setSaleItemDetail(sd: SaleItemDetail) {
        // Lines are matched on DeviceNo plus DetailID together; a match on only one of them is not
        // replaced.
        saleData.Details_Item.forEachIndexed { index, detail ->
            if (detail.DeviceNo==sd.DeviceNo&&detail.DetailID==sd.DetailID) {
                saleData.Details_Item?.set(index,sd)
            }
        }

        // Discounts and item prices are refreshed before countTotal so the total is built from the
        // updated line.
        ReceiptPresenter.refreshDiscountAndPriceItemDetail(saleData,sd)

        // A copy of the item list is passed, so countTotal works on its own list and not on the
        // live one.
        cashierPresenter.countTotal(saleData,opsiMakanSelected,ArrayList(saleData.Details_Item),bankAccountSelected)
    }

    override fun setNewSaleItemDetail(sd: SaleItemDetail) {
        receiptFragment?.addItem(saleData,sd,true, CURRENT_TRANSACTION)
        receiptFragment?.refreshAdapter()
        cashierPresenter.countTotal(saleData,opsiMakanSelected,ArrayList(saleData.Details_Item),bankAccountSelected)
        afterSetTotal()
    }
    fun pleaseCountTotal() {
        pleaseCountTotal(true)
    }

    /**
     * With immediateUpdateUI false, the total shown and the after-total steps are run here,
     * directly after updateTotal.
     */
    override fun pleaseCountTotal(immediateUpdateUI: Boolean) {
        cashierPresenter.updateTotal(
            saleData,opsiMakanSelected, goposOptions, immediateUpdateUI,bankAccountSelected, {}
        )
        if (!immediateUpdateUI) {
            setTotal(saleData.Total)
            afterSetTotal()
        }
    }

    override fun deleteItem(sd: SaleItemDetail) {
        var indexOf: Int?
        if (sd.DetailIdCanceled != 0) {

            indexOf = saleData.Details_Item.indexOf(sd)
            // Consumption is settled on the original line, found by its real detail ID and device
            // number; skipping the row at indexOf keeps the cancelling row from being treated as
            // its own original.
            saleData.Details_Item.forEachIndexed { indexDetail, saleItemDetail ->
                if (saleItemDetail.RealDetailID == sd.DetailIdCanceled && saleItemDetail.DeviceNo == sd.DetailDeviceNoCanceled
                    && indexDetail != indexOf) {
                    val details_ingredients = saleItemDetail.Details_Ingredients
                    details_ingredients?.forEach {

                        // When the original's remaining quantity is zero, the share per unit is
                        // taken from the full quantity used. Otherwise it is taken from what is
                        // still uncancelled. Example: QtyUsed 6, QtyUsedCancel 2, Quantity 4,
                        // QtyCanceled 2 gives a unit share of 2, so cancelling 1 adds 2.
                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.QtyUsed / saleItemDetail.Quantity
                            val qty = qtyUnit * sd.Quantity
                            it.QtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.QtyUsed - it.QtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            // The cancelled amount builds on any earlier cancels, so several
                            // partial cancels of one line add up instead of replacing each other.
                            val qty = it.QtyUsedCancel + util.MultiplyRoundTo4Decimal(
                                qtyUnit,
                                sd.Quantity
                            )
                            it.QtyUsedCancel = qty
                        }
                    }
                    val details_product = saleItemDetail.Details_Product
                    details_product?.forEach {
                        // Same split as for ingredients, applied to the product components of the
                        // original line.
                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.qtyUsed / saleItemDetail.Quantity
                            val qty = sd.Quantity * qtyUnit
                            it.qtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.qtyUsed - it.qtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            val qty =
                                it.qtyUsedCancel + util.MultiplyRoundTo4Decimal(qtyUnit, sd.Quantity)
                            it.qtyUsedCancel = qty
                        }
                    }
                    val detailModifier = saleItemDetail.Details_Modifier
                    detailModifier?.forEach {

                        // Same split again, for the modifiers of the original line.
                        if (saleItemDetail.Quantity - saleItemDetail.QtyCanceled == 0.0) {
                            val qtyUnit = it.QtyUsed / saleItemDetail.Quantity
                            val qty = sd.Quantity * qtyUnit
                            it.QtyUsedCancel += qty
                        } else {
                            val qtyUnit =
                                (it.QtyUsed - it.QtyUsedCancel) /
                                        (saleItemDetail.Quantity - saleItemDetail.QtyCanceled)
                            val qty =
                                it.QtyUsedCancel + util.MultiplyRoundTo4Decimal(qtyUnit, sd.Quantity)
                            it.QtyUsedCancel = qty
                        }
                    }
                    // The original's cancelled quantity and subtotal are raised only after all
                    // three component lists are settled. The per-unit shares above divide by the
                    // quantity still remaining before this cancel.
                    saleItemDetail.QtyCanceled += sd.Quantity
                    saleItemDetail.SubTotalCanceled += sd.SubTotal
                }
            }
        }

        // Lines from an earlier repeat order round are dropped without a targeted removal notice.
        // Lines of the current round get one so the list can animate the removal.
        if (saleData.RepeatOrderNumber > sd.RepeatOrderNumber) {
            receiptFragment?.adapterReceipt?.removeData(sd)
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)

        } else {
            // The position is read before removeData, since after removal the item can no longer
            // be found.
            indexOf = receiptFragment?.adapterReceipt?.datas?.indexOf(sd)
            receiptFragment?.adapterReceipt?.removeData(sd)
            indexOf?.let {
                receiptFragment?.adapterReceipt?.notifyItemRemoved(it)
                // If the removed line headed a group, the line that moves into its place becomes
                // the new header. The size check covers removing the last row.
                if(sd.IsGroupHeader){
                    receiptFragment?.adapterReceipt?.datas?.let { datas->
                        if(datas.size>it){
                            datas[it].IsGroupHeader=true
                        }
                    }
                }
            }
            receiptFragment?.receiptPresenter?.RefreshGetPromo(saleData)

            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            cashierPresenter.countTotal(saleData,opsiMakanSelected,saleData.Details_Item,bankAccountSelected)
        }
        // An empty receipt hides the floating button and tax, and disables adding discounts,
        // because nothing is left to price.
        if (receiptFragment?.adapterReceipt?.count == 0) {
            listItemFragment?.hideFlayingButton()
            receiptFragment?.hideTax()
            receiptFragment?.adapterReceipt?.notifyDataSetChanged()
            paymentFragment?.disableAddDiscount()
        }
    }

    override fun getArea(): MasterArea? {
        return masterArea
    }

    override fun setDiscounts(l: ArrayList<FinalDiscount>) {
        receiptFragment?.setDiscounts(l)
        paymentFragment?.setDiscount(saleData.Detail_Discount)
    }

    override fun addDiscountSelected(discount: MasterDiscount) {
        // Reward discounts are cleared from the detail list before the new discount is added, so
        // an old reward is not applied alongside it.
        removeRewardDiscountOnDetailDiscount()

        val detailDiscount = SaleDiscountDetail()
        detailDiscount.DiscountID = discount.RealDiscountID
        detailDiscount.DiscountDeviceNo = discount.DeviceNo
        detailDiscount.DiscountMaster = discount
        detailDiscount.Discount = discount.Discount
        detailDiscount.DiscountName = discount.DiscountName
        saleData.Detail_Discount.add(detailDiscount)
        calcDiscount()
        pleaseCountTotal()
        afterSetTotal()
    }

    override fun getListDiscount(): ArrayList<MasterDiscount> {
        refreshSaleDiscountReward()
        return listMasterDiscount
    }

    /**
     * Clearing the reward first removes the old one from the payment screen, then the list is
     * rebuilt without it.
     */
    override fun setDiscountReward(masterDiscount: MasterDiscount?) {
        if (masterDiscount == null) {
            saleData.RewardDiscount?.let {
                paymentFragment?.removeDiscountSelected(it)
            }
        }
        saleData.RewardDiscount = masterDiscount
        refreshSaleDiscountReward()
    }

    /**
     * Entries with a negative DeviceNo are treated as reward discounts. All of them are removed,
     * and then only the current reward, if any, is put back at the top, so the list never holds
     * more than one.
     */
    override fun refreshSaleDiscountReward() {
        val rewardDiscount = listMasterDiscount.filter {
            it.DeviceNo < 0
        }.toSet().toMutableList()
        listMasterDiscount.removeAll(rewardDiscount.toSet())
        val m = saleData.RewardDiscount
        if (m != null) {
            m.IsEnabled = true
            listMasterDiscount.add(
                0,
                m
            )
            paymentFragment?.setDiscountReward(m)
        }
    }

    override fun getListTax(): ArrayList<MasterTax>? {
        return listMasterTax
    }

    override fun refreshTotalReceiptFragment() {
        receiptFragment?.setTotal(saleData.Total)
    }



}
