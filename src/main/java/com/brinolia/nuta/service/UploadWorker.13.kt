package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.GopayTransaction
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItemDetailIngredients
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.download.DownloadJSON

/**
 * Builds upload bodies by hand as flat JSON objects, one convertToJson overload per record type,
 * each tagged with the device's username and, for most types, the varian.
 */
class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), DownloadJSON.OnDownloadInteractionListener {
    val varian : String
    private var username: String? = null

    /**
     * The GoPay body carries the username as OutletID rather than DeviceID, and it has no Varian
     * field.
     */
    private fun convertToJson(gopay: GopayTransaction): String {

        // Every value, numbers and booleans included, is written as a quoted JSON string, so
        // Amount 15000 goes out as "15000".
        var result = " \"OrderID\" : \"" + gopay.OrderID + "\""

        result += ", \"TransactionName\" : \"" + gopay.TransactionName + "\""
        result += ", \"ReferenceID\" : \"" + gopay.ReferenceID + "\""
        result += ", \"ReferenceDeviceNo\" : \"" + gopay.ReferenceDeviceNo + "\""
        result += ", \"TransactionID\" : \"" + gopay.TransactionID + "\""
        result += ", \"TransactionStatus\" : \"" + gopay.TransactionStatus + "\""
        result += ", \"Amount\" : \"" + gopay.Amount + "\""
        result += ", \"RowVersion\" : \"" + gopay.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + gopay.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + gopay.EditedVersionCode + "\""
        result += ", \"OutletID\" : \"" + username + "\""


        // The fields are joined with ", " and only wrapped in braces here, so each later field
        // must start with a comma and the first must not.
        return "{" + result + "}"
    }

    /**
     * The first key takes RealPermissionID, not any other ID, which makes it the record's
     * server-side identity.
     */
    private fun convertToJson(accPermission: AccessPermission): String {
        // No field here passes through a quote replace, so every value must be free of double
        // quotes to keep the JSON well formed.
        var result = " \"PermissionID\" : \"" + accPermission.RealPermissionID + "\""
        result += ", \"DeviceNo\" : \"" + accPermission.DeviceNo + "\""
        result += ", \"PermissionDate\" : \"" + accPermission.PermissionDate + "\""
        result += ", \"PermissionTime\" : \"" + accPermission.PermissionTime + "\""
        result += ", \"AccessCode\" : \"" + accPermission.AccessCode + "\""
        result += ", \"AccessName\" : \"" + accPermission.AccessName + "\""
        result += ", \"ReferenceTable\" : \"" + accPermission.ReferenceTable + "\""
        result += ", \"ReferenceID\" : \"" + accPermission.ReferenceID + "\""
        result += ", \"ReferenceDeviceNo\" : \"" + accPermission.ReferenceDeviceNo + "\""
        result += ", \"RequestFromUsername\" : \"" + accPermission.RequestFromUsername + "\""
        result += ", \"GivenByUsername\" : \"" + accPermission.GivenByUsername + "\""
        result += ", \"Reason\" : \"" + accPermission.Reason + "\""
        result += ", \"CreatedVersionCode\" : \"" + accPermission.CreatedVersionCode + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        return "{" + result + "}"
    }

