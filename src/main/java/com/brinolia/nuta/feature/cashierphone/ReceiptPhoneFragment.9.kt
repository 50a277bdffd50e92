package com.brinolia.nuta.feature.cashierphone

import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util
import kotlin.math.abs
import kotlin.math.roundToLong

class ReceiptPhoneFragment : BaseFragment(),ReceiptInterface, InterfaceBackHandling{

    private var saleItemDetail: SaleItemDetail= SaleItemDetail()

    /**
     * Returns true when any ordered ingredient's rounded used quantity differs from the master
     * need times the line quantity. Items with the unit "#paket#" are never compared.
     */
    private fun isIngredientsDifferent(itemIn: MasterItem, appDetail: SaleItemDetail): Boolean {
        var check: Boolean = false

        val dic = HashMap<String, MasterItemDetailIngredients>()

        // The master ingredient list is reloaded before comparing.
        itemIn.RefreshIngredients(context)

        // Sum the needed quantity of ingredients that appear more than once in the master item
        for(ingredient in itemIn.Details_Ingredients){
            val idBahan = "${ingredient.IngredientsID}.${ingredient.IngredientsDeviceNo}"
            if (!dic.containsKey(idBahan)){
                dic[idBahan] = ingredient
            }
            else{
                // This changes QtyNeed on the first master ingredient object itself, not on a
                // copy.
                dic[idBahan]?.QtyNeed = dic[idBahan]?.QtyNeed?.plus(ingredient.QtyNeed)!!
            }
        }

        for (ingredient in appDetail.Details_Ingredients){
            val idBahan = "${ingredient.IngredientsID}.${ingredient.IngredientsDeviceNo}"
            if (dic.containsKey(idBahan) && itemIn.Unit.lowercase() != "#paket#"){
                // Both sides are rounded to whole units, so differences below 0.5 are ignored.
                val qtyMaster = (dic[idBahan]?.QtyNeed?.times(appDetail.Quantity))?.roundToLong()
                val qtyDipesan = ingredient.QtyUsed.roundToLong()
                if (qtyMaster != qtyDipesan){
                    check = true
                }
            }
        }
        return check
    }
    override fun addItem(
        saleData: Sale,
        item: SaleItemDetail,
        cektambahanke: Boolean,
        mode: Int
    ) {

        val dicPromo : HashMap<Int, MasterPromo> = HashMap<Int,MasterPromo>()

        // A positive quantity scales each ingredient's per-unit need into its total use. A zero or
        // negative quantity is treated as a cancel line.
        if (item.Quantity > 0.00){
            for (bahan in item.Details_Ingredients){
                bahan.QtyUsed = (bahan.QtyNeed * item.Quantity)
            }
        }
        else{
            for (bahan in item.Details_Ingredients){
                var tempDetailItem: SaleItemDetail? = saleData.Details_Item.firstOrNull { it.RealDetailID == item.DetailIdCanceled }
                var tempDetailBahan : List<SaleItemDetailIngredients>? = tempDetailItem?.Details_Ingredients?.filter {
                    it.DetailID == item.DetailIdCanceled
                }

                // On a cancel line, used quantities are forced negative and copied into the cancel
                // quantity.
                bahan.QtyUsed = -abs(bahan.QtyUsed)
                bahan.QtyUsedCancel = bahan.QtyUsed
                if (tempDetailBahan != null){
                    tempDetailBahan.forEach {
                        // The cancel quantity of the cancelled detail's ingredients is its
                        // per-unit use times the quantity cancelled. For example, 6 used over 3
                        // units with 2 cancelled gives 4.
                        it.QtyUsedCancel = util.MultiplyRoundTo4Decimal((it.QtyUsed / tempDetailItem!!.Quantity),(tempDetailItem?.QtyCanceled)!!)
                    }
                }
            }
        }
        for (promo in receiptPresenter._listPromo) {
            dicPromo.set(promo.PromoID, promo)
        }

        when (mode){
            (Contants.MODE_PENJUALAN) -> {
                var adadiReceipt = false
                var findSameRon =  false
                for(i in 0..saleData.Details_Item.size-1){
                    val detailReceiptItem = saleData.Details_Item[i]
                    if (saleData.RepeatOrderNumber == detailReceiptItem.RepeatOrderNumber && detailReceiptItem.IsGroupHeader){
                        findSameRon = true
                    }
                    // A row with an empty item name acts as a slot. The new item is inserted
                    // before it and the search stops.
                    if (saleData.Details_Item[i].Item.ItemName == ""){
                        if (cektambahanke){
                            item.RepeatOrderNumber = saleData.RepeatOrderNumber
                            // The group-header flag is set only if no header for this repeat-order
                            // number was seen in the rows scanned so far.
                            if (findSameRon == false)
                                item.IsGroupHeader = true
                        }
                        adapterReceipt.datas?.add(i,item)
                        adadiReceipt = true
                        break
                    }
                    else{
                        // A line merges into an existing row only if item, device, unit price and
                        // repeat-order number all match. Both rows must also have the same sign of
                        // quantity, the existing row must have no modifiers, and its variant must
                        // be unset or equal. Otherwise the item is added as a new row.
                        if (saleData.Details_Item[i].Item.RealItemID == item.ItemID &&
                            saleData.Details_Item[i].Item.DeviceNo == item.ItemDeviceNo &&
                            saleData.Details_Item[i].UnitPrice == item.UnitPrice &&
                            saleData.Details_Item[i].RepeatOrderNumber == saleData.RepeatOrderNumber &&
                            (saleData.Details_Item[i].Quantity > 0.00) == (item.Quantity > 0.00) &&
                            saleData.Details_Item[i].Details_Modifier.size == 0 &&
                            (saleData.Details_Item[i].VarianID == 0 || saleData.Details_Item[i].VarianName == item.VarianName)
                        ){
                            // A row that carries a note is never merged into; the search moves on
                            // to the next candidate.
                            if(saleData.Details_Item[i].Note.isNotEmpty()){
                                continue
                            }

                            val discount = saleData.Details_Item[i]?.Discount?.isEmpty()!! ||
                                    saleData.Details_Item[i]?.Discount == "0" ||
                                    saleData.Details_Item[i].Discount == "0%"
                            val discount1 = item?.Discount?.isEmpty()!! ||
                                    item?.Discount == "0" ||
                                    item.Discount == "0%"

                            // Empty, "0" and "0%" all count as no discount. Two undiscounted lines
                            // merge even when their discount strings differ, for example "" and
                            // "0%".
                            if (discount && discount1 || saleData.Details_Item[i].Discount == item.Discount){
                                saleData.Details_Item[i].Quantity += item.Quantity
                                saleData.Details_Item[i].QtyCanceler += item.QtyCanceler
                                saleData.Details_Item[i].DetailIdCanceled = item.DetailIdCanceled
                                saleData.Details_Item[i].DetailDeviceNoCanceled = item.DetailDeviceNoCanceled
                                saleData.Details_Item[i].SubTotal = util.MultiplyRoundTo4Decimal( saleData.Details_Item[i].Quantity, saleData.Details_Item[i].UnitPrice)

                                // Each ingredient is matched by index, so both lines must list the
                                // same ingredients in the same order. A shorter incoming list
                                // throws IndexOutOfBoundsException.
                                var ingredients = saleData.Details_Item[i].Details_Ingredients //Disinikan proses penjumlahan qty ingredients karena jika kondisi sebelumnya ada item yang di jumlah, qty ingredients pada item di masukkan ke item yang sudah ada di dalam list.
                                ingredients.forEachIndexed { index, ingre ->
                                    ingre.QtyUsed += (item.Details_Ingredients[index].QtyUsed * item.Quantity)
                                    ingre.QtyUsedCancel += (item.Details_Ingredients[index].QtyUsedCancel * item.Quantity)
                                }

                                if (saleData.Details_Item[i].Discount.length > 0){
                                    val discount = saleData.Details_Item[i].Discount
                                    try {
                                        if (discount.contains("%")){
                                            var persen = util.FormattedStringToDoubleUS(
                                                context,
                                                discount.replace("%","")
                                            );

                                            // A percent discount is taken off the subtotal just
                                            // rebuilt from quantity times price. For example, 3 ×
                                            // 10000 with "10%" gives 27000.
                                            saleData.Details_Item[i].SubTotal = (saleData.Details_Item[i].SubTotal)- ((saleData.Details_Item[i].SubTotal*persen)/100)
                                        }
                                        else{
                                            var potongan = util.FormattedStringToDoubleUS(
                                                context,
                                                discount
                                            );
                                            var subtotal = saleData.Details_Item[i].SubTotal
                                            // A flat discount pulls the subtotal toward zero. This
                                            // keeps it symmetric for cancel lines with a negative
                                            // subtotal: -30000 with a discount of 2000 becomes
                                            // -28000.
                                            if (subtotal >= 0.00){
                                                saleData.Details_Item[i].SubTotal = (subtotal)-(potongan)
                                            }
                                            else{
                                                saleData.Details_Item[i].SubTotal = (subtotal)+(potongan)
                                            }
                                        }
                                    }
                                    catch (e : Exception){
                                        e.printStackTrace()
                                    }

                                }
                                adadiReceipt = true
                                break
                            }
                        }
                    }
                }
                if (!adadiReceipt){

                    if (cektambahanke) {
                        item.RepeatOrderNumber = saleData.RepeatOrderNumber

                        if (findSameRon == true)
                            item.IsGroupHeader = true

                        saleData.skipCetakPesanan = false
                    }
                    saleData.Details_Item.add(item)
                }

                // Header flags are rebuilt over the whole list. The first named row of each
                // repeat-order number above zero becomes the header, and every other row is
                // cleared. This overrides the flags set during insertion above.
                var dicGroupHeader = HashMap<Int, SaleItemDetail>()
                for (z in 0..saleData.Details_Item.size-1){
                    val detailxxx = saleData.Details_Item[z]
                    if (detailxxx.ItemName.isNotEmpty() && detailxxx.RepeatOrderNumber > 0){
                        if (!dicGroupHeader.containsKey(detailxxx.RepeatOrderNumber)){
                            detailxxx.IsGroupHeader = true
                            dicGroupHeader.put(detailxxx.RepeatOrderNumber, detailxxx)
                        }
                        else{
                            detailxxx.IsGroupHeader = false
                        }
                    }
                    else{
                        detailxxx.IsGroupHeader = false
                    }
                }

                // Promo refresh and the redraw are skipped when the added item carries exactly a
                // "100%" discount.
                if (!item.Discount.equals("100%")){
                    receiptPresenter.RefreshGetPromo(saleData)
                    adapterReceipt.notifyDataSetChanged()
                }
            }
        }

    }

    fun adapterReceiptNotifyItemChanged(pos: Int) {
        adapterReceipt.notifyItemChanged(pos)
    }

    /**
     * Appends at the adapter's current count, which is the end of its list.
     */
    fun addItem(saleItemDetail: SaleItemDetail) {
        val sterg = adapterReceipt.count
        adapterReceipt.datas?.add(sterg,saleItemDetail)
    }

    fun updateItem(saleItemDetail: SaleItemDetail, position:Int){
        adapterReceipt.datas?.let { it.set(position,saleItemDetail) }
    }

    fun refreshAdapter() {
        adapterReceipt.notifyDataSetChanged()
    }
}
