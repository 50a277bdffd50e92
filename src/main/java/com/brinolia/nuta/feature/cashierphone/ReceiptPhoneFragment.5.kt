package com.brinolia.nuta.feature.cashierphone

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.widget.LinearLayout
import android.widget.TextView
import com.esafirm.imagepicker.features.ImagePicker
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.extension.bundleOnclick
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.feature.cashier.EditTotalDialog
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.util
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class ReceiptPhoneFragment : BaseFragment(),
    ReceiptInterface,
    InterfaceBackHandling {
    var cashierInterface: CashierPhoneInterface? = null
    private var isHistoryFragment = false
    private var printOrderWithClear = false
    private var printOrderWithoutClear = false
    private var saleItemDetail = SaleItemDetail()
    var imageFilePhone: File? = null
    private var editProfilePopup: EditProfilePopup? = null

    private var imageString = ""

    companion object {
        fun newInstance(cashierInterface: CashierPhoneInterface): ReceiptPhoneFragment {
            val fragment = ReceiptPhoneFragment()
            fragment.cashierInterface = cashierInterface
            return fragment
        }


    }

    fun onMinusTransactionDialog(
            s: SaleItemDetail,
            saleItemDetail: SaleItemDetail,
            prevQty: Double
    ) {

        var myItemDetail = s
        val newSaleItemDetail = receiptPresenter.createNewSaleItemDetail(saleItemDetail, prevQty)
        newSaleItemDetail.ignoreUnitMarkup = saleItemDetail.ignoreUnitMarkup
        // The canceler row records the canceled amount with its sign flipped, so totals that add
        // both rows see the cancellation.
        newSaleItemDetail.QtyCanceler = -newSaleItemDetail.Quantity
        newSaleItemDetail.RepeatOrderNumber = cashierInterface?.getSale()?.RepeatOrderNumber ?: 0

        // Quantity is set to prevQty before the cancel totals and per-unit ratios below are
        // computed, so every later division uses prevQty.
        myItemDetail.Quantity = prevQty
        myItemDetail.QtyCanceled += -newSaleItemDetail.Quantity
        //set VI harga total sesudah refund
        myItemDetail.SubTotalCanceled = myItemDetail.SubTotalCanceled
                .plus(
                        util.MultiplyRoundTo4Decimal(
                                myItemDetail.SubTotal / myItemDetail.Quantity,
                                myItemDetail.QtyCanceled
                        ).toDouble()
                )


        //set VI Qty used cancel
        for (x in myItemDetail.Details_Ingredients) {
            //quantity ingredients dibagi quantity details dikalikan dengan qtycanceled. Contoh susu per juss
            x.QtyUsedCancel =
                    util.MultiplyRoundTo4Decimal((x.QtyUsed / myItemDetail.Quantity), myItemDetail.QtyCanceled)
                            .toDouble()
        }

        // Every ingredient of the canceler row counts as canceled, so QtyUsedCancel takes the
        // whole QtyUsed.
        for (x in newSaleItemDetail.Details_Ingredients) {
            x.QtyUsedCancel = x.QtyUsed
        }

        //Set VI Name
        newSaleItemDetail.ItemName = myItemDetail.ItemName
        //Set VI Discount
        newSaleItemDetail.Discount = myItemDetail.Discount
        //Set VI Note
        newSaleItemDetail.Note = myItemDetail.Note
        //Set VI Real Detail ID
        newSaleItemDetail.DetailIdCanceled = myItemDetail.RealDetailID
        //Set VI Detail Device No
        newSaleItemDetail.DetailDeviceNoCanceled = myItemDetail.DeviceNo
        //Set VI Variant
        newSaleItemDetail.Variant = myItemDetail.Variant
        newSaleItemDetail.VarianPrice = myItemDetail.VarianPrice
        newSaleItemDetail.VarianName = myItemDetail.VarianName
        newSaleItemDetail.VarianID = myItemDetail.VarianID
        newSaleItemDetail.VarianDeviceNo = myItemDetail.VarianDeviceNo

        //Cek harga lama dengan baru, klo sama ga akan diubah
        if (myItemDetail.UnitPrice != newSaleItemDetail.UnitPrice) {
            newSaleItemDetail.UnitPrice = myItemDetail.UnitPrice
            // The subtotal is recomputed from quantity and unit price, so the discount below is
            // applied to this value.
            newSaleItemDetail.SubTotal =
                    util.MultiplyRoundTo4Decimal(newSaleItemDetail.Quantity, newSaleItemDetail.UnitPrice)
                            .toDouble()
        }
        //Set VI Discount
        if (newSaleItemDetail.Discount.isNotEmpty()) {


            try {

                // A discount ending in "%" is a rate taken off the subtotal. For example, 10% on
                // 50000 leaves 45000.
                if (newSaleItemDetail.Discount.contains("%")) {
                    val discDouble = util.FormattedStringToDouble(
                            context,
                            newSaleItemDetail.Discount.replace("%", "")
                    )

                    newSaleItemDetail.SubTotal -=
                            (newSaleItemDetail.SubTotal * discDouble / 100)
                } else {
                    val discDouble =
                            util.FormattedStringToDouble(context, newSaleItemDetail.Discount)
                    // A fixed discount moves the subtotal toward zero, so it still reduces the
                    // amount when the subtotal is negative.
                    if (newSaleItemDetail.SubTotal >= 0)
                        newSaleItemDetail.SubTotal -= discDouble
                    else
                        newSaleItemDetail.SubTotal += discDouble
                }
            } catch (e: Exception) {
                // A discount string that fails to parse leaves the subtotal undiscounted instead
                // of aborting the cancel.
                e.printStackTrace()
            }

        }
        //set modifier
        newSaleItemDetail.Details_Modifier = java.util.ArrayList()
        // Modifiers are rebuilt as new objects, so edits to the canceler row do not change the
        // original line's modifiers.
        for (i in 0 until myItemDetail.Details_Modifier.size) {
            val oldDetailsModifier = myItemDetail.Details_Modifier[i]
            var detailsModifier = SaleItemDetailModifier()
            detailsModifier.modifier = oldDetailsModifier.modifier
            detailsModifier.modifierDetail = oldDetailsModifier.modifierDetail
            detailsModifier.ModifierDetailID = oldDetailsModifier.ModifierDetailID
            detailsModifier.ModifierDetailDeviceNo = oldDetailsModifier.ModifierDetailDeviceNo
            detailsModifier.ModifierName = oldDetailsModifier.ModifierName
            detailsModifier.ModifierID = oldDetailsModifier.ModifierID
            detailsModifier.ModifierDeviceNo = oldDetailsModifier.ModifierDeviceNo
            detailsModifier.ChoiceName = oldDetailsModifier.ChoiceName
            detailsModifier.ChoicePrice = oldDetailsModifier.ChoicePrice
            detailsModifier.CreatedVersionCode = oldDetailsModifier.CreatedVersionCode
            detailsModifier.EditedVersionCode = oldDetailsModifier.EditedVersionCode
            detailsModifier.IngredientsID = oldDetailsModifier.IngredientsID
            detailsModifier.IngredientsDeviceNo = oldDetailsModifier.IngredientsDeviceNo
            detailsModifier.IngredientsPrice = oldDetailsModifier.IngredientsPrice
            detailsModifier.QtyChoice = oldDetailsModifier.QtyChoice
            // Guards the average-usage division, since a zero QtyChoice or zero Quantity would
            // give NaN or Infinity. Example: QtyUsed 6, QtyChoice 2 and Quantity 3 give an average
            // of 1 per choice per unit.
            if (oldDetailsModifier.QtyChoice!=0.0&&myItemDetail.Quantity!=0.0) {
                //qty digunakan /qtychoice /qty detailnya
                var averageUsed = (oldDetailsModifier.QtyUsed / oldDetailsModifier.QtyChoice / myItemDetail.Quantity)
                //qty choice dikalikan dengan rata rata pemakaian
                val qtyUsedModifier = (detailsModifier.QtyChoice * averageUsed) * newSaleItemDetail.Quantity
                detailsModifier.QtyUsed = qtyUsedModifier

                //qty choice dikalikan dengan rata rata pemakaian lalu dilihat qty canceler

                oldDetailsModifier.QtyUsedCancel = averageUsed * oldDetailsModifier.QtyChoice *  myItemDetail.Quantity
                // The canceler modifier's QtyUsedCanceler is the negative of its own QtyUsed.
                detailsModifier.QtyUsedCanceler = -detailsModifier.QtyUsed
            }

            detailsModifier.RowVersion = oldDetailsModifier.RowVersion
            newSaleItemDetail.Details_Modifier.add(detailsModifier)
        }
        //set product

        newSaleItemDetail.Details_Product = java.util.ArrayList();

        for (i in 0 until myItemDetail.Details_Product.size) {
            val oldDetailsProduct = myItemDetail.Details_Product[i]
            var detailsProduct = SaleItemDetailProduct()
            detailsProduct.productID = oldDetailsProduct.productID
            detailsProduct.categoryID = oldDetailsProduct.categoryID
            detailsProduct.categoryDeviceNo = oldDetailsProduct.categoryDeviceNo
            detailsProduct.productDeviceNo = oldDetailsProduct.productDeviceNo
            detailsProduct.productName = oldDetailsProduct.productName
            detailsProduct.product = oldDetailsProduct.product
            detailsProduct.variantID = oldDetailsProduct.variantID
            detailsProduct.variantDeviceNo = oldDetailsProduct.variantDeviceNo
            detailsProduct.variantName = oldDetailsProduct.variantName

            // Runs only while some quantity is left uncanceled; when everything is canceled the
            // product quantities are not rescaled, which also avoids dividing by a zero Quantity.
            if (myItemDetail.Quantity - myItemDetail.QtyCanceled > 0) {
                var averageUsed = oldDetailsProduct.qtyUsed / myItemDetail.Quantity
                //untuk saleitemdetail baru
                detailsProduct.qtyUsed =util.MultiplyRoundTo4Decimal(averageUsed,newSaleItemDetail.Quantity).toDouble()

                //untuk old value nya
                oldDetailsProduct.qtyUsed = util.MultiplyRoundTo4Decimal(averageUsed,myItemDetail.Quantity).toDouble()
                // On the original product, usage is split per unit into the remaining quantity and
                // the canceled quantity.
                oldDetailsProduct.qtyUsedCancel =util.MultiplyRoundTo4Decimal(averageUsed,myItemDetail.QtyCanceled).toDouble()

            }
            detailsProduct.productPrice = oldDetailsProduct.productPrice
            detailsProduct.rowVersion = oldDetailsProduct.rowVersion
            detailsProduct.createdVersionCode = oldDetailsProduct.createdVersionCode
            detailsProduct.editedVersionCode = oldDetailsProduct.editedVersionCode


            newSaleItemDetail.Details_Product.add(detailsProduct)
        }

        // The new row is handed to the cashier before the list refreshes, so the receipt shows
        // both rows together.
        cashierInterface?.setNewSaleItemDetail(newSaleItemDetail)
        adapterReceipt.notifyDataSetChanged()
    }

    private fun pushEventSingleClick(clickFrom: String) {
        context?.pushEvent(
            "single_click", bundleOnclick(
                goposOptions.OutletID,
                goposOptions.DeviceNo,
                "$clickFrom-ListItemFragment"
            )
        )
    }


    private fun refreshText() {
        rootView.findViewById<TextView>(R.id.tvCash).text = "0"
        rootView.findViewById<TextView>(R.id.tvBank).text = "0"
        rootView.findViewById<TextView>(R.id.tvCharge).text = "0"


    }

    fun footerClicked() {
        if (cashierInterface == null) return
        // Stops quietly when there is no active sale.
        val sale = cashierInterface!!.getSale() ?: return
        if (isHistoryFragment) {
            // A read-only sale opened from history cannot have its total edited.
            if (sale.IsReadOnly) {
                return
            }
        }
        val dialog = EditTotalDialog.newInstance(sale.TotalBeforeDiscount,
                cashierInterface!!.listDiscount,
                cashierInterface!!.getTaxByType(sale.opsiMakanInKey),
                object :
                        EditTotalDialog.editTotalInterfaceDialog {
                    override fun afterDismiss() {
                        rootView.findViewById<LinearLayout>(R.id.llFooter)
                                .setBackgroundColor(Color.WHITE)
                    }

                    override fun onDiscountCheckedChanged() {
                        cashierInterface?.pleaseCountTotal()
                        cashierInterface?.afterSetTotal()
                    }

                    // With an empty key, the current IsEnabled flags are kept; otherwise each tax
                    // is switched on only if the table for that dine-in option enables it.
                    override fun onTaxCheckedChanged(opsimakanKey: String) {
                        cashierInterface?.let {
                            it.getSale()?.let { sale ->
                                sale.TaxEnableList = ""
                                if (opsimakanKey.isNotEmpty()) {
                                    for (x in it.listTax) {
                                        x.IsEnabled = it.dictTaxByType[opsimakanKey]?.firstOrNull {
                                            x.TaxID == it.TaxID
                                        }?.IsEnabled == true
                                    }
                                }
                                // Builds a list such as ",5.1,7.1" where each entry is
                                // RealTaxID.DeviceNo; the leading comma is removed below.
                                for (x in it.listTax) {
                                    if (x.IsEnabled)
                                        sale.TaxEnableList += "," + x.RealTaxID + "." + x.DeviceNo
                                }
                                if (sale.TaxEnableList.isNotEmpty())
                                    sale.TaxEnableList = sale.TaxEnableList.substring(1)
                                it.pleaseCountTotal()
                                it.afterSetTotal()
                            }

                        }
                    }
                }, sale)
        // This uses !!, so it needs an attached activity and will throw if the fragment is
        // detached.
        dialog.show(activity?.supportFragmentManager!!, "EditTotalDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The profile popup sees every result first; the when block below still handles the same
        // result.
        editProfilePopup?.shouldHandle(requestCode, resultCode, data)
        when {
            // Request code 12 only restores the footer's white background, which undoes the
            // highlight set while the total dialog was open.
            requestCode == 12 -> {
                rootView.findViewById<LinearLayout>(R.id.llFooter).setBackgroundColor(Color.WHITE)

            }
            requestCode == CashierPhoneFragment.requestPrintOrderAfterSave -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (printOrderWithClear) {
                        cashierInterface?.buttonSave()
                    }
                    if (printOrderWithoutClear) {
                        cashierInterface?.printOrder()
                    }
                }
                // Both print flags are reset after any result, including a cancel, so a later
                // result cannot trigger a stale save or print.
                printOrderWithoutClear = false
                printOrderWithClear = false
            }
            ImagePicker.shouldHandle(requestCode, resultCode, data) -> {
                val image = ImagePicker.getFirstImageOrNull(data);
                // Only names ending in jpg, png or jpeg are accepted. For any other file
                // imageString keeps its old value, yet setImage still runs with that value.
                if (image.name.endsWith("jpg")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else if (image.name.endsWith("png")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else if (image.name.endsWith("jpeg")) {
                    imageString = image.path
                    imageFilePhone = File(imageString)
                } else {
                    util.Alert(
                            context,

                            getString(R.string.hanya_boleh_upload_foto_ekstensi_jpg_png_jpeg)
                    )
                }

                if (context!=null)
                    setImage(imageString)

            }
            // Request 303 handles a camera capture. The image at getImageUri is copied into the
            // app's Pictures/nuta folder under a random UUID name.
            requestCode == 303 && resultCode == Activity.RESULT_OK -> {

                context?.let { ctx ->
                    val imageUri = getImageUri()
                    if (imageUri != null) {
                        val inputStream = ctx.getContentResolver().openInputStream(imageUri)
                        // ext is taken from the last "." onward, so it already starts with a dot,
                        // and the name built from it below contains two dots.
                        val ext = imageUri.path?.let { path ->
                            imageUri.path?.substring(
                                    path.lastIndexOf(
                                            "."
                                    )
                            )
                        }

                        imageString =
                                ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/nuta/" + UUID.randomUUID() + "." + ext
                        val myImageFile = File(imageString)
                        // Removes any file already at this path so the copy starts empty.
                        if (myImageFile.exists()) {
                            myImageFile.delete()
                        }
                        val photoFile = FileOutputStream(imageString)

                        // Copies the data in 4096-byte chunks until read returns -1.
                        var b: ByteArray = ByteArray(4096)

                        while (true) {
                            val len = inputStream!!.read(b)

                            if (len != -1) {
                                photoFile.write(b, 0, len)
                            } else {
                                break;
                            }
                        }
                        photoFile.close()
                        inputStream?.close()

                        imageFilePhone = File(imageString)
                        setImage(imageString)

                        // The source entry is deleted once it has been copied, leaving only the
                        // private copy.
                        ctx.getContentResolver().delete(imageUri, null, null)
                    }
                }
            }
        }

    }

}
