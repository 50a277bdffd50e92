/*
 * Checks and applies edits to a single sale line item for the edit-transaction dialog, and
 * computes a line subtotal used for discounts. Delete and save both reject items whose canceled
 * quantity blocks the change, using mvpView.setError. Otherwise they pass the result to the
 * dialog's callback and then call onDataChanged on the view. countSubtotalCustomPriceForDiscount
 * rebuilds a unit price from the base price, the markups and the modifier prices, then multiplies
 * it by the quantity.
 */
package com.brinolia.nuta.feature.history

import android.content.Context
import android.widget.AutoCompleteTextView
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.getRoundingValue
import com.brinolia.nuta.injector.Annotation.ActivityContext
import com.brinolia.nuta.utils.util
import javax.inject.Inject

public class EditTransactionPresenter @Inject constructor(@ActivityContext val context: Context) :
    BasePresenter<EditTransactionInterface>() {


    public fun deleteTransactionItem(
        saleItemDetail: SaleItemDetail?,
        editTransactionInterface: EditTransactionDialog.EditTransactionDialogInterface?
    ) {
        // Any positive QtyCanceled blocks the delete; a null item or a null QtyCanceled counts as
        // 0 and is allowed.
        if ((saleItemDetail?.QtyCanceled?:0.0) > 0){
            mvpView?.setError("Item ini sudah dibatalkan pesanannya, tidak bisa dihapus")
            return
        }
        // The dialog removes its data before the view is told to refresh.
        editTransactionInterface?.deleteData()
        mvpView?.onDataChanged()
    }

    public fun saveTransactionItem(
        saleItemDetail: SaleItemDetail,
        editTransactionInterface: EditTransactionDialog.EditTransactionDialogInterface?,
        etQty: AutoCompleteTextView,
        prevQty: Double?,
        etNote: String,
    ) {
        val editedQty = util.FormattedStringToDouble(context, etQty.text.toString())
        // Rejected only if part of the item is canceled and the new quantity drops below that
        // amount. E.g. canceled 2: entering 1 is rejected, while 2 or 3 is accepted.
        if (saleItemDetail.QtyCanceled > 0 && editedQty - saleItemDetail.QtyCanceled < 0){
            // A previous quantity equal to the canceled one means the whole item was canceled.
            // Otherwise the message states the minimum allowed.
            if (prevQty == saleItemDetail.QtyCanceled){
                mvpView?.setError("Item ini sudah dibatalkan pesanannya, tidak bisa dikurangi lagi.")
            }else {
                mvpView?.setError("Item ini sudah dibatalkan sebagian, tidak boleh diubah sampai kurang dari ${
                    util.formatDecimalToPrice(
                        context,
                        saleItemDetail.QtyCanceled
                    )
                }")
            }
            return
        }
        saleItemDetail.Quantity = editedQty
        saleItemDetail?.Note = etNote
        saleItemDetail.ignoreUnitMarkup = saleItemDetail.isUnitPriceEditedToZero()
        // Keeps the DetailItemBeforeEdited snapshot in step with the item. A price change is
        // flagged as a direct edit, and so is the discount if the snapshot already has one.
        if (saleItemDetail.DetailItemBeforeEdited.unitPrice != saleItemDetail.UnitPrice){
            saleItemDetail.DetailItemBeforeEdited.unitPrice = saleItemDetail.UnitPrice
            saleItemDetail.DetailItemBeforeEdited.priceEditedDirectly = true
            if (saleItemDetail.DetailItemBeforeEdited.discount.isNotEmpty()) {
                saleItemDetail.DetailItemBeforeEdited.discountEditedDirectly = true
            }
        }
        // Compared after the price sync, so a changed discount is always flagged too.
        if ( saleItemDetail.DetailItemBeforeEdited.discount != saleItemDetail.Discount){
            saleItemDetail.DetailItemBeforeEdited.discount = saleItemDetail.Discount
            saleItemDetail.DetailItemBeforeEdited.discountEditedDirectly = true
        }
        // A null previous quantity is passed on as 0.0.
        editTransactionInterface?.setData(saleItemDetail, prevQty?: 0.0)
        mvpView?.onDataChanged()
    }

    /**
     * Example: UnitPrice 12000, one modifier with ChoicePrice 2000, QtyChoice 1 and
     * ChoiceMarkupPercent 10, no rounding, Quantity 2. Price becomes 12000−2000=10000, the
     * modifier adds 2000+200=2200 to give 12200, and the result is 24400.
     */
    public fun countSubtotalCustomPriceForDiscount(sd: SaleItemDetail): Double? {
        var price = sd.UnitPrice
        // take the modifier prices out of the unit price
        sd?.Details_Modifier?.forEach { mod ->
            price -= if (mod.QtyChoice == 0.0 || mod.QtyChoice == 1.0) {
                mod.ChoicePrice
            } else {
                mod.QtyChoice * mod.ChoicePrice
            }
        }
        if (sd.UnitPriceMarkupValue != 0.0){
            price += sd.UnitPriceMarkupValue
        }
        sd?.Details_Modifier?.forEach { mod ->
            //cara itung markup persen modifier -> :)
            val itemPrice: Double = mod.ChoicePrice + (if (mod.ChoiceMarkupValue != 0.0){
                mod.ChoiceMarkupValue
            }else{
                mod.ChoicePrice * mod.ChoiceMarkupPercent / 100
            })
            var itemPriceRounded: Double = itemPrice
            // Rounding applies only to percent markups when MarkupRounding is set. Its
            // "#"-separated first part is parsed as a number and its second part as an Int for
            // getRoundingValue.
            if (sd.MarkupRounding.isNotEmpty() && mod.ChoiceMarkupPercent != 0.0){
                val msd = mutableListOf<String>(*sd.MarkupRounding.split("#").toTypedArray())
                itemPriceRounded = itemPrice + getRoundingValue(
                    itemPrice,
                    util.FormattedStringToDouble(context, msd[0]),
                    msd[1].toInt()
                )
            }

            price += (if (mod.QtyChoice == 0.0 || mod.QtyChoice == 1.0) {
                itemPriceRounded
            } else {
                mod.QtyChoice * itemPriceRounded
            })
        }

        // The final price is multiplied by Quantity through util.MultiplyRoundTo4Decimal.
        return util.MultiplyRoundTo4Decimal(sd.Quantity, price)
    }
}
