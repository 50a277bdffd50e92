package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleDiningTableDetail
import com.brinolia.nuta.dataclass.SaleDiscountDetail
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailIngredients
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.SaleItemDetailTax
import com.brinolia.nuta.download.DownloadJSON

// Turns a sale and its item details into the JSON text used for upload.
class UploadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {

    /**
     * This must be assigned before any convertToJson call. Otherwise reading it throws
     * UninitializedPropertyAccessException. It is copied into both the sale and every item detail.
     */
    internal lateinit var varian: String

    /**
     * Like varian, this must be set before conversion. It is written as DeviceID on the sale and
     * on each item detail.
     */
    private lateinit var username:String

    /**
     * This builds the sale object by hand as one line of JSON text. Every value, numeric or not,
     * is written as a quoted string. The nested detail lists are appended last, in this order:
     * items, dining tables, discounts. The field order is fixed by the append order, so a
     * reordering changes the output text but not the parsed object.
     */
    private fun convertToJson(sale: Sale): String {
        return StringBuilder().apply {
            append("{")
            // The key TransactionID is filled from RealTransactionID, not from a field named
            // TransactionID.
            append(" \"TransactionID\" : \"" + sale.RealTransactionID + "\"")
            append(", \"DeviceNo\" : \"" + sale.DeviceNo + "\"")
            append(", \"SaleNumber\" : \"" + sale.SaleNumber + "\"")
            append(", \"SaleDate\" : \"" + sale.SaleDate + "\"")
            append(", \"SaleTime\" : \"" + sale.SaleTime + "\"")
            append(", \"CustomerID\" : \"" + sale.CustomerID + "\"")
            append(", \"CustomerDeviceNo\" : \"" + sale.CustomerDeviceNo + "\"")

            var custName = sale.CustomerName
            // A trailing backslash would escape the closing quote appended after it, so a name
            // ending in '\' or '/' gets a '-' added before quoting. For example, "Budi\" becomes
            // "Budi\-". Only the last character is checked, and an empty name is left as it is.
            if (custName.length > 0 && (custName.get(custName.length - 1) == '/' || custName.get(
                    custName.length - 1
                ) == '\\')
            ) {
                custName = custName + "-"
            }

            // Double quotes are escaped here so that they do not end the string value early.
            append(", \"CustomerName\" : \"" + custName.replace("\"", "\\\"") + "\"")
            append(", \"WaitressID\" : \"" + sale.WaitressID + "\"")
            append(", \"WaitressDeviceNo\" : \"" + sale.WaitressDeviceNo + "\"")
            append(", \"WaitressName\" : \"" + sale.WaitressName.replace("\"", "\\\"") + "\"")
            append(", \"Total\" : \"" + sale.Total + "\"")
            append(", \"FinalDiscount\" : \"" + sale.FinalDiscount + "\"")
            append(", \"SessionID\" : \"" + sale.SessionID + "\"")
            append(", \"Rounding\" : \"" + sale.Rounding + "\"")
            append(", \"Donation\" : \"" + sale.Donation + "\"")
            append(", \"PaymentMode\" : \"" + sale.PaymentMode + "\"")
            append(", \"CashAccountID\" : \"" + sale.CashAccountID + "\"")
            append(", \"CashAccountDeviceNo\" : \"" + sale.CashAccountDeviceNo + "\"")
            append(", \"BankAccountID\" : \"" + sale.BankAccountID + "\"")
            append(", \"BankAccountDeviceNo\" : \"" + sale.BankAccountDeviceNo + "\"")
            append(", \"CashPaymentAmount\" : \"" + sale.CashPaymentAmount + "\"")
            append(", \"BankPaymentAmount\" : \"" + sale.BankPaymentAmount + "\"")
            append(", \"TotalPayment\" : \"" + sale.TotalPayment + "\"")
            append(", \"Change\" : \"" + sale.Change + "\"")
            append(", \"ClearingDate\" : \"" + sale.ClearingDate + "\"")
            append(", \"CardType\" : \"" + sale.CardType.replace("\"", "\\\"") + "\"")
            append(", \"CardName\" : \"" + sale.CardName.replace("\"", "\\\"") + "\"")
            append(", \"CardNumber\" : \"" + sale.CardNumber + "\"")
            append(", \"AutoClearing\" : \"" + sale.AutoClearing + "\"")
            append(", \"BatchNumberEDC\" : \"" + sale.BatchNumber_EDC + "\"")
            append(", \"Pending\" : \"" + sale.Pending + "\"")
            append(
                ", \"CashBankAccountName\" : \"" + sale.CashBankAccountName.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"SaleOrderNumber\" : \"" + sale.SaleOrderNumber + "\"")
            append(", \"CreatedBy\" : \"" + sale.CreatedBy.replace("\"", "\\\"") + "\"")
            append(", \"CreatedDate\" : \"" + sale.CreatedDate.replace("\"", "\\\"") + "\"")
            append(", \"CreatedTime\" : \"" + sale.CreatedTime.replace("\"", "\\\"") + "\"")
            append(", \"EditedBy\" : \"" + sale.EditedBy.replace("\"", "\\\"") + "\"")
            append(", \"EditedDate\" : \"" + sale.EditedDate.replace("\"", "\\\"") + "\"")
            append(", \"EditedTime\" : \"" + sale.EditedTime.replace("\"", "\\\"") + "\"")
            append(", \"RowVersion\" : \"" + sale.RowVersion + "\"")
            append(", \"CreatedVersionCode\" : \"" + sale.CreatedVersionCode + "\"")
            append(", \"EditedVersionCode\" : \"" + sale.EditedVersionCode + "\"")
            append(", \"OpenID\" : \"" + sale.OpenID + "\"")
            append(", \"OpenDeviceNo\" : \"" + sale.OpenDeviceNo + "\"")
            // Boolean flags go out as the quoted strings "1" or "0", not as JSON true or false.
            // Tax, PriceIncludeTax and isBillPrinted all follow this rule.
            append(", \"Tax\" : \"" + (if (sale.Tax) 1 else 0) + "\"")
            append(
                ", \"PriceIncludeTax\" : \"" + (if (sale.PriceIncludeTax) 1 else 0) + "\""
            )
            append(", \"TaxPercent\" : \"" + sale.TaxPercent + "\"")
            append(", \"TaxValue\" : \"" + sale.TaxValue + "\"")

            append(", \"RepeatOrderNumber\" : \"" + sale.RepeatOrderNumber + "\"")

            append(", \"DiningTable\" : \"" + sale.DiningTable.replace("\"", "\\\"") + "\"")
            append(", \"DineInOrTakeAway\" : \"" + sale.DineInOrTakeAway + "\"")
            append(", \"Pax\" : \"" + sale.Pax + "\"")
            append(
                ", \"isBillPrinted\" : \"" + (if (sale.isBillPrinted) 1 else 0) + "\""
            )
            append(", \"TaxValueInclude\" : \"" + sale.TaxValueInclude + "\"")
            append(", \"TaxValueExclude\" : \"" + sale.TaxValueExclude + "\"")

            // Line breaks in the detail tax text are sent as '#' instead of a JSON "\n" escape,
            // after double quotes are escaped. For example, the two lines `a"1` and `b` become
            // `a\"1#b`. The receiver has to split on '#' to get the lines back.
            var strIncludeTax = sale.DetailIncludeTaxValues
                .replace("\"", "\\\"")
                .replace("\n", "#")

            var strExcludeTax = sale.DetailExcludeTaxValues
                .replace("\"", "\\\"")
                .replace("\n", "#")

            append(", \"DetailIncludeTaxValues\" : \"" + strIncludeTax + "\"")
            append(", \"DetailExcludeTaxValues\" : \"" + strExcludeTax + "\"")
            append(", \"TaxEnableList\" : \"" + sale.TaxEnableList + "\"")
            append(", \"DownPaymentOpenID\" : \"" + sale.DownPaymentOpenID + "\"")
            append(
                ", \"DownPaymentOpenDeviceNo\" : \"" + sale.DownPaymentOpenDeviceNo + "\""
            )
            append(", \"DownPaymentMode\" : \"" + sale.DownPaymentMode + "\"")
            append(
                ", \"CashDownPaymentAccountID\" : \"" + sale.CashDownPaymentAccountID + "\""
            )
            append(
                ", \"CashDownPaymentAccountDeviceNo\" : \"" + sale.CashDownPaymentAccountDeviceNo + "\""
            )
            append(
                ", \"BankDownPaymentAccountID\" : \"" + sale.BankDownPaymentAccountID + "\""
            )
            append(
                ", \"BankDownPaymentAccountDeviceNo\" : \"" + sale.BankDownPaymentAccountDeviceNo + "\""
            )
            append(", \"CashDownPayment\" : \"" + sale.CashDownPayment + "\"")
            append(", \"BankDownPayment\" : \"" + sale.BankDownPayment + "\"")


            append(", \"OpsiMakanID\" : \"" + sale.OpsiMakanID + "\"")
            append(", \"OpsiMakanDeviceNo\" : \"" + sale.OpsiMakanDeviceNo + "\"")
            append(
                ", \"NamaOpsiMakan\" : \"" + sale.NamaOpsiMakan.replace("\"", "\\\"") + "\""
            )
            append(", \"DriverName\" : \"" + sale.DriverName.replace("\"", "\\\"") + "\"")

            append(", \"ShareRevenuePercent\" : \"" + sale.ShareRevenuePercent + "\"")
            append(", \"ShareRevenueValue\" : \"" + sale.ShareRevenueValue + "\"")
            append(", \"ShareTaxPercent\" : \"" + sale.ShareTaxPercent + "\"")
            append(", \"ShareTaxValue\" : \"" + sale.ShareTaxValue + "\"")

            append(", \"DeviceID\" : \"" + username + "\"")

            append(", \"Varian\" : \"" + varian + "\"")
            // Only PerusahaanID goes through escapedString. The other text fields use the plain
            // quote replacement.
            append(", \"PerusahaanID\" : \"" + escapedString(sale.PerusahaanID) + "\"")
            append(", \"SaleNote\" : \"" + sale.SaleNote + "\"")
            append(", \"QRPaymentAmount\" : \"" + sale.QRPaymentAmount + "\"")

            // Each child row is serialised by the convertToJson overload for its type, so nesting
            // follows the data classes.
            append(", \"Details_Item\" : [")
            for ((i, row) in sale.Details_Item.withIndex()) {
                append(convertToJson(row))
                // A comma is added after every element except the last. An empty list yields "[]",
                // and a single element gets no comma.
                if (i + 1 != sale.Details_Item.size) append(",")
            }
            append("]")

            append(", \"Detail_DiningTable\" : [")
            for ((i, row) in sale.Detail_DiningTable.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != sale.Detail_DiningTable.size) append(",")
            }
            append("]")

            append(", \"Detail_Discount\" : [")
            for ((i, row) in sale.Detail_Discount.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != sale.Detail_Discount.size) append(",")
            }
            append("]")

