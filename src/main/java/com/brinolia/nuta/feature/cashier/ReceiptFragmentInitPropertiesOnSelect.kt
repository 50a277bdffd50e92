/*
 * Applies the outcome of the transaction-edit dialog to one receipt line in the cashier screen.
 * Both entry points compare the sale's RepeatOrderNumber with the line's own RepeatOrderNumber.
 * When the sale's number is higher, the line was ordered in an earlier round, so it is never
 * rewritten or removed. Instead a new detail row is appended through cashierInterface: either an
 * extra-quantity row or a negative cancelling row linked back by DetailIdCanceled. The original
 * row's cancelled quantities are updated at the same time. Lines from the current round are
 * replaced in place or deleted outright, and the receipt adapter and totals are refreshed
 * afterwards.
 */
package com.brinolia.nuta.feature.cashier

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.utils.util

/**
 * The selected row is the receipt line the dialog was opened for. Both methods mutate it directly
 * (Quantity, QtyCanceled, SubTotalCanceled and the cancel fields of its ingredients, modifiers and
 * products), so the sale held by cashierInterface sees these changes through the same object.
 */
class ReceiptFragmentInitPropertiesOnSelect(private val fragment: ReceiptFragment, private val selected: SaleItemDetail) : EditTransactionDialog.EditTransactionDialogInterface {

