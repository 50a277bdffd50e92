package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.download.DownloadJSON
import com.brinolia.nuta.utils.util

/**
 * Worker that turns local records into hand-built JSON text for upload. Every value is written as
 * a JSON string, numbers and flags included, so the receiving side has to parse them back.
 */
class UploadWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters), DownloadJSON.OnDownloadInteractionListener {

    /**
     * Must be assigned before any convertToJson call. Every builder reads it, and reading it unset
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var varian: String
    /**
     * Interpolated directly as DeviceID. While it is still null, the payload carries the
     * four-letter text null in quotes rather than a JSON null.
     */
    private var username: String? = null

    /**
     * Builds one cash/bank-in object. Only the free-text fields get their double quotes
     * backslash-escaped, and ids, dates and amounts are inserted as they are.
     */
    private fun convertToJson(cashBankIn: CashBankIn): String {
        val json = StringBuilder()
        json.append("{")
        // The key is TransactionID, but the value comes from RealTransactionID, not a property of
        // the same name.
        json.append(" \"TransactionID\" : \"${cashBankIn.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${cashBankIn.DeviceNo}\"")
        json.append(", \"TransactionNumber\" : \"${cashBankIn.TransactionNumber}\"")
        json.append(", \"TransactionDate\" : \"${cashBankIn.TransactionDate}\"")
        json.append(", \"TransactionTime\" : \"${cashBankIn.TransactionTime}\"")
        json.append(", \"AccountID\" : \"${cashBankIn.AccountID}\"")
        json.append(", \"AccountDeviceNo\" : \"${cashBankIn.AccountDeviceNo}\"")
        json.append(", \"ImageURL\" : \"${cashBankIn.ImageURL}\"")
        json.append(", \"ImageLink\" : \"${cashBankIn.ImageLink}\"")
        // Only the double quote is escaped here. A quote in the text would otherwise end the JSON
        // string early and break the whole object.
        json.append(", \"ReceivedFrom\" : \"${cashBankIn.ReceivedFrom.replace("\"", "\\\"")}\"")
        json.append(", \"Note\" : \"${cashBankIn.Note.replace("\"", "\\\"")}\"")
        json.append(", \"Amount\" : \"${cashBankIn.Amount}\"")
        json.append(", \"CashBankAccountName\" : \"${cashBankIn.CashBankAccountName.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedBy\" : \"${cashBankIn.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${cashBankIn.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${cashBankIn.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${cashBankIn.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${cashBankIn.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${cashBankIn.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${cashBankIn.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${cashBankIn.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${cashBankIn.EditedVersionCode}\"")
        json.append(", \"IncomeType\" : \"${cashBankIn.IncomeType}\"")
        json.append(", \"OpenID\" : \"${cashBankIn.OpenID}\"")
        json.append(", \"OpenDeviceNo\" : \"${cashBankIn.OpenDeviceNo}\"")
        // The flag is written as "1" or "0" instead of a JSON boolean, matching the BooleanToInt
        // fields in the other builders.
        json.append(", \"IsAuto\" : \"${if (cashBankIn.IsAuto) 1 else 0}\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"CustomerID\" : \"${cashBankIn.CustomerID}\"")
        json.append(", \"CustomerDeviceNo\" : \"${cashBankIn.CustomerDeviceNo}\"")
        json.append(", \"DepositUsed\" : \"${cashBankIn.DepositUsed}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        // PerusahaanID goes through escapedString instead of the inline replace used for the other
        // text fields.
        json.append(", \"PerusahaanID\" : \"${escapedString(cashBankIn.PerusahaanID)}\"")
        json.append(", \"account_id\" : \"${cashBankIn.Account_ID}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one purchase with its item lines nested in Details_Item. The header fields follow the
     * same quoting rules as the cash/bank-in builder.
     */
    private fun convertToJson(purchase: Purchase): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"TransactionID\" : \"${purchase.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${purchase.DeviceNo}\"")
        json.append(", \"PurchaseNumber\" : \"${purchase.PurchaseNumber}\"")
        json.append(", \"PurchaseDate\" : \"${purchase.PurchaseDate}\"")
        json.append(", \"PurchaseTime\" : \"${purchase.PurchaseTime}\"")
        json.append(", \"SupplierName\" : \"${purchase.SupplierName.replace("\"", "\\\"")}\"")
        json.append(", \"Total\" : \"${purchase.Total}\"")
        json.append(", \"FinalDiscount\" : \"${purchase.FinalDiscount}\"")
        json.append(", \"Rounding\" : \"${purchase.Rounding}\"")
        json.append(", \"Donation\" : \"${purchase.Donation}\"")
        json.append(", \"PaymentMode\" : \"${purchase.PaymentMode}\"")
        json.append(", \"CashAccountID\" : \"${purchase.CashAccountID}\"")
        json.append(", \"BankAccountID\" : \"${purchase.BankAccountID}\"")
        json.append(", \"CashAccountDeviceNo\" : \"${purchase.CashAccountDeviceNo}\"")
        json.append(", \"BankAccountDeviceNo\" : \"${purchase.BankAccountDeviceNo}\"")
        json.append(", \"CashPaymentAmount\" : \"${purchase.CashPaymentAmount}\"")
        json.append(", \"BankPaymentAmount\" : \"${purchase.BankPaymentAmount}\"")
        json.append(", \"TotalPayment\" : \"${purchase.TotalPayment}\"")
        json.append(", \"Change\" : \"${purchase.Change}\"")
        json.append(", \"ClearingDate\" : \"${purchase.ClearingDate}\"")
        json.append(", \"CardType\" : \"${purchase.CardType.replace("\"", "\\\"")}\"")
        json.append(", \"CardName\" : \"${purchase.CardName.replace("\"", "\\\"")}\"")
        json.append(", \"CardNumber\" : \"${purchase.CardNumber}\"")
        json.append(", \"BatchNumberEDC\" : \"${purchase.BatchNumber_EDC}\"")
        json.append(", \"Pending\" : \"${util.BooleanToInt(purchase.Pending)}\"")
        json.append(", \"SupplierID\" : \"${purchase.SupplierID}\"")
        json.append(", \"SupplierDeviceNo\" : \"${purchase.SupplierDeviceNo}\"")
        json.append(", \"IsDetailsSaved\" : \"${util.BooleanToInt(purchase.IsDetailsSaved)}\"")
        // Besides escaping quotes, every # in this account name becomes a space. No other field in
        // these builders gets this replacement.
        json.append(", \"CashBankAccountName\" : \"${purchase.CashBankAccountName.replace("\"", "\\\"").replace("#", " ")}\"")
        json.append(", \"CreatedBy\" : \"${purchase.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${purchase.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${purchase.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${purchase.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${purchase.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${purchase.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${purchase.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${purchase.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${purchase.EditedVersionCode}\"")
        json.append(", \"OpenID\" : \"${purchase.OpenID}\"")
        json.append(", \"OpenDeviceNo\" : \"${purchase.OpenDeviceNo}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"PerusahaanID\" : \"${escapedString(purchase.PerusahaanID)}\"")
        // The array is filled by the detail builder, so each line also carries its own DeviceID
        // and Varian.
        json.append(", \"Details_Item\" : [")
        // 1-based counter used only to suppress the comma after the last element. With three
        // lines, commas follow elements 1 and 2 only. An empty list yields [].
        var i = 1
        for (purchaseItemDetail in purchase.Details_Item) {
            json.append(convertToJson(purchaseItemDetail))
            if (i != purchase.Details_Item.size) {
                json.append(",")
            }
            i++
        }
        json.append("]")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one purchase line. It has no PerusahaanID, unlike the purchase header that embeds it.
     */
    private fun convertToJson(purchaseItemDetail: PurchaseItemDetail): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"DetailID\" : \"${purchaseItemDetail.RealDetailID}\"")
        json.append(", \"DeviceNo\" : \"${purchaseItemDetail.DeviceNo}\"")
        json.append(", \"TransactionID\" : \"${purchaseItemDetail.TransactionID}\"")
        json.append(", \"TransactionDeviceNo\" : \"${purchaseItemDetail.TransactionDeviceNo}\"")
        json.append(", \"DetailNumber\" : \"${purchaseItemDetail.DetailNumber}\"")
        json.append(", \"ItemID\" : \"${purchaseItemDetail.ItemID}\"")
        json.append(", \"ItemDeviceNo\" : \"${purchaseItemDetail.ItemDeviceNo}\"")
        json.append(", \"ItemName\" : \"${purchaseItemDetail.ItemName.replace("\"", "\\\"")}\"")
        json.append(", \"Quantity\" : \"${purchaseItemDetail.Quantity}\"")
        json.append(", \"Discount\" : \"${purchaseItemDetail.Discount}\"")
        json.append(", \"UnitPrice\" : \"${purchaseItemDetail.UnitPrice}\"")
        json.append(", \"SubTotal\" : \"${purchaseItemDetail.SubTotal}\"")
        // Note is nullable here, unlike the Note fields in the other builders. The safe call skips
        // the replace when it is null, and the null value then goes through the template.
        json.append(", \"Note\" : \"${purchaseItemDetail.Note?.replace("\"", "\\\"")}\"")
        json.append(", \"IsProduct\" : \"${util.BooleanToInt(purchaseItemDetail.IsProduct)}\"")
        json.append(", \"RowVersion\" : \"${purchaseItemDetail.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${purchaseItemDetail.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${purchaseItemDetail.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds only the stock opname header. There is no details array here, and StockOpnameDetail
     * is serialized by its own overload.
     */
    private fun convertToJson(stockOpname: StockOpname): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"TransactionID\" : \"${stockOpname.RealTransactionID}\"")
        json.append(", \"DeviceNo\" : \"${stockOpname.DeviceNo}\"")
        json.append(", \"StockOpnameNumber\" : \"${stockOpname.StockOpnameNumber}\"")
        json.append(", \"StockOpnameDate\" : \"${stockOpname.StockOpnameDate}\"")
        json.append(", \"StockOpnameTime\" : \"${stockOpname.StockOpnameTime}\"")
        json.append(", \"IsDetailsSaved\" : \"${util.BooleanToInt(stockOpname.IsDetailsSaved)}\"")
        json.append(", \"CreatedBy\" : \"${stockOpname.CreatedBy.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedDate\" : \"${stockOpname.CreatedDate.replace("\"", "\\\"")}\"")
        json.append(", \"CreatedTime\" : \"${stockOpname.CreatedTime.replace("\"", "\\\"")}\"")
        json.append(", \"EditedBy\" : \"${stockOpname.EditedBy.replace("\"", "\\\"")}\"")
        json.append(", \"EditedDate\" : \"${stockOpname.EditedDate.replace("\"", "\\\"")}\"")
        json.append(", \"EditedTime\" : \"${stockOpname.EditedTime.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${stockOpname.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${stockOpname.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${stockOpname.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append(", \"PerusahaanID\" : \"${escapedString(stockOpname.PerusahaanID)}\"")
        json.append("}")
        return json.toString()
    }

    /**
     * Builds one stock opname line. StockByApp and RealStock are sent side by side as strings, and
     * no difference is computed here.
     */
    private fun convertToJson(stockOpnameDetail: StockOpnameDetail): String {
        val json = StringBuilder()
        json.append("{")
        json.append(" \"DetailID\" : \"${stockOpnameDetail.RealDetailID}\"")
        json.append(", \"DeviceNo\" : \"${stockOpnameDetail.DeviceNo}\"")
        json.append(", \"TransactionID\" : \"${stockOpnameDetail.TransactionID}\"")
        json.append(", \"TransactionDeviceNo\" : \"${stockOpnameDetail.TransactionDeviceNo}\"")
        json.append(", \"DetailNumber\" : \"${stockOpnameDetail.DetailNumber}\"")
        json.append(", \"ItemID\" : \"${stockOpnameDetail.ItemID}\"")
        json.append(", \"ItemDeviceNo\" : \"${stockOpnameDetail.ItemDeviceNo}\"")
        json.append(", \"StockByApp\" : \"${stockOpnameDetail.StockByApp}\"")
        json.append(", \"RealStock\" : \"${stockOpnameDetail.RealStock}\"")
        json.append(", \"Note\" : \"${stockOpnameDetail.Note.replace("\"", "\\\"")}\"")
        json.append(", \"RowVersion\" : \"${stockOpnameDetail.RowVersion}\"")
        json.append(", \"CreatedVersionCode\" : \"${stockOpnameDetail.CreatedVersionCode}\"")
        json.append(", \"EditedVersionCode\" : \"${stockOpnameDetail.EditedVersionCode}\"")
        json.append(", \"DeviceID\" : \"$username\"")
        json.append(", \"Varian\" : \"${varian}\"")
        json.append("}")
        return json.toString()
    }
}