    /**
     * Free-text fields go through replace so that a quote inside them becomes \" and stays inside
     * its string. Numeric and ID fields are inserted as they are.
     */
    private fun convertToJson(cbOut: CashBankOut): String {
        var result = " \"TransactionID\" : \"" + cbOut.RealTransactionID + "\""
        result += ", \"DeviceNo\" : \"" + cbOut.DeviceNo + "\""
        result += ", \"TransactionNumber\" : \"" + cbOut.TransactionNumber + "\""
        result += ", \"TransactionDate\" : \"" + cbOut.TransactionDate + "\""
        result += ", \"TransactionTime\" : \"" + cbOut.TransactionTime + "\""
        result += ", \"AccountID\" : \"" + cbOut.AccountID + "\""
        result += ", \"ImageURL\" : \"" + cbOut.ImageURL + "\""
        result += ", \"ImageLink\" : \"" + cbOut.ImageLink + "\""
        result += ", \"AccountDeviceNo\" : \"" + cbOut.AccountDeviceNo + "\""
        // Only the double quote is handled. A backslash or newline in PaidTo reaches the output
        // unchanged.
        result += ", \"PaidTo\" : \"" + cbOut.PaidTo.replace("\"","\\\"") + "\""
        result += ", \"Note\" : \"" + cbOut.Note.replace("\"","\\\"") + "\""
        result += ", \"Amount\" : \"" + cbOut.Amount + "\""
        result += ", \"CashBankAccountName\" : \"" + cbOut.CashBankAccountName.replace("\"","\\\"") + "\""
        result += ", \"CreatedBy\" : \"" + cbOut.CreatedBy.replace("\"","\\\"") + "\""
        result += ", \"CreatedDate\" : \"" + cbOut.CreatedDate.replace("\"","\\\"") + "\""
        result += ", \"CreatedTime\" : \"" + cbOut.CreatedTime.replace("\"","\\\"") + "\""
        result += ", \"EditedBy\" : \"" + cbOut.EditedBy.replace("\"","\\\"") + "\""
        result += ", \"EditedDate\" : \"" + cbOut.EditedDate.replace("\"","\\\"") + "\""
        result += ", \"EditedTime\" : \"" + cbOut.EditedTime.replace("\"","\\\"") + "\""
        result += ", \"RowVersion\" : \"" + cbOut.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + cbOut.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + cbOut.EditedVersionCode + "\""
        result += ", \"SpendingType\" : \"" + cbOut.SpendingType + "\""
        result += ", \"OpenID\" : \"" + cbOut.OpenID + "\""
        result += ", \"OpenDeviceNo\" : \"" + cbOut.OpenDeviceNo + "\""
        // Booleans are sent as 1 or 0 inside quotes, so true becomes "1".
        result += ", \"IsAuto\" : \"" + (if (cbOut.IsAuto) 1 else 0) + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        // PerusahaanID uses escapedString instead of the inline quote replace that the other text
        // fields use.
        result += ", \"PerusahaanID\" : \"" + escapedString(cbOut.PerusahaanID) + "\""
        // The lowercase account_id key is sent as well as AccountID, and the two are filled from
        // different properties.
        result += ", \"account_id\" : \"" + cbOut.Account_ID + "\""
        return "{" + result + "}"
    }