    /**
     * Receives the edited copy and the quantity the line had before editing. prevQty alone decides
     * the sub-case for an earlier-round line: equal means only note or discount changed, greater
     * means extra units were added, and smaller means units were cancelled.
     */
    override fun setData(saleItemDetail: SaleItemDetail, prevQty: Double) {
        val tempSale = fragment.cashierInterface?.getSale()
        // A missing sale counts as round 0, so every line then takes the in-place branch below.
        val check = tempSale?.RepeatOrderNumber ?: 0
        if(check > saleItemDetail.RepeatOrderNumber) {
            if(saleItemDetail.Quantity == prevQty) {
                //edit note/discount
                fragment.cashierInterface?.setSaleItemDetail(saleItemDetail)
                fragment.adapterReceipt.notifyDataSetChanged()
                fragment.cashierInterface?.pleaseCountTotal(false)
            } else if(saleItemDetail.Quantity > prevQty){
                // The new row is built by the presenter from the edited item and prevQty, then
                // stamped with the current round so that it belongs to this order round rather
                // than the earlier one.
                val clone: SaleItemDetail = fragment.receiptPresenter
                    .createNewSaleItemDetail(saleItemDetail, prevQty)
                clone.RepeatOrderNumber = fragment.cashierInterface?.getSale()?.RepeatOrderNumber?:0

                // Restores the earlier-round row to its previous quantity, so the added units live
                // only on the clone. The modifier ratios below also divide by this restored value.
                selected.Quantity = prevQty
                clone.Variant = selected.Variant
                clone.VarianPrice = selected.VarianPrice
                clone.VarianName = selected.VarianName
                clone.VarianID = selected.VarianID
                clone.VarianDeviceNo = selected.VarianDeviceNo
                clone.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
                // The clone is priced at the original row's unit price, and its subtotal is
                // recomputed from that price before the discount is taken off.
                if(selected.UnitPrice != clone.UnitPrice) {
                    clone.UnitPrice = selected.UnitPrice
                    clone.SubTotal = util.MultiplyRoundTo4Decimal(clone.Quantity, clone.UnitPrice)
                }

                // A percent discount such as "10%" on a subtotal of 50 removes 5, leaving 45. A
                // flat discount moves the subtotal toward zero: 50 with "5" becomes 45, and -50
                // becomes -45. Any parse exception is swallowed and the undiscounted subtotal is
                // kept.
                if(clone.Discount.isNotEmpty()) {
                    try {
                        val str = clone.Discount
                        if(str.contains("%")) {
                            val disc = util.FormattedStringToDouble(fragment.context, str.replace("%", ""))
                            var handle = clone.SubTotal
                            handle *= disc
                            handle /= 100.0
                            clone.SubTotal -= handle
                        } else {
                            val disc = util.FormattedStringToDouble(fragment.context, str)
                            if(clone.SubTotal >= 0)
                                clone.SubTotal -= disc
                            else
                                clone.SubTotal += disc
                        }
                    } catch (e: Exception) {
                    }
                }

                clone.Details_Modifier = ArrayList()
                // Gives the clone fresh modifier objects instead of sharing the original's list,
                // so cancel fields set on one row do not leak into the other.
                for(m in selected.Details_Modifier) {
                    val modifier = SaleItemDetailModifier()
                    modifier.modifier = m.modifier
                    modifier.modifierDetail = m.modifierDetail
                    modifier.ModifierDetailID = m.ModifierDetailID
                    modifier.ModifierDetailDeviceNo = m.ModifierDetailDeviceNo
                    modifier.ModifierName = m.ModifierName
                    modifier.ModifierID = m.ModifierID
                    modifier.ModifierDeviceNo = m.ModifierDeviceNo
                    modifier.ChoiceName = m.ChoiceName
                    modifier.ChoicePrice = m.ChoicePrice
                    modifier.CreatedVersionCode = m.CreatedVersionCode
                    modifier.EditedVersionCode = m.EditedVersionCode
                    modifier.IngredientsID = m.IngredientsID
                    modifier.IngredientsDeviceNo = m.IngredientsDeviceNo
                    modifier.IngredientsPrice = m.IngredientsPrice
                    modifier.QtyChoice = m.QtyChoice
                    if(m.QtyChoice != 0.0 &&
                        selected.Quantity != 0.0) {
                        // prev is the usage per chosen unit per item. For example, QtyUsed 6,
                        // QtyChoice 2 and Quantity 3 give prev 1, so a clone of quantity 2 uses
                        // 1×2×2 = 4. The guard skips both zero divisors and leaves the usage
                        // fields at their defaults.
                        val prev = m.QtyUsed/m.QtyChoice/selected.Quantity
                        modifier.QtyUsed = modifier.QtyChoice*prev*clone.Quantity
                        // The original modifier's cancelled usage is rebased on the row's current
                        // QtyCanceled, using the same per-unit rate.
                        m.QtyUsedCancel = prev*m.QtyChoice*selected.QtyCanceled
                        // The clone adds to the order and cancels nothing, so its usage counts.
                        modifier.QtyUsedCanceler = 0.0
                    }
                    modifier.RowVersion = m.RowVersion
                    clone.Details_Modifier.add(modifier)
                }
                fragment.cashierInterface?.setNewSaleItemDetail(clone)
                fragment.adapterReceipt.notifyDataSetChanged()

            } else {
                val clone: SaleItemDetail = fragment.receiptPresenter
                    .createNewSaleItemDetail(saleItemDetail, prevQty)
                clone.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
                // When the clone's quantity is negative, for example -2, QtyCanceler becomes 2 and
                // the original row's QtyCanceled grows by 2 on the next lines.
                clone.QtyCanceler = -clone.Quantity
                clone.RepeatOrderNumber = fragment.cashierInterface?.getSale()?.RepeatOrderNumber?:0

                selected.Quantity = prevQty
                selected.QtyCanceled += -clone.Quantity
                // The cancelled subtotal is pro rata to the original's per-unit subtotal. For
                // example, SubTotal 30, Quantity 3 and QtyCanceled 2 give 20.00, rounded to 4
                // decimals.
                selected.SubTotalCanceled = util.MultiplyRoundTo4Decimal((selected.SubTotal/selected.Quantity), selected.QtyCanceled)
                for(ing in selected.Details_Ingredients) {
                    ing.QtyUsedCancel = util.MultiplyRoundTo4Decimal((ing.QtyUsed/selected.Quantity), selected.QtyCanceled)
                }

                // The whole ingredient usage of the cancelling row counts as cancelled.
                for(ing in clone.Details_Ingredients) {
                    ing.QtyUsedCancel = ing.QtyUsed
                }

                clone.Discount = selected.Discount
                clone.Note = selected.Note
                // Links the cancelling row to the row it cancels by that row's real detail ID and
                // device number.
                clone.DetailIdCanceled = selected.RealDetailID
                clone.DetailDeviceNoCanceled = selected.DeviceNo

                clone.Variant = selected.Variant
                clone.VarianPrice = selected.VarianPrice
                clone.VarianName = selected.VarianName
                clone.VarianID = selected.VarianID
                clone.VarianDeviceNo = selected.VarianDeviceNo
                // Unlike the add branch, this uses the original's per-unit subtotal
                // (SubTotal/Quantity), not its UnitPrice, so any per-unit adjustment already baked
                // into the original subtotal carries over to the cancelled units.
                if(selected.UnitPrice != clone.UnitPrice) {
                    clone.UnitPrice = selected.UnitPrice
                    clone.SubTotal = util
                        .MultiplyRoundTo4Decimal(clone.Quantity, (selected.SubTotal/selected.Quantity))
                }

                // The discount arithmetic matches the add branch. With a negative subtotal, a flat
                // discount is added, which moves the value toward zero.
                if(clone.Discount.isNotEmpty()) {
                    try {
                        val str = clone.Discount
                        if(str.contains("%")) {
                            val disc = util.FormattedStringToDouble(fragment.context, str.replace("%", ""))
                            var handle = clone.SubTotal
                            handle *= disc
                            handle /= 100.0
                            clone.SubTotal -= handle
                        } else {
                            val disc = util.FormattedStringToDouble(fragment.context, str)
                            if(clone.SubTotal >= 0)
                                clone.SubTotal -= disc
                            else
                                clone.SubTotal += disc
                        }
                    } catch (e: Exception) {

                    }
                }

                clone.Details_Modifier = ArrayList()
                for(m in selected.Details_Modifier) {
                    val modifier = SaleItemDetailModifier()
                    modifier.modifier = m.modifier
                    modifier.modifierDetail = m.modifierDetail
                    modifier.ModifierDetailID = m.ModifierDetailID
                    modifier.ModifierDetailDeviceNo = m.ModifierDetailDeviceNo
                    modifier.ModifierName = m.ModifierName
                    modifier.ModifierID = m.ModifierID
                    modifier.ModifierDeviceNo = m.ModifierDeviceNo
                    modifier.ChoiceName = m.ChoiceName
                    modifier.ChoicePrice = m.ChoicePrice
                    modifier.CreatedVersionCode = m.CreatedVersionCode
                    modifier.EditedVersionCode = m.EditedVersionCode
                    modifier.IngredientsID = m.IngredientsID
                    modifier.IngredientsDeviceNo = m.IngredientsDeviceNo
                    modifier.IngredientsPrice = m.IngredientsPrice
                    modifier.QtyChoice = m.QtyChoice
                    if(m.QtyChoice != 0.0 &&
                        selected.Quantity != 0.0) {
                        val prev = m.QtyUsed/m.QtyChoice/selected.Quantity
                        modifier.QtyUsed = modifier.QtyChoice*prev*clone.Quantity
                        m.QtyUsedCancel = prev*m.QtyChoice*selected.QtyCanceled
                        // Marks the cancelling modifier's whole usage as cancelling, with the
                        // opposite sign.
                        modifier.QtyUsedCanceler = -modifier.QtyUsed
                    }
                    modifier.RowVersion = m.RowVersion
                    clone.Details_Modifier.add(modifier)
                }

                // Products are rebuilt only in this branch. Their quantities are recomputed only
                // while some units remain uncancelled (Quantity greater than QtyCanceled);
                // otherwise the new product objects keep their constructor defaults.
                clone.Details_Product = ArrayList()
                for(product in selected.Details_Product) {
                    val prodObject = SaleItemDetailProduct()
                    prodObject.productID = product.productID
                    prodObject.categoryID = product.categoryID
                    prodObject.categoryDeviceNo = product.categoryDeviceNo
                    prodObject.productDeviceNo = product.productDeviceNo
                    prodObject.productName = product.productName
                    prodObject.product = product.product
                    prodObject.variantID = product.variantID
                    prodObject.variantDeviceNo = product.variantDeviceNo
                    prodObject.variantName = product.variantName
                    if(selected.Quantity-selected.QtyCanceled > 0.0) {
                        // coef is the product usage per item. For example, qtyUsed 6 on Quantity 3
                        // gives coef 2, so a clone of -1 uses -2 and is fully cancelled. The
                        // original row then gets 2×3 = 6 used and 2×QtyCanceled cancelled.
                        val coef: Double = product.qtyUsed/selected.Quantity
                        prodObject.qtyUsed = util.MultiplyRoundTo4Decimal(coef, clone.Quantity)
                        prodObject.qtyUsedCancel = prodObject.qtyUsed
                        product.qtyUsed = util.MultiplyRoundTo4Decimal(coef, selected.Quantity)
                        product.qtyUsedCancel = util.MultiplyRoundTo4Decimal(coef, selected.QtyCanceled)
                    }
                    prodObject.productPrice = product.productPrice
                    prodObject.rowVersion = product.rowVersion
                    prodObject.createdVersionCode = product.createdVersionCode
                    prodObject.editedVersionCode = product.editedVersionCode
                    clone.Details_Product.add(prodObject)
                }
                fragment.cashierInterface?.setNewSaleItemDetail(clone)
                fragment.adapterReceipt.notifyDataSetChanged()
            }

            // Runs after any of the three earlier-round cases, so the sale's tax is no longer
            // taken from the sale itself. The sale is then written back through setSale.
            val tempSaleSetTax = fragment.cashierInterface?.getSale()
            if (tempSaleSetTax != null) {
                tempSaleSetTax.isSetTaxFromSale = false
                fragment.cashierInterface?.setSale(tempSaleSetTax)
            }
        } else {
            // item not yet ordered in an earlier round: replace it in place
            val index: Int? = fragment.cashierInterface?.getSale()?.Details_Item?.indexOf(selected)
            if(index != null) {
                val temp = fragment.cashierInterface?.getSale()
                if(temp != null) {
                    temp.Details_Item[index] = saleItemDetail
                    // Promotions are re-evaluated only for lines with FreePromoID 0, meaning lines
                    // that are not a free promo item themselves.
                    if(saleItemDetail.FreePromoID == 0) {
                        fragment.receiptPresenter.RefreshGetPromo(temp)
                    }
                }
            }
            val tempSaleRefresh = fragment.cashierInterface?.getSale()
            if (tempSaleRefresh != null) {
                // Discount and price of the replaced line are refreshed before the total is
                // recounted, so the total reflects the new values.
                ReceiptPresenter.refreshDiscountAndPriceItemDetail(tempSaleRefresh, saleItemDetail)
            }
            fragment.cashierInterface?.pleaseCountTotal(false)
            fragment.adapterReceipt.notifyDataSetChanged()
        }
    }

