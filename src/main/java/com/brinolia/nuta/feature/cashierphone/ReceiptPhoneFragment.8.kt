package com.brinolia.nuta.feature.cashierphone

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.cashier.ChooseVariantDialog
import com.brinolia.nuta.feature.cashier.ChooseVariantDialogOld
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    companion object {
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val receiptFragment = ReceiptPhoneFragment()
            receiptFragment.cashierInterface = cashierInterface
            return receiptFragment
        }
    }

    var cashierInterface: CashierPhoneInterface? = null
    var displayedVariantItems:ArrayList<displayedVariantItem> = ArrayList()
    private var saleItemDetail: SaleItemDetail = SaleItemDetail()

    fun removeEmptyQuantity(){
        var posNotQty0 = -1
        // Only the last zero-quantity row found is recorded, so a single call removes at most one
        // empty row.
        adapterReceipt.datas?.forEachIndexed { index, saleItemDetail ->
            if (saleItemDetail.Quantity == 0.0){
                posNotQty0 = index
            }
        }

        // The index stays -1 when no row has zero quantity or the list is null, so nothing is
        // removed.
        if (posNotQty0 != -1){
            adapterReceipt.datas?.removeAt(posNotQty0)
        }
    }

    fun addItem(
        item: MasterItem,
        saleData: Sale,
        currentTransaction: Int,
        withNotifyChanged: Boolean,
        withCountTotal: Boolean
    ): Int {
        var posNotifyItem = 0
        Log.e("ReceiptFragment","Will Add Item")
        val listPromo = HashMap<Any, MasterPromo>()
        receiptPresenter._listPromo.forEach {
            listPromo[it.PromoID] = it
        }

        // Items are added only in sales mode. In any other mode the method only notifies and
        // returns 0.
        if(currentTransaction == Contants.MODE_PENJUALAN){
            // For the first item of a sale, billing is checked first. The item is added only when
            // the top-up balance covers the per-transaction fee and, for subscriptions, the active
            // period is above zero.
            if(saleData.Details_Item.isEmpty()) {
                val goposOptions = GoposOptions().getOptions(requireContext())
                if(goposOptions.TopUpBalance < goposOptions.ServiceFee && goposOptions.BillingType==GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) {
                    setError(getString(R.string.saldo_top_up_anda_habis_silakan_topup_via_nutacloud_atau_hubungi_cs_support_nutapos_com))
                } else if((activity as? MainActivity)?.cekMasaAktif()?: 0 <= 0 && goposOptions.BillingType==GoposOptions.BILLING_TYPE_SUBSCRIPTION){
                    (activity as? MainActivity)?.nutaposExpiredDialog()
                } else {
                    // The sale's creation date and time are stamped when its first item is added.
                    saleData.CreatedDate= util.GetTanggalJamNow().Tanggal_yyyy_MM_dd
                    saleData.CreatedTime=util.GetTanggalJamNow().Jam
                    val sid: SaleItemDetail=SaleItemDetail(item, context)

                    adapterReceipt.datas?.add(sid)
                    receiptPresenter.RefreshGetPromo(saleData)
                    adapterReceipt.notifyDataSetChanged()

                    if (withCountTotal) cashierInterface?.pleaseCountTotal()
                }
            }else{
                // posIsi stays -1 until an existing row is merged or an empty-name row is used. In
                // that case a new row is appended below.
                var posIsi = -1
                var isAdaRepeatOrderInList = false
                val datas = adapterReceipt.datas
                if (datas != null) {
                    while (posNotifyItem < datas.size) {
                        val existingDetail = datas[posNotifyItem]
                        // Only the first line of a repeat order is marked as its group header, so
                        // this records whether the current round already has one.
                        if (existingDetail.RepeatOrderNumber == saleData.RepeatOrderNumber && existingDetail.IsGroupHeader) {
                            isAdaRepeatOrderInList = true
                        }

                        // A row with an empty item name marks the insert position. The new line
                        // goes in front of it and takes over the group header if the round has
                        // none.
                        if (existingDetail.Item.ItemName == ""){//jika item kosong maka akan menjadi pos item search ketemu
                            posIsi = posNotifyItem
                            val sid: SaleItemDetail=SaleItemDetail(item, context)
                            sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                            if (!isAdaRepeatOrderInList) sid.IsGroupHeader = true
                            adapterReceipt.datas?.add(posNotifyItem, sid)


                        }else if(existingDetail.Item.ItemID == item.ItemID
                                && existingDetail.UnitPrice == item.SellPrice
                                && existingDetail.RepeatOrderNumber == saleData.RepeatOrderNumber
                                && existingDetail.Quantity > 0
                                && existingDetail.Details_Modifier.isEmpty()//jika mempunyai modifier akan ditambahkan ke item baru
                                && existingDetail.VarianID == 0// jika mempunyai variant akan ditambahkan ke item baru
                                && existingDetail.Note.isEmpty()// jika mempunyai Catatan/note akan ditambahkan ke item baru
                                && ((existingDetail.Discount.isEmpty() || existingDetail.Discount == "0" || existingDetail.Discount == "0%") || existingDetail.PromoID != 0)  //jika mempunyai Diskon | // jika mempunyai Item Promo 0%
                        )
                        {
                            //jika item paket memiliki Ingredients yang berbeda maka akan ditambahkan item baru
                            if (existingDetail.Item.IsProduct && existingDetail.Item.IsProductHasIngredients && item.IsProduct && item.IsProductHasIngredients) {
                                // Package items whose ingredient choices differ are never merged.
                                // The scan moves on to look for another matching row.
                                if (isIngredientsDifferent(item, existingDetail)) {
                                    posNotifyItem++
                                    continue
                                }
                            }

                            // Each merge adds exactly one unit.
                            existingDetail.Quantity += 1
                            // The per-unit usage is recovered by dividing by the old quantity,
                            // then scaled to the new one. Example: going from 2 to 3 with qtyUsed
                            // 4 gives 4 / 2 * 3 = 6.
                            existingDetail.Details_Product.forEach { product ->

                                product.qtyUsed = util.MultiplyRoundTo4Decimal(existingDetail.Quantity,product.qtyUsed.div((existingDetail.Quantity-1)))

                            }
                            // The subtotal is rebuilt from quantity times unit price before the
                            // discount is applied again, so the discount is never taken twice.
                            existingDetail.SubTotal = util.MultiplyRoundTo4Decimal(existingDetail.Quantity,existingDetail.UnitPrice)

                            if (existingDetail.Discount.isNotEmpty()){
                                val strdiscount = datas[posNotifyItem].Discount
                                // A percent discount scales with the line. Example: 3 x 10000 =
                                // 30000 with "10%" gives 27000.
                                if (strdiscount.contains("%")){
                                    val total =  util.FormattedStringToDoubleUS(context, strdiscount.replace("%", ""))
                                    existingDetail.SubTotal -= (total * existingDetail.SubTotal / 100)
                                }else{
                                    val discFormatStringToDouble =  util.FormattedStringToDoubleUS(context, strdiscount)
                                    // A fixed discount is taken once per line, not per unit. On a
                                    // negative subtotal it is added, so it moves the value toward
                                    // zero.
                                    if(existingDetail.SubTotal >= 0){
                                        existingDetail.SubTotal -= discFormatStringToDouble
                                    }else{
                                        existingDetail.SubTotal += discFormatStringToDouble
                                    }
                                }
                            }

                            if (item.IsProduct && item.IsProductHasIngredients){
                                // When an ingredient ID and device number appear more than once,
                                // only the first entry counts, so its QtyNeed is added once per
                                // merged unit.
                                val ingredientsClon = HashMap<String, MasterItemDetailIngredients>()
                                item.Details_Ingredients.forEach {
                                    //Cek ingredients by keys
                                    val key = "${it.IngredientsID}.${it.IngredientsDeviceNo}"
                                    if (!ingredientsClon.containsKey(key)){
                                        ingredientsClon[key] = it
                                    }
                                }

                                existingDetail.Details_Ingredients.forEach {
                                    val key = "${it.IngredientsID}.${it.IngredientsDeviceNo}"
                                    if (ingredientsClon.containsKey(key)){
                                        it.QtyUsed += ingredientsClon[key]?.QtyNeed?:0.0
                                        // This sends a non-fatal Crashlytics report with the new
                                        // usage of each updated ingredient.
                                        FirebaseCrashlytics.getInstance().recordException(Exception("${it.IngredientsName} ${it.IngredientsID}.${it.IngredientsDeviceNo}: ${it.QtyUsed}"))
                                    }
                                }
                            }



                            datas[posNotifyItem] = existingDetail
                            posIsi = posNotifyItem
                            // Only the first matching row is merged. posNotifyItem stays at that
                            // row and is returned.
                            break
                        }

                        posNotifyItem++
                    }
                }

                if (posIsi==-1) {
                    // A new row means there is something new to print, so the order-print skip
                    // flag is cleared.
                    saleData.skipCetakPesanan = false
                    val sid: SaleItemDetail=SaleItemDetail(item, context)
                    sid.RepeatOrderNumber = saleData.RepeatOrderNumber
                    if (!isAdaRepeatOrderInList) {
                        sid.IsGroupHeader = true
                    }
                    // posNotifyItem here equals the list size, or the empty-row position, so the
                    // new line is added there.
                    adapterReceipt.datas?.add(posNotifyItem, sid)
                }

                // Headers are recomputed across the whole list. The first named row of each repeat
                // order above 0 becomes the header. Rows with order 0 and empty-name rows never
                // become headers.
                val listgrup = HashMap<Any, Any>()
                adapterReceipt.datas?.forEachIndexed { posIndex, it ->
                    if(it.ItemName.isNotEmpty()){
                        //Grup all header
                        if (it.RepeatOrderNumber > 0){
                            if (!listgrup.containsKey(it.RepeatOrderNumber)){
                                it.IsGroupHeader = true
                                listgrup[it.RepeatOrderNumber] = it.DetailID as Any
                            }else{
                                it.IsGroupHeader = false
                            }
                        }else{
                            it.IsGroupHeader = false
                        }
                    }else{
                        it.IsGroupHeader = false
                    }
                }

                // Promos are re-evaluated after every quantity change, since a merge can change
                // which promos apply.
                receiptPresenter.RefreshGetPromo(saleData)

                adapterReceipt.notifyDataSetChanged()
                if (withCountTotal) {
                    Log.d("logd", "withCountTotal: ")
                    cashierInterface?.pleaseCountTotal()
                }

            }

        }

        // The returned index is the row that was merged or inserted, or 0 outside the non-empty
        // sales path.
        if (withNotifyChanged) adapterReceiptNotifyItemChanged(posNotifyItem)
        return posNotifyItem
    }

    override fun pleaseChooseVariantAdaPromo(
        saleData: Sale,
        itemGratis: MasterItem,
        pleaseRemoveItemGratis: ArrayList<SaleItemDetail>,
        maxQty: Double,
        namaPromo: String,
        promoID: Int
    ) {
        val dialog = ChooseVariantDialogOld
            .newInstance(
                itemGratis, object : ChooseVariantDialog.InterfaceDialog{
                    override fun onSave() {
                        super.onSave()
                    }

                    // Each chosen variant is added as a free promo line: 100% discount, zero
                    // subtotals and a promo note.
                    override fun setData(sid: ArrayList<SaleItemDetail>) {
                        // Clearing this list lets the same promo dialog open again the next time
                        // it is requested.
                        displayedVariantItems.clear()
                        sid.forEach {
                            it.FreePromoID = promoID
                            it.Discount = "100%"
                            it.Note = "Promo $namaPromo"
                            it.SubTotal = 0.0
                            it.SubTotalAfterFinalDiscount = 0.0
                            addItem(saleData,it,true,Contants.MODE_PENJUALAN)
                        }
                        adapterReceipt.notifyDataSetChanged()
                        cashierInterface?.refreshPromo()
                    }

                    override fun onDismissDialog() {
                        displayedVariantItems.clear()
                        cashierInterface?.refreshPromo()
                    }

                }, pleaseRemoveItemGratis, maxQty, namaPromo, promoID)

        // This guards against opening the dialog twice for the same promo and free item while one
        // is already showing.
        var sudahDitampilkan = false
        displayedVariantItems.forEach {
            if (it.promoID == promoID && it.itemGratis == itemGratis){
                sudahDitampilkan = true
            }
        }

        if (!sudahDitampilkan && promoID >0){
            // The dialog only shows when there is a real choice to make, which means more than one
            // variant.
            if (itemGratis.Details_Varian.size > 1) {
                dialog.show(childFragmentManager, "ChooseVariantDialog");
                displayedVariantItems.add(displayedVariantItem(itemGratis, promoID))
            }
        }

    }

}
