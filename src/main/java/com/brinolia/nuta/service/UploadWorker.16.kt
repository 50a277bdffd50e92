package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.brinolia.nuta.BuildConfig
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.dataclass.SaleModifierDetailIngredients
import com.brinolia.nuta.download.DownloadJSON

/**
 * Worker that turns each record type into a JSON object string for upload. Every builder appends
 * the same DeviceID and Varian fields at the end, so the receiver can tell which device and build
 * flavor sent each row.
 */
class UploadWorker (
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener  {

    /**
     * Must be assigned before any convertToJson call. Reading it earlier throws
     * UninitializedPropertyAccessException, because every hand-built object writes it as DeviceID.
     */
    private lateinit var username: String
    /**
     * Taken from the build flavor at compile time, so all rows from one build carry the same
     * Varian value.
     */
    val varian = BuildConfig.FLAVOR
    /**
     * Must be assigned before convertToJson(MasterArea) runs, because only that overload reads it.
     */
    private lateinit var gson: Gson

    /**
     * Builds the object by string concatenation instead of a serializer, so the key order is
     * exactly the order of the pieces joined below. The first piece has no leading comma and every
     * later piece starts with one; a field added anywhere but the end must follow that pattern, or
     * the output stops being valid JSON.
     */
    private fun convertToJson(ingredients: SaleModifierDetailIngredients): String {
        // Semua nilai, termasuk angka, dikirim sebagai string berkutip.
        val detailIngredientsID = " \"DetailIngredientsID\" : \"" + ingredients.RealDetailIngredientsID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + ingredients.DeviceNo + "\""
        val saleDetailModifierID = ", \"SaleDetailModifierID\" : \"" + ingredients.SaleDetailModifierID + "\""
        val saleDetailModifierDeviceNo = ", \"SaleDetailModifierDeviceNo\" : \"" + ingredients.SaleDetailModifierDeviceNo + "\""
        val detailID = ", \"DetailID\" : \"" + ingredients.DetailID + "\""
        val detailDeviceNo = ", \"DetailDeviceNo\" : \"" + ingredients.DetailDeviceNo + "\""
        val detailNumber = ", \"DetailNumber\" : \"" + ingredients.DetailNumber + "\""
        val transactionID = ", \"TransactionID\" : \"" + ingredients.TransactionID + "\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \"" + ingredients.TransactionDeviceNo + "\""
        val ingredientsID = ", \"IngredientsID\" : \"" + ingredients.IngredientsID + "\""
        val ingredientsDeviceNo = ", \"IngredientsDeviceNo\" : \"" + ingredients.IngredientsDeviceNo + "\""
        val qtyUsed = ", \"QtyUsed\" : \"" + ingredients.QtyUsed + "\""
        val ingredientsPrice = ", \"IngredientsPrice\" : \"" + ingredients.IngredientsPrice + "\""
        val qtyCancel = ", \"QtyCancel\" : \"" + ingredients.QtyCancel + "\""
        val rowVersion = ", \"RowVersion\" : \"" + ingredients.RowVersion + "\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + ingredients.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + ingredients.EditedVersionCode + "\""
        // DeviceID carries the worker's username, not a field of the record.
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        val varian = ", \"Varian\" : \"" + this.varian + "\""

        // The pieces are joined in declaration order. Reordering them changes key order, but not
        // which values are sent.
        val json = "{" + detailIngredientsID + deviceNo + saleDetailModifierID + saleDetailModifierDeviceNo + detailID + detailDeviceNo + detailNumber + transactionID + transactionDeviceNo + ingredientsID + ingredientsDeviceNo + qtyUsed + ingredientsPrice + qtyCancel + rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Builds the dining table object by hand, in the same pattern as the ingredients builder.
     */
    private fun convertToJson(table: MasterDiningTable): String {
        val tableID = " \"TableID\" : \"" + table.RealTableID + "\""
        val deviceNo = ", \"DeviceNo\" : \"" + table.DeviceNo + "\""
        val numberOrName = table.NumberOrName
        // A double quote inside the name would otherwise end the JSON string early, so each one is
        // prefixed with a backslash. For example, 12"A is written as 12\"A.
        val customerNameWithoutQuotes = numberOrName.replace("\"", "\\\"")
        // The field keeps the NumberOrName key even though the local variables are named after a
        // customer name.
        val customerName = ", \"NumberOrName\" : \"" + customerNameWithoutQuotes + "\""
        val areaID = ", \"AreaID\" : \"" + table.AreaID + "\""
        val areaDeviceNo = ", \"AreaDeviceNo\" : \"" + table.AreaDeviceNo + "\""
        val shape = ", \"Shape\" : \"" + table.Shape + "\""
        val size = ", \"Size\" : \"" + table.Size + "\""
        val rowVersion = ", \"RowVersion\" : \"" + table.RowVersion + "\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + table.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + table.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \"" + username + "\""
        val varian = ", \"Varian\" : \"" + this.varian + "\""

        val json = "{" + tableID + deviceNo + customerName + areaID + areaDeviceNo + shape + size + rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Unlike the other overloads, this output comes entirely from Gson's serialization of
     * MasterArea. Its keys follow that class's fields, and the DeviceID and Varian pieces built
     * elsewhere are not added here.
     */
    private fun convertToJson(area: MasterArea): String {
        val json = (gson.toJson(area))
        return json
    }

    /**
     * Free-text fields are quote-escaped before being wrapped. Booleans are sent as the strings
     * "1" or "0" rather than true or false.
     */
    private fun convertToJson(opsimakan: MasterOpsiMakan): String {
        val opsiMakanID = " \"OpsiMakanID\" : \""+opsimakan.RealOpsiMakanID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+opsimakan.DeviceNo+"\""
        val namaopsimakan = opsimakan.NamaOpsiMakan
        val namaopsiNoQuotes = namaopsimakan.replace("\"", "\\\"")
        val namaopsimakanField = ", \"NamaOpsiMakan\" : \""+namaopsiNoQuotes+"\""
        val tipeOpsiMakan = ", \"TipeOpsiMakan\" : \""+opsimakan.TipeOpsiMakan+"\""
        // The when maps true to 1 and everything else to 0. For example, OjekOnline = false
        // becomes "OjekOnline" : "0".
        val ojekOnline = ", \"OjekOnline\" : \""+ when(opsimakan.OjekOnline){true -> 1 else -> 0}+"\""
        val markupPersen = ", \"MarkupPersen\" : \""+opsimakan.MarkupPersen+"\""
        val markupRounding = ", \"MarkupRounding\" : \""+opsimakan.MarkupRounding+"\""
        val finalChargeName = opsimakan.FinalChargeName
        val finalchargenoquotes = finalChargeName.replace("\"", "\\\"")
        val finalChargeNameField = ", \"FinalChargeName\" : \""+finalchargenoquotes+"\""
        val finalChargeValue = ", \"FinalChargeValue\" : \""+opsimakan.FinalChargeValue+"\""
        val shareRevenue = ", \"ShareRevenue\" : \""+opsimakan.ShareRevenue+"\""
        val shareRevenueRp = ", \"ShareRevenueRp\" : \""+opsimakan.ShareRevenueRp+"\""
        val discount = ", \"Discount\" : \""+opsimakan.Discount+"\""
        val accountID = ", \"AccountID\" : \""+opsimakan.AccountID+"\""
        val accountDeviceNo = ", \"AccountDeviceNo\" : \""+opsimakan.AccountDeviceNo+"\""
        val customMarkup = ", \"CustomMarkup\" : \""+opsimakan.CustomMarkup+"\""
        val customerLabelInReceipt = opsimakan.CustomerLabelInReceipt
        val receiptNoQuotes = customerLabelInReceipt.replace("\"", "\\\"")
        val customerLabelInReceiptField = ", \"CustomerLabelInReceipt\" : \""+receiptNoQuotes+"\""
        val customerLabelInOrder = opsimakan.CustomerLabelInOrder
        val orderNoQuotes = customerLabelInOrder.replace("\"", "\\\"")
        val customerLabelInOrderField = ", \"CustomerLabelInOrder\" : \""+orderNoQuotes+"\""
        val isDetailsSaved = ", \"IsDetailsSaved\" : \""+when(opsimakan.IsDetailsSaved){true -> 1 else -> 0}+"\""
        val isActive = ", \"IsActive\" : \""+when(opsimakan.IsActive){true -> 1 else -> 0}+"\""
        // CreatedBy and EditedBy are free text, so they get the same quote escaping as the names.
        val createdBy = opsimakan.CreatedBy
        val createdByNoQuotes = createdBy.replace("\"", "\\\"")
        val createdByField = ", \"CreatedBy\" : \""+createdByNoQuotes+"\""
        val createdDate = ", \"CreatedDate\" : \""+opsimakan.CreatedDate+"\""
        val createdTime = ", \"CreatedTime\" : \""+opsimakan.CreatedTime+"\""
        val editedBy = opsimakan.EditedBy
        val editedByNoQuotes = editedBy.replace("\"", "\\\"")
        val editedByField = ", \"EditedBy\" : \""+editedByNoQuotes+"\""
        val editedDate = ", \"EditedDate\" : \""+opsimakan.EditedDate+"\""
        val editedTime = ", \"EditedTime\" : \""+opsimakan.EditedTime+"\""
        val rowVersion = ", \"RowVersion\" : \""+opsimakan.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \""+opsimakan.CreatedVersionCode+"\""
        val editedVersionCode = ", \"EditedVersionCode\" : \""+opsimakan.EditedVersionCode+"\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        // The line breaks in this expression are for layout only. The pieces still form one object
        // in the order listed.
        val json = "{" + opsiMakanID + deviceNo + namaopsimakanField + tipeOpsiMakan + ojekOnline + markupPersen + markupRounding +
                finalChargeNameField + finalChargeValue + shareRevenue + shareRevenueRp + discount + accountID + accountDeviceNo +
                customMarkup + customerLabelInReceiptField + customerLabelInOrderField + isDetailsSaved + isActive +
                createdByField + createdDate + createdTime + editedByField + editedDate + editedTime +
                rowVersion + createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * The DetailID key takes RealDetailID, as the other builders do with their Real IDs.
     */
    private fun convertToJson(diningTableDetail: SaleDiningTableDetail): String {
        val detailID = " \"DetailID\" : \""+diningTableDetail.RealDetailID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+diningTableDetail.DeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+diningTableDetail.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+diningTableDetail.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+diningTableDetail.DetailNumber+"\""
        val numberOrName = diningTableDetail.NumberOrName
        // Table names from a sale are escaped the same way as those in MasterDiningTable.
        val numberOrNameNoQuotes = numberOrName.replace("\"", "\\\"")
        val numberOrNameField = ", \"NumberOrName\" : \""+numberOrNameNoQuotes+"\""
        val diningTableID = ", \"DiningTableID\" : \""+diningTableDetail.DiningTableID+"\""
        val diningTableDeviceNo = ", \"DiningTableDeviceNo\" : \""+diningTableDetail.DiningTableDeviceNo+"\""
        val rowVersion = ", \"RowVersion\" : \""+diningTableDetail.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \""+diningTableDetail.CreatedVersionCode+"\""
        val editedVersionCode = ", \"EditedVersionCode\" : \""+diningTableDetail.EditedVersionCode+"\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailID + deviceNo + transactionID + transactionDeviceNo + detailNumber +
                numberOrNameField + diningTableID + diningTableDeviceNo + rowVersion + createdVersionCode +
                editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * PriceIncludeTax and ApplyToAllItems become "1" or "0". ApplyToAllTypes is inserted as its
     * own string form, without that mapping.
     */
    private fun convertToJson(tax: MasterTax): String {
        val taxID = " \"TaxID\" : \""+tax.RealTaxID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+tax.DeviceNo+"\""
        val taxName = tax.TaxName
        val taxNoQuotes = taxName.replace("\"", "\\\"")
        val taxNameField = ", \"TaxName\" : \""+taxNoQuotes+"\""
        val taxPercent = ", \"TaxPercent\" : \""+tax.TaxPercent+"\""
        val priceIncludeTax = ", \"PriceIncludeTax\" : \""+when(tax.PriceIncludeTax){true -> 1 else -> 0} +"\""
        val applyToAllItems = ", \"ApplyToAllItems\" : \""+ when(tax.ApplyToAllItems){true -> 1 else -> 0 }+"\""
        // ApplicableItems, ApplicableCategories and ApplicableTypes are each sent as a single
        // escaped string, not as JSON arrays. Any quotes inside them are backslash-escaped.
        val applicableItems = tax.ApplicableItems
        val applicableItemsNoQuotes = applicableItems.replace("\"", "\\\"")
        val applicableItemsField = ", \"ApplicableItems\" : \""+applicableItemsNoQuotes+"\""
        val applicableCategories = tax.ApplicableCategories
        val applicableCategoriesNoQuotes = applicableCategories.replace("\"", "\\\"")
        val applicableCategoriesField = ", \"ApplicableCategories\" : \""+applicableCategoriesNoQuotes+"\""
        val applyToAllTypes = ", \"ApplyToAllTypes\" : \""+tax.ApplyToAllTypes+"\""
        val applicableTypes = tax.ApplicableTypes
        val applicableTypesNoQuotes = applicableTypes.replace("\"", "\\\"")
        val applicableTypesField = ", \"ApplicableTypes\" : \""+applicableTypesNoQuotes+"\""
        val rowVersion = ", \"RowVersion\" : \""+tax.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + tax.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + tax.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + taxID + deviceNo  + taxNameField + taxPercent + priceIncludeTax +
                    applyToAllItems + applicableItemsField + applicableCategoriesField + applyToAllTypes +
                    applicableTypesField + rowVersion + createdVersionCode + editedVersionCode + deviceID +
                    varian + "}"

        return json
    }

    /**
     * Only DiscountName is escaped. The Discount value is inserted as its string form, inside
     * quotes.
     */
    private fun convertToJson(discount: MasterDiscount): String {
        val discountID = " \"DiscountID\" : \""+discount.RealDiscountID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+discount.DeviceNo+"\""
        val discountName = discount.DiscountName
        val discountNoQuotes = discountName.replace("\"", "\\\"")
        val discountNameField = ", \"DiscountName\" : \""+discountNoQuotes+"\""
        // The local is named discountValue, but it writes the Discount key. It must not be
        // confused with the DiscountValue key used in SaleDiscountDetail.
        val discountValue = ", \"Discount\" : \""+discount.Discount+"\""
        val rowVersion = ", \"RowVersion\" : \""+discount.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + discount.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + discount.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + discountID + deviceNo + discountNameField + discountValue + rowVersion +
                    createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json

    }

    /**
     * TaxName is copied onto the sale line and escaped here as well. Numeric amounts are sent as
     * quoted strings, as the note in the first builder says.
     */
    private fun convertToJson(detailtax: SaleItemDetailTax): String {
        val detailTaxID = " \"DetailTaxID\" : \""+detailtax.RealDetailTaxID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+detailtax.DeviceNo+"\""
        val detailID = ", \"DetailID\" : \""+detailtax.DetailID+"\""
        val detailDeviceNo = ", \"DetailDeviceNo\" : \""+detailtax.DetailDeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+detailtax.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+detailtax.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+detailtax.DetailNumber+"\""
        val taxID = ", \"TaxID\" : \""+detailtax.TaxID+"\""
        val taxDeviceNo = ", \"TaxDeviceNo\" : \""+detailtax.TaxDeviceNo+"\""
        val taxName = detailtax.TaxName
        val nameNoQuotes = taxName.replace("\"", "\\\"")
        val taxNameField = ", \"TaxName\" : \""+nameNoQuotes+"\""
        // This uses the same true-to-1, else-to-0 mapping as the master tax builder.
        val priceIncludeTax = ", \"PriceIncludeTax\" : \""+ when(detailtax.PriceIncludeTax){true -> 1 else -> 0 }+"\""
        val taxPercent = ", \"TaxPercent\" : \""+detailtax.TaxPercent+"\""
        val taxValue = ", \"TaxValue\" : \""+detailtax.TaxValue+"\""
        val subTotalAfterDiscount = ", \"SubTotalAfterDiscount\" : \""+detailtax.SubTotalAfterDiscount+"\""
        val shareTaxPercent = ", \"ShareTaxPercent\" : \""+detailtax.ShareTaxPercent+"\""
        val shareTaxValue = ", \"ShareTaxValue\" : \""+detailtax.ShareTaxValue+"\""
        val rowVersion = ", \"RowVersion\" : \""+detailtax.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + detailtax.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + detailtax.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailTaxID + deviceNo + detailID + detailDeviceNo + transactionID + transactionDeviceNo +
                        detailNumber + taxID + taxDeviceNo + taxNameField + priceIncludeTax + taxPercent + taxValue +
                        subTotalAfterDiscount + shareTaxPercent + shareTaxValue + rowVersion + createdVersionCode +
                        editedVersionCode + deviceID + varian + "}"

        return json
    }

    /**
     * Both Discount and DiscountValue are sent, along with the quantities and the subtotal used.
     * DiscountDeviceNo follows PromoID rather than DiscountID in the key order.
     */
    private fun convertToJson(discountDetail: SaleDiscountDetail): String {
        val detailID = " \"DetailID\" : \""+discountDetail.RealDetailID+"\""
        val deviceNo = ", \"DeviceNo\" : \""+discountDetail.DeviceNo+"\""
        val transactionID = ", \"TransactionID\" : \""+discountDetail.TransactionID+"\""
        val transactionDeviceNo = ", \"TransactionDeviceNo\" : \""+discountDetail.TransactionDeviceNo+"\""
        val detailNumber = ", \"DetailNumber\" : \""+discountDetail.DetailNumber+"\""
        val discountID = ", \"DiscountID\" : \""+discountDetail.DiscountID+"\""
        val qty = ", \"Qty\" : \""+discountDetail.Qty+"\""
        val qtyUsed = ", \"QtyUsed\" : \""+discountDetail.QtyUsed+"\""
        val qtyFree = ", \"QtyFree\" : \""+discountDetail.QtyFree+"\""
        val subTotalUsed = ", \"SubTotalUsed\" : \""+discountDetail.SubTotalUsed+"\""
        val promoID = ", \"PromoID\" : \""+discountDetail.PromoID+"\""
        val discountDeviceNo = ", \"DiscountDeviceNo\" : \""+discountDetail.DiscountDeviceNo+"\""
        val discountName = discountDetail.DiscountName
        // The discount name is copied onto the sale line, so it is escaped independently of
        // MasterDiscount.
        val discNoQuotes = discountName.replace("\"", "\\\"")
        val discountNameField = ", \"DiscountName\" : \""+discNoQuotes+"\""
        val discount = ", \"Discount\" : \""+discountDetail.Discount+"\""
        val discountValueField = ", \"DiscountValue\" : \""+discountDetail.DiscountValue+"\""
        val rowVersion = ", \"RowVersion\" : \""+discountDetail.RowVersion+"\""
        val createdVersionCode = ", \"CreatedVersionCode\" : \"" + discountDetail.CreatedVersionCode + "\""
        val editedVersionCode = ", \"EditedVersionCode\" : \"" + discountDetail.EditedVersionCode + "\""
        val deviceID = ", \"DeviceID\" : \""+username+"\""
        val varian = ", \"Varian\" : \""+this.varian+"\""

        val json = "{" + detailID + deviceNo + transactionID + transactionDeviceNo +
                    detailNumber + discountID + qty + qtyUsed + qtyFree + subTotalUsed + promoID +
                    discountDeviceNo + discountNameField + discount + discountValueField + rowVersion +
                    createdVersionCode + editedVersionCode + deviceID + varian + "}"

        return json

    }

}