    /**
     * Handles the dialog's delete. An earlier-round line is cancelled by appending a negative row,
     * while a current-round line is removed from the sale.
     */
    override fun deleteData() {
        val tempSale = fragment.cashierInterface?.getSale()
        val check = tempSale?.RepeatOrderNumber ?: 0
        if (check > selected.RepeatOrderNumber) {
            // item already ordered in an earlier round: add a cancelling line
            val qty: Double = selected.Quantity
            // Quantity is zeroed and QtyCanceled set to the full quantity while the cancelling row
            // is built. The quantity is put back at the end of this branch, so the original row
            // ends up fully cancelled.
            selected.Quantity = 0.0
            selected.QtyCanceled = qty

            val clone: SaleItemDetail = selected
            // The cancelling row copies item, price, variant and note from the original but
            // carries the negative quantity and the current round number.
            val saved = SaleItemDetail(true)
            saved.Item = clone.Item
            saved.Quantity = -qty
            saved.ItemID = clone.ItemID
            saved.ItemDeviceNo = clone.ItemDeviceNo
            saved.ItemName = clone.ItemName
            saved.Note = clone.Note
            saved.UnitPrice = clone.UnitPrice
            saved.Discount = clone.Discount
            saved.RepeatOrderNumber = fragment.cashierInterface?.getSale()?.RepeatOrderNumber?:0
            // For example, qty 3 at unit price 10 gives -30. A "10%" discount then makes it -27,
            // and a flat "5" makes it -25, because a flat discount on a negative subtotal is
            // added.
            saved.SubTotal = saved.Quantity*saved.UnitPrice
            saved.Details_Product = clone.Details_Product
            saved.Variant = clone.Variant
            saved.VarianID = clone.VarianID
            saved.VarianDeviceNo = clone.VarianDeviceNo
            saved.VarianName = clone.VarianName
            saved.VarianPrice = clone.VarianPrice
            saved.ignoreUnitMarkup = clone.ignoreUnitMarkup

            if(saved.Discount.isNotEmpty()) {
                try {
                    val str = saved.Discount
                    if(str.contains("%")) {
                        val disc = util.FormattedStringToDouble(fragment.context, str.replace("%", ""))
                        val handle = saved.SubTotal*disc/100.0
                        saved.SubTotal -= handle
                    } else {
                        val disc = util.FormattedStringToDouble(fragment.context, str)
                        if(saved.SubTotal >= 0)
                            saved.SubTotal -= disc
                        else
                            saved.SubTotal += disc
                    }
                } catch (e: Exception) {

                }
            }

            saved.Details_Ingredients = ArrayList()
            for(ingCopy in clone.Details_Ingredients) {
                val ing = SaleItemDetailIngredients()
                ing.IngredientsID = ingCopy.IngredientsID
                ing.IngredientsDeviceNo = ingCopy.IngredientsDeviceNo
                ing.IngredientsName = ingCopy.IngredientsName
                ing.Ingredients = ingCopy.Ingredients

                // diff is the ingredient usage not yet cancelled. The original is then marked
                // fully cancelled, and the new row takes the negative of diff. For example, used 4
                // and cancelled 1 give a cancelling usage of -3.
                val diff: Double = ingCopy.QtyUsed-ingCopy.QtyUsedCancel
                ingCopy.QtyUsedCancel = ingCopy.QtyUsed

                ing.QtyUsed = -diff

                // Sends a non-fatal report to Crashlytics for each cancelled ingredient, carrying
                // its name, ID, device number and negative usage.
                FirebaseCrashlytics.getInstance().recordException(Exception(ing.IngredientsName+" "+ing.IngredientsID+"."+ing.IngredientsDeviceNo+": "+ing.QtyUsed))

                ing.IngredientsPrice = ingCopy.IngredientsPrice
                ing.RowVersion = ingCopy.RowVersion
                ing.CreatedVersionCode = ingCopy.CreatedVersionCode
                ing.EditedVersionCode = ingCopy.EditedVersionCode
                ing.QtyUsedCancel = ing.QtyUsed
                saved.Details_Ingredients.add(ing)
            }
            // QtyCanceler holds the positive cancelled quantity, while Quantity holds its
            // negative.
            saved.QtyCanceler = qty
            saved.DetailIdCanceled = selected.RealDetailID
            saved.DetailDeviceNoCanceled = selected.DeviceNo
            // The original row's cancelled subtotal is the positive value of the cancelling row's
            // discounted subtotal, for example 27 for the row above.
            selected.SubTotalCanceled = -saved.SubTotal
            if(selected.Quantity != 0.0) {
                for(ingCopy in selected.Details_Ingredients) {
                    ingCopy.QtyUsedCancel = (ingCopy.QtyUsed/selected.Quantity)*selected.QtyCanceled
                }
                for(ing in saved.Details_Ingredients) {
                    ing.QtyUsedCancel = ing.QtyUsed
                }
            }

            // Replaces the list assigned from the original row earlier, so the cancelling row gets
            // its own product objects. Each product follows the same not-yet-cancelled-difference
            // rule as the ingredients.
            saved.Details_Product = ArrayList()
            for(product in clone.Details_Product) {
                val prodObject = SaleItemDetailProduct()
                prodObject.productID = product.productID
                prodObject.categoryID = product.categoryID
                prodObject.categoryDeviceNo = product.categoryDeviceNo
                prodObject.productDeviceNo = product.productDeviceNo
                prodObject.productName = product.productName
                prodObject.product = product.product
                prodObject.variantID = product.variantID
                prodObject.variantDeviceNo = product.variantDeviceNo
                prodObject.variantName = product.variantName

                val diff: Double = product.qtyUsed-product.qtyUsedCancel
                product.qtyUsedCancel = product.qtyUsed
                prodObject.qtyUsed = -diff

                prodObject.productPrice = product.productPrice
                prodObject.rowVersion = product.rowVersion
                prodObject.createdVersionCode = product.createdVersionCode
                prodObject.editedVersionCode = product.editedVersionCode
                prodObject.qtyUsedCancel = prodObject.qtyUsed
                saved.Details_Product.add(prodObject)
            }

            saved.Details_Modifier = ArrayList()
            for(m in clone.Details_Modifier) {
                val modifier = SaleItemDetailModifier()
                modifier.modifier = m.modifier
                modifier.modifierDetail = m.modifierDetail
                modifier.ModifierDetailID = m.ModifierDetailID
                modifier.ModifierDetailDeviceNo = m.ModifierDetailDeviceNo
                modifier.ModifierName = m.ModifierName
                modifier.ModifierID = m.ModifierID
                modifier.ModifierDeviceNo = m.ModifierDeviceNo
                modifier.ChoiceName = m.ChoiceName
                modifier.ChoicePrice = m.ChoicePrice
                modifier.CreatedVersionCode = m.CreatedVersionCode
                modifier.EditedVersionCode = m.EditedVersionCode
                modifier.IngredientsID = m.IngredientsID
                modifier.IngredientsDeviceNo = m.IngredientsDeviceNo
                modifier.IngredientsPrice = m.IngredientsPrice
                modifier.QtyChoice = m.QtyChoice
                if(m.QtyChoice != 0.0 &&
                    qty != 0.0) {
                    // Divides by the saved qty because selected.Quantity is 0 at this point. For
                    // example, QtyUsed 6, QtyChoice 2 and qty 3 give prev 1, a cancelling usage of
                    // 2×1×(-3) = -6, and a cancelled usage of 6 on the original.
                    val prev = m.QtyUsed/m.QtyChoice/qty
                    modifier.QtyUsed = modifier.QtyChoice*prev*saved.Quantity
                    m.QtyUsedCancel = prev*m.QtyChoice*selected.QtyCanceled
                    modifier.QtyUsedCanceler = -modifier.QtyUsed
                }
                modifier.RowVersion = m.RowVersion
                saved.Details_Modifier.add(modifier)
            }
            // Restores the original quantity, leaving the row with Quantity equal to QtyCanceled.
            selected.Quantity = qty

            fragment.cashierInterface?.setNewSaleItemDetail(saved)
        } else {
            // Current-round lines are removed outright. The total is then recounted and the
            // cashier's post-total step runs, in that order.
            fragment.cashierInterface?.deleteItem(selected)
            fragment.cashierInterface?.pleaseCountTotal(true)
            fragment.cashierInterface?.afterSetTotal()
        }
    }
}
