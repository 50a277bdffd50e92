package com.brinolia.nuta.feature.cashierphone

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
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class CashierPhoneFragment : BaseFragment(),
    CashierPhoneInterface, InterfaceBackHandling, AnimasiItemMasuk.AnimasiEndListener,
    PilihCetakUlangDialog.interfaceCetakUlang, IUpdateListener {

    private var bankAccountSelected: MasterCashBankAccount? = null

    @Inject
    lateinit var cashierPresenter: CashierPhonePresenter

    private var listItemPhoneFragment: ListItemPhoneFragment? = null
    private var masterArea: MasterArea? = null
    private var opsiMakanSelected: MasterOpsiMakan? = null
    private var receiptFragment: ReceiptPhoneFragment? = null
    private var CURRENT_TRANSACTION = 0
    private var saleData = Sale()
    private var diningTableDetails = ArrayList<SaleDiningTableDetail>()
    private var listMasterDiscount = ArrayList<MasterDiscount>()
    private var listMasterTax = ArrayList<MasterTax>()
    private var dictTaxByOpsimakan = HashMap<String, ArrayList<MasterTax>>()

    override fun getTables(): ArrayList<SaleDiningTableDetail> {
        return diningTableDetails
    }

    override fun setSaleItemDetail(sd: SaleItemDetail) {
        // Rows are matched on the pair DeviceNo and DetailID, because a DetailID alone is only
        // unique per device.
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
        // Row discounts and prices are refreshed before the totals so countTotal sees the edited
        // row.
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
        // The row is added through the receipt fragment, so nothing is added here when that
        // fragment is null.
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
        cashierPresenter.countTotal(
                saleData, opsiMakanSelected, saleData.Details_Item,bankAccountSelected
        )
        val setTotalValue: Double = saleData.Total
        setTotal(setTotalValue)
        afterSetTotal()
    }

    override fun pleaseCountDeleteTotal() {
        cashierPresenter.deleteItem(saleData, opsiMakanSelected, goposOptions)
    }

    override fun deleteItem(sd: SaleItemDetail) {
        // A row with a nonzero DetailIdCanceled is a cancellation of an earlier row; its quantity
        // is pushed back onto that original row so stock usage and subtotal reflect the cancel.
        if(sd.DetailIdCanceled !=0){
            var listItem = saleData.Details_Item
            var index = saleData.Details_Item.indexOf(sd)
            var ii = 0
            for(x in listItem){
                // The index check skips the cancelling row itself, which is already in the list
                // and could otherwise match its own identifiers.
                if(x.RealDetailID == sd.DetailIdCanceled && x.DeviceNo == sd.DetailDeviceNoCanceled &&
                    ii != index){
                    for(y in x.Details_Ingredients){
                        // When the original row is already fully cancelled, remaining quantity is
                        // zero, so the share is taken from the full quantity to avoid dividing by
                        // zero.
                        if ((x.Quantity - x.QtyCanceled) == 0.0) {
                            y.QtyUsedCancel += ((y.QtyUsed / x.Quantity) * (sd.Quantity))
                        } else {
                            // Spreads the still-uncancelled usage over the still-uncancelled
                            // quantity. Example: QtyUsed 6, QtyUsedCancel 2, Quantity 4,
                            // QtyCanceled 2, cancelling 1 gives (6-2)/(4-2)*1 = 2 more cancelled.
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

                    // Updated after the ingredient, product and modifier loops because those loops
                    // read the old QtyCanceled as their divisor.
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
            // The position is read before removal; afterwards indexOf would return -1.
            var position = receiptFragment?.adapterReceipt?.datas?.indexOf(sd)
            receiptFragment?.adapterReceipt?.removeData(sd)
            if (position != null) {
                receiptFragment?.adapterReceipt?.notifyItemRemoved(position!!)

                // When a group header is removed, the row that slides into its position inherits
                // the header flag so the group keeps a visible header.
                if (sd.IsGroupHeader) {
                    // Guards against the removed header having been the last row, where no row now
                    // sits at that position.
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

        // An empty receipt hides the floating button and the tax section, leaving no totals shown
        // for an order with no rows.
        var isEmptyOrder = (receiptFragment?.adapterReceipt?.count == 0)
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
        // Reward discounts are dropped before adding, so the manual discount list is rebuilt
        // without them.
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

        for(discount in discounts){
            var sdd = SaleDiscountDetail()
            sdd.DiscountID = discount.RealDiscountID
            sdd.DiscountDeviceNo = discount.DeviceNo
            sdd.DiscountMaster = discount
            sdd.Discount = discount.Discount
            sdd.DiscountName = discount.DiscountName
            saleData.Detail_Discount.add(sdd)
            // Discount and total are recomputed after every single addition, so each later
            // discount is applied on an already updated sale.
            calcDiscount()
            pleaseCountTotal()
        }
    }

    override fun getListDiscount():ArrayList<MasterDiscount> {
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
        // The per-type dictionary is used only when the sale has a dining option set; otherwise
        // every tax in the master list applies.
        if (saleData.opsiMakan != null && saleData.OpsiMakanID != 0) {
            // Throws when the dictionary holds no entry for the key, so the dictionary must be
            // loaded for every dining option in use.
            return getDictTaxByType()[opsiMakanKey]!!
        }
        return listMasterTax
    }

    override fun setListTax(listtax: ArrayList<MasterTax>) {
        listMasterTax = listtax

        // Read-only sales keep their stored tax selection; only editable sales reset every tax to
        // enabled.
        if (!saleData.IsReadOnly) {
            saleData.TaxEnableList = ""
            for (tax in listMasterTax) {
                tax.IsEnabled = true
                // Builds "id.device" pairs joined by commas. Example: taxes 3 on device 1 and 5 on
                // device 2 give ",3.1,5.2", trimmed to "3.1,5.2" below.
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
        // A negative id marks the reward discount, which is switched off on the sale besides being
        // removed from the detail list.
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
        // A cleared final discount may be stored as empty, "0" or "0%"; any of these empties the
        // receipt's discount list.
        if(saleData.FinalDiscount.isEmpty()||saleData.FinalDiscount  =="0" ||
                saleData.FinalDiscount =="0%"){
            receiptFragment?.setDiscounts(ArrayList())
        }
    }

    override fun discountChanged(discount: MasterDiscount) {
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
        receiptFragment?.let {
            it.setDiscount(s, d)
        } ?: run {
            // Without a receipt fragment the presenter loads one first so the discount still
            // reaches a view.
            cashierPresenter.loadReceiptFragment(this)
            receiptFragment?.setDiscount(s, d)
        }
        if (s.isEmpty()){
        }
    }

    override fun setFinalDiscount(v: String, isPercent: Boolean) {
        // "0" and empty both mean no final discount and are stored as an empty string.
        if (v == "0" || v.isEmpty()) {
            saleData.FinalDiscount = ""
        } else {
            saleData.FinalDiscount = v
            if(isPercent){
                // A percent discount is stored with a trailing "%", e.g. 10 becomes "10%"; a flat
                // amount stays as the bare number.
                saleData.FinalDiscount = saleData.FinalDiscount + "%"
            }
        }
        pleaseCountTotal()
        if(saleData.FinalDiscount.isEmpty()||saleData.FinalDiscount  =="0" ||
                saleData.FinalDiscount =="%"){
            receiptFragment?.setDiscount("",0.0)
        }
        afterSetTotal()
    }

    override fun setSaleDiscountDetails(list: List<SaleDiscountDetail>) {
        // A copy is stored so later changes to the caller's list do not alter the sale's
        // discounts.
        saleData.Detail_Discount = ArrayList(list)
        pleaseCountTotal()
    }
}