    private fun convertToJson(supplier: MasterSupplier): String {
        var result = " \"SupplierID\" : \"" + supplier.RealSupplierID + "\""
        result += ", \"DeviceNo\" : \"" + supplier.DeviceNo + "\""
        result += ", \"SupplierName\" : \"" + supplier.SupplierName.replace("\"","\\\"") + "\""
        result += ", \"SupplierAddress\" : \"" + supplier.SupplierAddress.replace("\"","\\\"") + "\""
        result += ", \"SupplierPhone\" : \"" + supplier.SupplierPhone + "\""
        result += ", \"SupplierEmail\" : \"" + supplier.SupplierEmail + "\""
        result += ", \"Note\" : \"" + supplier.Note.replace("\"","\\\"") + "\""
        result += ", \"RowVersion\" : \"" + supplier.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + supplier.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + supplier.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * HasEDC is written through its own string form, while the Is* flags below are mapped to 1 or
     * 0.
     */
    private fun convertToJson(bank: MasterCashBankAccount): String {
        var result = " \"AccountID\" : \"" + bank.RealAccountID + "\""
        result += ", \"DeviceNo\" : \"" + bank.DeviceNo + "\""
        result += ", \"AccountType\" : \"" + bank.AccountType + "\""
        result += ", \"AccountName\" : \"" + bank.AccountName.replace("\"","\\\"") + "\""
        result += ", \"BankName\" : \"" + bank.BankName.replace("\"","\\\"") + "\""
        result += ", \"AccountNumber\" : \"" + bank.AccountNumber + "\""
        result += ", \"HasEDC\" : \"" + bank.HasEDC + "\""
        // The property EDC_ClearingDay goes out under the key ClearingDayEDC.
        result += ", \"ClearingDayEDC\" : \"" + bank.EDC_ClearingDay + "\""
        result += ", \"RowVersion\" : \"" + bank.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + bank.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + bank.EditedVersionCode + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"GopayMerchantID\" : \"" + bank.GopayMerchantID + "\""
        // The GoPay merchant ID and both keys are placed into the body as they are, without a
        // quote replace.
        result += ", \"GopayServerKey\" : \"" + bank.GopayServerKey + "\""
        result += ", \"GopayClientKey\" : \"" + bank.GopayClientKey + "\""
        result += ", \"IsEDC\" : \"" + (if (bank.IsEDC) 1 else 0) + "\""
        result += ", \"IsTransfer\" : \"" + (if (bank.IsTransfer) 1 else 0) + "\""
        result += ", \"IsQRStatic\" : \"" + (if (bank.IsQRStatic) 1 else 0) + "\""
        result += ", \"IsRounding\" : \"" + (if (bank.IsRounding) 1 else 0) + "\""
        result += ", \"IsDigitalPayment\" : \"" + (if (bank.IsDigitalPayment) 1 else 0) + "\""

        return "{" + result + "}"
    }

    private fun convertToJson(customer: MasterCustomer): String {
        var result = " \"CustomerID\" : \"" + customer.RealCustomerID + "\""
        // A name that ends in "/" or "\" would end the value with a backslash. A backslash just
        // before the closing quote would escape that quote and break the JSON, so a "-" is
        // appended. For example, "Toko\" becomes "Toko\-".
        result += ", \"DeviceNo\" : \"" + customer.DeviceNo + "\""
        // A trailing slash or backslash in the name gets a "-" appended
        result += ", \"CustomerName\" : \"" + (
                if (customer.CustomerName.isNotEmpty() && (customer.CustomerName[customer.CustomerName.length - 1] == '/' || customer.CustomerName[customer.CustomerName.length - 1] == '\\'))
                    customer.CustomerName + "-"
                else
                    customer.CustomerName
                ).replace("\"","\\\"") + "\""
        result += ", \"CustomerAddress\" : \"" + customer.CustomerAddress.replace("\"","\\\"") + "\""
        result += ", \"CustomerPhone\" : \"" + customer.CustomerPhone + "\""
        result += ", \"CustomerEmail\" : \"" + customer.CustomerEmail + "\""
        result += ", \"Note\" : \"" + customer.Note.replace("\"","\\\"") + "\""
        result += ", \"Birthday\" : \"" + customer.Birthday + "\""
        result += ", \"RowVersion\" : \"" + customer.RowVersion + "\""
        // IsMember is written through its own string form, not mapped to 1 or 0 as the cash-bank
        // flags are.
        result += ", \"IsMember\" : \"" + customer.IsMember + "\""
        result += ", \"MemberID\" : \"" + customer.MemberID + "\""
        result += ", \"CreatedVersionCode\" : \"" + customer.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + customer.EditedVersionCode + "\""
        result += ", \"MemberFromDate\" : \"" + customer.MemberFromDate + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * Follows the same layout as the customer body: only name, address and note are quote-escaped.
     */
    private fun convertToJson(waitress: MasterWaitress): String {
        var result = " \"WaitressID\" : \"" + waitress.RealWaitressID + "\""
        result += ", \"DeviceNo\" : \"" + waitress.DeviceNo + "\""
        result += ", \"WaitressName\" : \"" + waitress.WaitressName.replace("\"","\\\"") + "\""
        result += ", \"WaitressAddress\" : \"" + waitress.WaitressAddress.replace("\"","\\\"") + "\""
        result += ", \"WaitressPhone\" : \"" + waitress.WaitressPhone + "\""
        result += ", \"WaitressEmail\" : \"" + waitress.WaitressEmail + "\""
        result += ", \"Note\" : \"" + waitress.Note.replace("\"","\\\"") + "\""
        result += ", \"Birthday\" : \"" + waitress.Birthday + "\""
        result += ", \"RowVersion\" : \"" + waitress.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + waitress.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + waitress.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }

    /**
     * Each ingredient line links an item, a variant and an ingredient, each identified by an ID
     * plus a DeviceNo. Both halves of a pair must be sent together.
     */
    private fun convertToJson(ingredients: MasterItemDetailIngredients): String {
        var result = " \"DetailID\" : \"" + ingredients.RealDetailID + "\""
        result += ", \"DeviceNo\" : \"" + ingredients.DeviceNo + "\""
        result += ", \"ItemID\" : \"" + ingredients.ItemID + "\""
        result += ", \"ItemDeviceNo\" : \"" + ingredients.ItemDeviceNo + "\""
        result += ", \"DetailNumber\" : \"" + ingredients.DetailNumber + "\""
        result += ", \"VariantID\" : \"" + ingredients.VariantID + "\""
        result += ", \"VariantDeviceNo\" : \"" + ingredients.VariantDeviceNo + "\""
        result += ", \"IngredientsID\" : \"" + ingredients.IngredientsID + "\""
        result += ", \"IngredientsDeviceNo\" : \"" + ingredients.IngredientsDeviceNo + "\""
        // QtyNeed is sent as its string form inside quotes, with no formatting or rounding applied
        // here.
        result += ", \"QtyNeed\" : \"" + ingredients.QtyNeed + "\""
        result += ", \"RowVersion\" : \"" + ingredients.RowVersion + "\""
        result += ", \"CreatedVersionCode\" : \"" + ingredients.CreatedVersionCode + "\""
        result += ", \"EditedVersionCode\" : \"" + ingredients.EditedVersionCode + "\""
        result += ", \"DeviceID\" : \"" + username + "\""
        result += ", \"Varian\" : \"" + varian + "\""
        return "{" + result + "}"
    }
}
