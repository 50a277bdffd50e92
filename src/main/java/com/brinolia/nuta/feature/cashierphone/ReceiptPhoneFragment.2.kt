package com.brinolia.nuta.feature.cashierphone

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.feature.cashier.ReceiptPresenter
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface, InterfaceBackHandling {

    var cashierInterface: CashierPhoneInterface? = null//interface ke parent

    var s: SaleItemDetail = SaleItemDetail()
    private var imagePathNotesBeforeEdited: String = ""
    private var imageString: String = ""

    companion object {
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val f = ReceiptPhoneFragment()
            f.cashierInterface = cashierInterface
            return f
        }
    }

    private val editTransactionDIalogCallback: EditTransactionDialog.EditTransactionDialogInterface =
        object : EditTransactionDialog.EditTransactionDialogInterface {
            override fun setData(saleItemDetail: SaleItemDetail, prevQty: Double) {
                // A detail whose RepeatOrderNumber is below the sale's belongs to an earlier order
                // round, so it is not edited in place: a quantity increase adds a new detail line,
                // and a decrease goes to onMinusTransactionDialog. Otherwise the else branch
                // replaces the detail directly.
                if ((cashierInterface?.sale?.RepeatOrderNumber
                        ?: 0) > saleItemDetail.RepeatOrderNumber
                ) {
                    if (saleItemDetail.Quantity == prevQty) {
                        cashierInterface?.setSaleItemDetail(saleItemDetail)

                        adapterReceipt.notifyDataSetChanged()
                        cashierInterface?.pleaseCountTotal()
                    } else if (saleItemDetail.Quantity > prevQty) {
                        // the added quantity of an earlier order goes into a new detail line
                        val newSaleItemDetail =
                            receiptPresenter.createNewSaleItemDetail(saleItemDetail, prevQty)

                        newSaleItemDetail.RepeatOrderNumber =
                            cashierInterface?.sale?.RepeatOrderNumber ?: 0
                        // The selected detail keeps the quantity it had before the edit, because
                        // the new detail line created just above carries the change.
                        this@ReceiptPhoneFragment.s.Quantity = prevQty

                        newSaleItemDetail.Variant = this@ReceiptPhoneFragment.s.Variant
                        newSaleItemDetail.VarianPrice =
                            this@ReceiptPhoneFragment.s.VarianPrice
                        newSaleItemDetail.VarianName = this@ReceiptPhoneFragment.s.VarianName
                        newSaleItemDetail.VarianID = this@ReceiptPhoneFragment.s.VarianID
                        newSaleItemDetail.VarianDeviceNo =
                            this@ReceiptPhoneFragment.s.VarianDeviceNo

                        newSaleItemDetail.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
                        newSaleItemDetail.Note = this@ReceiptPhoneFragment.s.Note
                        // The subtotal is recomputed only when the price of the selected detail
                        // differs from the one the presenter produced. Otherwise the presenter's
                        // subtotal stands.
                        if (this@ReceiptPhoneFragment.s.UnitPrice != newSaleItemDetail.UnitPrice) {
                            newSaleItemDetail.UnitPrice =
                                this@ReceiptPhoneFragment.s.UnitPrice
                            newSaleItemDetail.SubTotal = util.MultiplyRoundTo4Decimal(
                                newSaleItemDetail.Quantity,
                                newSaleItemDetail.UnitPrice
                            ).toDouble()
                        }

                        // hitung discount
                        if (newSaleItemDetail.Discount.isNotEmpty()) {
                            try {
                                if (newSaleItemDetail.Discount.contains("%")) {
                                    val percentageDiscount: Double = util.FormattedStringToDouble(
                                        context,
                                        newSaleItemDetail.Discount.replace(
                                            "%",
                                            ""
                                        )
                                    )
                                    val amountDiscount: Double =
                                        (newSaleItemDetail.SubTotal * percentageDiscount) / 100
                                    newSaleItemDetail.SubTotal -= amountDiscount
                                } else {
                                    val discountAmount: Double = util.FormattedStringToDouble(
                                        context,
                                        newSaleItemDetail.Discount
                                    )
                                    // A fixed discount moves the subtotal toward zero whatever its
                                    // sign: 50000 with 5000 off gives 45000, and -50000 gives
                                    // -45000.
                                    if (newSaleItemDetail.SubTotal >= 0)
                                        newSaleItemDetail.SubTotal -= discountAmount
                                    else
                                        newSaleItemDetail.SubTotal += discountAmount
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        newSaleItemDetail.Details_Modifier = ArrayList()
                        for (modifierDetails in this@ReceiptPhoneFragment.s.Details_Modifier) {
                            val newModifierDetail = SaleItemDetailModifier()
                            newModifierDetail.modifier = modifierDetails.modifier
                            newModifierDetail.modifierDetail = modifierDetails.modifierDetail
                            newModifierDetail.ModifierDetailID = modifierDetails.ModifierDetailID
                            newModifierDetail.ModifierDetailDeviceNo =
                                modifierDetails.ModifierDetailDeviceNo
                            newModifierDetail.ModifierName = modifierDetails.ModifierName
                            newModifierDetail.ModifierID = modifierDetails.ModifierID
                            newModifierDetail.ModifierDeviceNo = modifierDetails.ModifierDeviceNo
                            newModifierDetail.ChoiceName = modifierDetails.ChoiceName
                            newModifierDetail.ChoicePrice = modifierDetails.ChoicePrice
                            newModifierDetail.CreatedVersionCode =
                                modifierDetails.CreatedVersionCode
                            newModifierDetail.EditedVersionCode =
                                modifierDetails.EditedVersionCode
                            newModifierDetail.IngredientsID = modifierDetails.IngredientsID
                            newModifierDetail.IngredientsDeviceNo =
                                modifierDetails.IngredientsDeviceNo
                            newModifierDetail.IngredientsPrice = modifierDetails.IngredientsPrice
                            newModifierDetail.QtyChoice = modifierDetails.QtyChoice
                            // Both divisors are checked so that a zero choice count or zero
                            // quantity skips the scaling instead of dividing by zero. The new
                            // modifier then keeps its default QtyUsed.
                            if (modifierDetails.QtyChoice != 0.0 && this@ReceiptPhoneFragment.s.Quantity != 0.0) {
                                // unitUsed is the usage per choice per item. For example, QtyUsed
                                // 6 with QtyChoice 2 and Quantity 3 gives 1. A new line of
                                // quantity 2 then uses 2 * 1 * 2 = 4.
                                val unitUsed: Double =
                                    (modifierDetails.QtyUsed / modifierDetails.QtyChoice) / this@ReceiptPhoneFragment.s.Quantity
                                newModifierDetail.QtyUsed =
                                    newModifierDetail.QtyChoice * unitUsed * newSaleItemDetail.Quantity
                                modifierDetails.QtyUsedCancel =
                                    (unitUsed * modifierDetails.QtyChoice * this@ReceiptPhoneFragment.s.Quantity)
                                // The canceller is the negative of the usage just computed for the
                                // new line.
                                newModifierDetail.QtyUsedCanceler = -newModifierDetail.QtyUsed
                            }
                            newModifierDetail.RowVersion = modifierDetails.RowVersion
                            newSaleItemDetail.Details_Modifier.add(newModifierDetail)
                        }
                        cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)

                        adapterReceipt.notifyDataSetChanged()
                    } else {
                        onMinusTransactionDialog(
                            this@ReceiptPhoneFragment.s,
                            saleItemDetail,
                            prevQty
                        )
                    }
                    // Assigning sale back to itself runs the property setter again with the
                    // updated sale.
                    cashierInterface?.sale?.let {
                        cashierInterface?.sale = it
                    }
                } else {
                    // the edited detail replaces the selected one at the same position
                    var index: Int? = null
                    cashierInterface?.sale?.Details_Item?.also {
                        index = it.indexOf(this@ReceiptPhoneFragment.s)
                    }
                    cashierInterface?.saleItemChange(saleItemDetail, prevQty)
                    index?.also {
                        cashierInterface?.sale?.Details_Item?.set(it, saleItemDetail)
                    }
                    cashierInterface?.sale?.also {
                        cashierInterface?.sale = it

                        ReceiptPresenter.refreshDiscountAndPriceItemDetail(
                            it,
                            saleItemDetail
                        )
                    }

                    cashierInterface?.pleaseCountTotal()
                    adapterReceipt.notifyDataSetChanged()
                }
            }

            override fun deleteData() {
                if ((cashierInterface?.sale?.RepeatOrderNumber
                        ?: 0) > s.RepeatOrderNumber
                ) {
                    // an item of an earlier order is cancelled by a negative detail line
                    var delQty = s.Quantity
                    s.Quantity = 0.0
                    s.QtyCanceled = delQty

                    // The cancel line copies item, variant, price and discount from s but has a
                    // negative quantity. Its subtotal is therefore negative: quantity 2 at 10000
                    // gives -20000.
                    val newSaleItemDetail = SaleItemDetail(true)
                    newSaleItemDetail.Item = s.Item
                    newSaleItemDetail.Quantity = -delQty
                    newSaleItemDetail.ItemID = s.ItemID
                    newSaleItemDetail.ItemDeviceNo = s.ItemDeviceNo
                    newSaleItemDetail.ItemName = s.ItemName
                    newSaleItemDetail.Note = s.Note
                    newSaleItemDetail.UnitPrice = s.UnitPrice
                    newSaleItemDetail.Discount = s.Discount
                    newSaleItemDetail.RepeatOrderNumber =
                        cashierInterface?.sale?.RepeatOrderNumber ?: 0
                    // This is a plain product, not util.MultiplyRoundTo4Decimal, so the value is
                    // not rounded.
                    newSaleItemDetail.SubTotal =
                        (newSaleItemDetail.Quantity * newSaleItemDetail.UnitPrice)
                    newSaleItemDetail.Variant = s.Variant
                    newSaleItemDetail.VarianID = s.VarianID
                    newSaleItemDetail.VarianDeviceNo = s.VarianDeviceNo
                    newSaleItemDetail.VarianName = s.VarianName
                    newSaleItemDetail.VarianPrice = s.VarianPrice
                    newSaleItemDetail.ignoreUnitMarkup = s.ignoreUnitMarkup
                    if (newSaleItemDetail.Discount.isNotEmpty()) {
                        try {
                            if (newSaleItemDetail.Discount.contains("%")) {
                                val percentageDiscount: Double =
                                    newSaleItemDetail.Discount.replace("%", "").toDouble()
                                val amountDiscount: Double =
                                    (newSaleItemDetail.SubTotal * percentageDiscount) / 100
                                newSaleItemDetail.SubTotal -= amountDiscount
                            } else {
                                val discountAmount: Double = newSaleItemDetail.Discount.toDouble()
                                // With the negative subtotal of a cancel line, the fixed discount
                                // is added back: -20000 with 5000 off gives -15000.
                                if (newSaleItemDetail.SubTotal >= 0)
                                    newSaleItemDetail.SubTotal -= discountAmount
                                else
                                    newSaleItemDetail.SubTotal += discountAmount
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // These fields link the cancel line to the detail it cancels through that
                    // detail's RealDetailID and DeviceNo.
                    newSaleItemDetail.QtyCanceler = delQty
                    newSaleItemDetail.DetailIdCanceled = s.RealDetailID
                    newSaleItemDetail.DetailDeviceNoCanceled = s.DeviceNo

                    // The cancelled subtotal on s is stored positive, as the opposite of the
                    // cancel line's subtotal, for example 15000.
                    s.SubTotalCanceled = -newSaleItemDetail.SubTotal

                    if (s.Quantity != 0.0) {
                        for (ingredient in s.Details_Ingredients) {
                            val unitUsed: Double =
                                (ingredient.QtyUsed / s.Quantity)
                            ingredient.QtyUsedCancel = (unitUsed * s.QtyCanceled)
                        }
                    }
                    newSaleItemDetail.Details_Ingredients = ArrayList()
                    for (ingredients in s.Details_Ingredients) {
                        val newDetailIngredients = SaleItemDetailIngredients()
                        newDetailIngredients.IngredientsID = ingredients.IngredientsID
                        newDetailIngredients.IngredientsDeviceNo = ingredients.IngredientsDeviceNo
                        newDetailIngredients.IngredientsName = ingredients.IngredientsName
                        newDetailIngredients.Ingredients = ingredients.Ingredients

                        // Only the usage not yet cancelled is reversed. For example, QtyUsed 3
                        // with QtyUsedCancel 1 gives -2 on the cancel line.
                        newDetailIngredients.QtyUsed =
                            -(ingredients.QtyUsed - ingredients.QtyUsedCancel)

                        // The original ingredient is then marked as fully cancelled, so a later
                        // cancel reverses nothing further.
                        ingredients.QtyUsedCancel = ingredients.QtyUsed

                        // Each reversed ingredient is sent to Crashlytics as a non-fatal exception
                        // carrying its name, id, device number and reversed quantity.
                        FirebaseCrashlytics.getInstance()
                            .recordException(
                                Exception(
                                    newDetailIngredients.IngredientsName + " " + newDetailIngredients.IngredientsID + "." + newDetailIngredients.IngredientsDeviceNo + ": " + newDetailIngredients.QtyUsed
                                )
                            )

                        newDetailIngredients.IngredientsPrice = ingredients.IngredientsPrice
                        newDetailIngredients.RowVersion = ingredients.RowVersion
                        newDetailIngredients.CreatedVersionCode = ingredients.CreatedVersionCode
                        newDetailIngredients.EditedVersionCode = ingredients.EditedVersionCode

                        // On the cancel line, QtyUsedCancel equals its own negative QtyUsed.
                        newDetailIngredients.QtyUsedCancel = newDetailIngredients.QtyUsed
                        newSaleItemDetail.Details_Ingredients.add(newDetailIngredients)
                    }
                    newSaleItemDetail.Details_Product = ArrayList()
                    for (detailProduct in s.Details_Product) {
                        val newDetailProduct = SaleItemDetailProduct()
                        newDetailProduct.productID = detailProduct.productID
                        newDetailProduct.categoryID = detailProduct.categoryID
                        newDetailProduct.categoryDeviceNo = detailProduct.categoryDeviceNo
                        newDetailProduct.productDeviceNo = detailProduct.productDeviceNo
                        newDetailProduct.productName = detailProduct.productName
                        newDetailProduct.product = detailProduct.product
                        newDetailProduct.variantID = detailProduct.variantID
                        newDetailProduct.variantDeviceNo = detailProduct.variantDeviceNo
                        newDetailProduct.variantName = detailProduct.variantName
                        // As with ingredients, only the product usage not already cancelled is
                        // reversed, and the original is then marked fully cancelled.
                        newDetailProduct.qtyUsed = -(detailProduct.qtyUsed - detailProduct.qtyUsedCancel)

                        detailProduct.qtyUsedCancel = detailProduct.qtyUsed

                        newDetailProduct.productPrice = detailProduct.productPrice
                        newDetailProduct.rowVersion = detailProduct.rowVersion
                        newDetailProduct.createdVersionCode = detailProduct.createdVersionCode
                        newDetailProduct.editedVersionCode = detailProduct.editedVersionCode

                        newDetailProduct.qtyUsedCancel = newDetailProduct.qtyUsed
                        newSaleItemDetail.Details_Product.add(newDetailProduct)
                    }
                    newSaleItemDetail.Details_Modifier = ArrayList()
                    for (modifierDetails in s.Details_Modifier) {
                        val newModifierDetail = SaleItemDetailModifier()
                        newModifierDetail.modifier = modifierDetails.modifier
                        newModifierDetail.modifierDetail = modifierDetails.modifierDetail
                        newModifierDetail.ModifierDetailID = modifierDetails.ModifierDetailID
                        newModifierDetail.ModifierDetailDeviceNo =
                            modifierDetails.ModifierDetailDeviceNo
                        newModifierDetail.ModifierName = modifierDetails.ModifierName
                        newModifierDetail.ModifierID = modifierDetails.ModifierID
                        newModifierDetail.ModifierDeviceNo = modifierDetails.ModifierDeviceNo
                        newModifierDetail.ChoiceName = modifierDetails.ChoiceName
                        newModifierDetail.ChoicePrice = modifierDetails.ChoicePrice
                        newModifierDetail.CreatedVersionCode =
                            modifierDetails.CreatedVersionCode
                        newModifierDetail.EditedVersionCode =
                            modifierDetails.EditedVersionCode
                        newModifierDetail.IngredientsID = modifierDetails.IngredientsID
                        newModifierDetail.IngredientsDeviceNo = modifierDetails.IngredientsDeviceNo
                        newModifierDetail.IngredientsPrice = modifierDetails.IngredientsPrice
                        newModifierDetail.QtyChoice = modifierDetails.QtyChoice
                        // The scaling divides by delQty rather than s.Quantity, because s.Quantity
                        // is zero at this point. Multiplying by the negative quantity of the
                        // cancel line makes the modifier usage negative.
                        if (modifierDetails.QtyChoice != 0.0 && delQty != 0.0) {
                            val unitUsed: Double =
                                (modifierDetails.QtyUsed / modifierDetails.QtyChoice) / delQty
                            newModifierDetail.QtyUsed =
                                newModifierDetail.QtyChoice * unitUsed * newSaleItemDetail.Quantity
                            // The original modifier's QtyUsedCancel is set to its per-unit usage
                            // times the cancelled quantity.
                            modifierDetails.QtyUsedCancel =
                                (unitUsed * modifierDetails.QtyChoice * this@ReceiptPhoneFragment.s.QtyCanceled)
                            newModifierDetail.QtyUsedCanceler = -newModifierDetail.QtyUsed
                        }
                        newModifierDetail.RowVersion = modifierDetails.RowVersion
                        newSaleItemDetail.Details_Modifier.add(newModifierDetail)
                    }
                    // This restores the quantity zeroed above. The cancel line, not the original,
                    // carries the reduction.
                    s.Quantity = delQty

                    cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)
                } else {
                    // A detail of the current order round is removed outright and the totals are
                    // recounted.
                    cashierInterface?.deleteItem(s)
                    cashierInterface?.pleaseCountTotal()
                    cashierInterface?.afterSetTotal()

                    // The quantity is dropped to zero after deletion so that saleItemChange sees
                    // the full change from the previous quantity to none.
                    val prevQuantity = s.Quantity
                    s.Quantity = 0.0
                    cashierInterface?.saleItemChange(s, prevQuantity)
                }
            }
        }
}