            append("}")
        }.toString()

    }

    /**
     * This builds the JSON for one item detail. It follows the same conventions as the sale: all
     * values are quoted, and quotes in text fields are escaped. It ends with nested arrays for
     * ingredients, modifiers, taxes and products.
     */
    private fun convertToJson(saleItemDetail: SaleItemDetail): String {
        return StringBuilder().apply {
            append("{")
            append(" \"TransactionID\" : \"" + saleItemDetail.TransactionID + "\"")
            append(
                ", \"TransactionDeviceNo\" : \"" + saleItemDetail.TransactionDeviceNo + "\""
            )
            append(", \"DeviceNo\" : \"" + saleItemDetail.DeviceNo + "\"")
            append(", \"DetailNumber\" : \"" + saleItemDetail.DetailNumber + "\"")
            // The DetailID key takes RealDetailID.
            append(", \"DetailID\" : \"" + saleItemDetail.RealDetailID + "\"")
            append(", \"ItemID\" : \"" + saleItemDetail.ItemID + "\"")
            append(", \"ItemDeviceNo\" : \"" + saleItemDetail.ItemDeviceNo + "\"")

            var itemName = saleItemDetail.ItemName
            // This uses the same trailing '/' or '\' guard as the customer name, so that a
            // backslash at the end cannot swallow the closing quote of ItemName. The item name
            // sent to the server can therefore differ from the stored one by a final '-'.
            if (itemName.length > 0 && (itemName.get(itemName.length - 1) == '/' || itemName.get(
                    itemName.length - 1
                ) == '\\')
            ) {
                itemName = itemName + "-"
            }

            append(", \"ItemName\" : \"" + itemName.replace("\"", "\\\"") + "\"")
            append(", \"WaitressID\" : \"" + saleItemDetail.WaitressID + "\"")
            append(
                ", \"WaitressDeviceNo\" : \"" + saleItemDetail.WaitressDeviceNo + "\""
            )
            append(
                ", \"WaitressName\" : \"" + saleItemDetail.WaitressName.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"Quantity\" : \"" + saleItemDetail.Quantity + "\"")
            append(", \"Discount\" : \"" + saleItemDetail.Discount + "\"")
            append(", \"UnitPrice\" : \"" + saleItemDetail.UnitPrice + "\"")
            append(", \"SubTotal\" : \"" + saleItemDetail.SubTotal + "\"")
            append(
                ", \"Note\" : \"" + saleItemDetail.Note.replace(
                    "\"",
                    "\\\""
                ) + "\""
            )
            append(", \"COGS\" : \"" + saleItemDetail.COGS + "\"")
            append(", \"COGSModifier\" : \"" + saleItemDetail.COGSModifier + "\"")

            append(
                ", \"RepeatOrderNumber\" : \"" + saleItemDetail.RepeatOrderNumber + "\""
            )

            append(", \"QtyCanceled\" : \"" + saleItemDetail.QtyCanceled + "\"")
            append(", \"QtyCanceler\" : \"" + saleItemDetail.QtyCanceler + "\"")
            append(
                ", \"DetailIdCanceled\" : \"" + saleItemDetail.DetailIdCanceled + "\""
            )
            append(
                ", \"DetailDeviceNoCanceled\" : \"" + saleItemDetail.DetailDeviceNoCanceled + "\""
            )
            append(
                ", \"SubTotalCanceled\" : \"" + saleItemDetail.SubTotalCanceled + "\""
            )

            append(", \"VarianID\" : \"" + saleItemDetail.VarianID + "\"")
            append(
                ", \"VarianDeviceNo\" : \"" + saleItemDetail.VarianDeviceNo + "\""
            )
            append(
                ", \"VarianName\" : \"" + saleItemDetail.VarianName.replace("\"", "\\\"") + "\""
            )
            append(", \"VarianPrice\" : \"" + saleItemDetail.VarianPrice + "\"")

            append(", \"RowVersion\" : \"" + saleItemDetail.RowVersion + "\"")
            append(
                ", \"CreatedVersionCode\" : \"" + saleItemDetail.CreatedVersionCode + "\""
            )
            append(
                ", \"EditedVersionCode\" : \"" + saleItemDetail.EditedVersionCode + "\""
            )
            append(
                ", \"MarkupPercent\" : \"" + saleItemDetail.MarkupPercent + "\""
            )
            append(
                ", \"MarkupRounding\" : \"" + saleItemDetail.MarkupRounding + "\""
            )
            append(", \"FreePromoID\" : \"" + saleItemDetail.FreePromoID + "\"")
            append(", \"PromoID\" : \"" + saleItemDetail.PromoID + "\"")

            append(", \"MarkupValue\" : \"" + saleItemDetail.MarkupValue + "\"")

            append(
                ", \"ShareRevenuePercent\" : \"" + saleItemDetail.ShareRevenuePercent + "\""
            )
            append(
                ", \"ShareRevenueValue\" : \"" + saleItemDetail.ShareRevenueValue + "\""
            )
            append(
                ", \"ShareTaxPercent\" : \"" + saleItemDetail.ShareTaxPercent + "\""
            )
            append(
                ", \"ShareTaxValue\" : \"" + saleItemDetail.ShareTaxValue + "\""
            )

            // This is the same worker-level varian that goes on the sale, so every detail carries
            // an identical value.
            append(", \"Varian\" : \"" + varian + "\"")

            append(", \"DeviceID\" : \"" + username + "\"")

            /*SaleItemDetailIngredients*/
            append(", \"Details_Ingredients\" : [")
            // Each ingredient row goes to the SaleItemDetailIngredients overload.
            for ((i, row) in saleItemDetail.Details_Ingredients.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Ingredients.size) append(",")
            }
            append("]")

            /*SaleItemDetailModifier*/
            append(", \"Details_Modifier\" : [")
            for ((i, row) in saleItemDetail.Details_Modifier.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Modifier.size) append(",")
            }
            append("]")

            /*SaleItemDetailTax*/
            append(", \"Details_Tax\" : [")
            for ((i, row) in saleItemDetail.Details_Tax.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Tax.size) append(",")
            }
            append("]")


            //Detail_Product
            append(", \"Detail_Product\" : [")
            // The key is written as "Detail_Product" in the singular, although the list property
            // is Details_Product. The receiver expects this key spelling.
            for ((i, row) in saleItemDetail.Details_Product.withIndex()) {
                append(convertToJson(row))
                if (i + 1 != saleItemDetail.Details_Product.size) append(",")
            }
            append("]")

            // This closes the item object. The caller adds any comma between items.
            append("}")

        }.toString()
    }

}
