package com.brinolia.nuta.service

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.GopayTransaction
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.download.DownloadJSON

// This file holds part of UploadWorker: the helpers that mark local rows as synced
// or remove them from the database after an upload.
// Members used here but declared elsewhere in the class:
//   fun getSession(): SharedPreferences
class UploadWorker(context: Context, params: WorkerParameters) : Worker(context, params), DownloadJSON.OnDownloadInteractionListener {
    private lateinit var dbAdapter: DBAdapter
    private lateinit var sessionEditor: SharedPreferences.Editor

    /**
     * Any exception is printed and swallowed, so a failure partway leaves earlier statements
     * applied and later ones not; the calls share no transaction.
     */
    internal fun updateSaleSyn(sale: Sale) {
        try {
            // Pending sales and sales whose note photo still has to be uploaded are kept and marked as synced
            if (sale.Pending || (!sale.notePhotoIsSync && sale.notesPhotoPath.isNotEmpty())) {
                // Only the row with the same RowVersion as the uploaded copy is marked; a sale
                // changed locally after it was read keeps its SynMode and is sent again on a later
                // run.
                dbAdapter.writableDatabase.execSQL("UPDATE Sale SET SynMode=0 WHERE TransactionID=" + sale.TransactionID + " AND RowVersion=" + sale.RowVersion)
                // Detail tables are keyed by RealTransactionID plus TransactionDeviceNo, not by
                // the header's TransactionID, and are marked without a RowVersion check.
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailIngredients SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailModifier SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleModifierDetailIngredients SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailTax SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleDiningTableDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleDiscountDetail SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
                dbAdapter.writableDatabase.execSQL("UPDATE SaleItemDetailProduct SET SynMode=0 WHERE TransactionID=" + sale.RealTransactionID + " AND TransactionDeviceNo=" + sale.DeviceNo)
            } else {
                // remove the uploaded sale together with its detail rows
                dbAdapter.writableDatabase.execSQL("DELETE FROM salediningtabledetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN salediningtabledetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM salediscountdetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN salediscountdetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetail WHERE DetailID IN\n" +
                        "(\n" +
                        "    SELECT DetailID FROM sale s INNER JOIN saleitemdetail d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailtax WHERE DetailTaxID IN\n" +
                        "(\n" +
                        "    SELECT DetailTaxID FROM sale s INNER JOIN saleitemdetailtax d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailingredients WHERE DetailIngredientsID IN\n" +
                        "(\n" +
                        "    SELECT DetailIngredientsID FROM sale s INNER JOIN saleitemdetailingredients d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailmodifier WHERE SaleDetailModifierID IN\n" +
                        "(\n" +
                        "    SELECT SaleDetailModifierID FROM sale s INNER JOIN saleitemdetailmodifier d\n" +
                        "    ON s.RealTransactionID=d.TransactionID\n" +
                        "    AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "    WHERE s.RealTransactionID=" + sale.RealTransactionID + "    AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                dbAdapter.writableDatabase.execSQL("DELETE FROM saleitemdetailproduct WHERE DetailProductID IN\n" +
                        "(\n" +
                        "   SELECT DetailProductID FROM sale s INNER JOIN saleitemdetailproduct d\n" +
                        "   ON s.RealTransactionID=d.TransactionID\n" +
                        "   AND s.DeviceNo=d.TransactionDeviceNo\n" +
                        "   WHERE s.RealTransactionID=" + sale.RealTransactionID + "   AND s.DeviceNo=" + sale.DeviceNo + " AND s.RowVersion=" + sale.RowVersion + ")")

                // The Sale header row goes last: every detail DELETE above finds its rows by
                // joining through this Sale row, so deleting it first would leave all detail rows
                // behind.
                dbAdapter.writableDatabase.execSQL("DELETE FROM Sale WHERE TransactionID=" + sale.TransactionID + " AND RowVersion=" + sale.RowVersion)
            }
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    private fun updateItemSyn(masterItem: MasterItem) {
        try {
            // SynMode=0 marks the row as synced; the RowVersion match leaves a row edited since
            // upload pending for the next run.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET SynMode=0 WHERE ItemID=" + masterItem.ItemID + " AND RowVersion=" + masterItem.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterCashBankSyn(account: MasterCashBankAccount) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCashBankAccount SET SynMode=0 WHERE AccountID=" + account.AccountID + " AND RowVersion=" + account.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateAccessPermissionSyn(accessPermission: AccessPermission) {
        try {
            // AccessPermission is matched by PermissionID only, without a RowVersion check.
            dbAdapter.writableDatabase.execSQL("UPDATE AccessPermission SET SynMode=0 WHERE PermissionID=" + accessPermission.PermissionID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateGopayTransactionSyn(gt: GopayTransaction) {
        try {
            // OrderID is passed as a bound argument, so any string value is accepted, while
            // RowVersion is concatenated as a number.
            dbAdapter.writableDatabase.execSQL("UPDATE GopayTransaction SET SynMode=0 WHERE OrderID=? AND RowVersion=" + gt.RowVersion, arrayOf<Any?>(gt.OrderID))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateCashBankInSyn(cashBankIn: CashBankIn) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET SynMode=0 WHERE TransactionID=" + cashBankIn.TransactionID + " AND RowVersion=" + cashBankIn.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateCashBankOutSyn(cashBankOut: CashBankOut) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET SynMode=0 WHERE TransactionID=" + cashBankOut.TransactionID + " AND RowVersion=" + cashBankOut.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateOptionSyn(options: GoposOptions) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET SynMode=0 WHERE OptionID=" + options.OptionID + " AND RowVersion=" + options.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updatePurchaseSyn(purchase: Purchase) {
        try {
            val stateDeletePurchase = getSession().getBoolean("DeletePurchase", false)
            if (stateDeletePurchase) {
                Log.e("delete1", "true")
                // Only the flag is cleared here; Purchase rows are marked below whether or not it
                // was set.
                sessionEditor.putBoolean("DeletePurchase", false)
            }
            // Unlike the other tables, Purchase is marked by TransactionID alone with no
            // RowVersion check, so a local edit made after upload is also marked synced.
            dbAdapter.writableDatabase.execSQL("UPDATE Purchase SET SynMode=0 WHERE TransactionID=" + purchase.TransactionID)
            dbAdapter.writableDatabase.execSQL("UPDATE PurchaseItemDetail SET SynMode=0 WHERE TransactionID=" + purchase.RealTransactionID + " AND TransactionDeviceNo=" + purchase.DeviceNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateStockOpnameSyn(stockopname: StockOpname) {
        try {
            val stateDeleteStockOpname = getSession().getBoolean("DeleteStockOpname", false)
            if (stateDeleteStockOpname){
                // When the DeleteStockOpname flag is set, every StockOpname row already synced is
                // removed before this row is marked, so the row marked below is not removed on
                // this run.
                dbAdapter.writableDatabase.execSQL("DELETE FROM StockOpname WHERE SynMode=0")
                // The flag is only staged on sessionEditor; it stays set in the stored session
                // until the editor is committed or applied.
                sessionEditor.putBoolean("DeleteStockOpname", false)
            }
            dbAdapter.writableDatabase.execSQL("UPDATE StockOpname SET SynMode=0 WHERE TransactionID=" + stockopname.TransactionID + " AND RowVersion=" + stockopname.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateStockOpnameDetailSyn(stockopnamedetail: StockOpnameDetail) {
        try {
            val stateDeleteStockOpnameDetail = getSession().getBoolean("DeleteStockOpnameDetail", false)
            if (stateDeleteStockOpnameDetail){
                // Same flag-driven clearing as for StockOpname, applied to StockOpnameDetail rows
                // already at SynMode 0.
                dbAdapter.writableDatabase.execSQL("DELETE FROM StockOpnameDetail WHERE SynMode=0")
                sessionEditor.putBoolean("DeleteStockOpnameDetail", false)
            }
            dbAdapter.writableDatabase.execSQL("UPDATE StockOpnameDetail SET SynMode=0 WHERE DetailID=" + stockopnamedetail.DetailID + " AND RowVersion=" + stockopnamedetail.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterSupplierSyn(supplier: MasterSupplier) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterSupplier SET SynMode=0 WHERE SupplierID=" + supplier.SupplierID + " AND RowVersion=" + supplier.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterCustomerSyn(customer: MasterCustomer) {
        try {
            // Besides marking the row synced, this writes MemberFromDate and MemberID from the
            // uploaded customer into the local row; MemberFromDate is bound as an argument, the
            // other values are concatenated into the SQL.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCustomer SET SynMode=0 , MemberFromDate= ? , MemberID =" + customer.MemberID + " WHERE CustomerID=" + customer.CustomerID + " AND RowVersion=" + customer.RowVersion, arrayOf<Any?>(customer.MemberFromDate))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateMasterWaitressSyn(waitress: MasterWaitress) {
        try {
            dbAdapter.writableDatabase.execSQL("UPDATE MasterWaitress SET SynMode=0 WHERE WaitressID=" + waitress.WaitressID + " AND RowVersion=" + waitress.RowVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
