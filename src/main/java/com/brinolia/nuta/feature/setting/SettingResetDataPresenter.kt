/*
 * Deletes sale, purchase, stock opname and cash/bank in and out records dated on or before a given
 * day, along with the detail rows of sales, purchases and stock opnames, then reports the cutoff
 * to the view. Sale data goes through raw SQL against the writable database, while the other
 * records are queried and removed one by one through ORMLite DAOs taken from DBAdapter. The steps
 * run between beginTransaction and endTransaction on that database, which is marked successful
 * only after the last step. Any exception is printed and swallowed, leaving the view unnotified.
 */
package com.brinolia.nuta.feature.setting

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.dao.RuntimeExceptionDao
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.BasePresenter
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.injector.Annotation.ActivityContext
import java.sql.SQLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class SettingResetDataPresenter @Inject constructor(
        @ActivityContext
        val context: Context,
        val dbAdapter: DBAdapter
) : BasePresenter<SettingResetDataPresenter.Interface>() {
    /**
     * The cutoff is formatted as zero-padded year-month-day, so the text comparisons below order
     * dates the same way the calendar does; fullFormat gives the day, full month name and year for
     * the user message.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
    val fullFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))
    fun deleteAll(date: Date) {
        // Each comparison uses <=, so rows whose date text equals strDate match too and the chosen
        // day itself is included.
        val strDate = simpleDateFormat.format(date)
        val db: SQLiteDatabase
        dbAdapter.daortSale
        dbAdapter.daortSaleItemDetail
        dbAdapter.daortSaleItemDetailIngredients
        dbAdapter.daortSaleItemDetailModifier
        dbAdapter.daortSaleItemDetailTax
        dbAdapter.daortSaleDiscountDetail
        dbAdapter.daortSaleDiningTableDetail
        val daortPurchase: RuntimeExceptionDao<Purchase, Int> = dbAdapter.daortPurchase
        val daortPurchaseItemdetail = dbAdapter.daortPurchaseItemDetail
        val daortStockopname: RuntimeExceptionDao<StockOpname, Int> = dbAdapter.daortStockOpname
        val daortStockopnamedetail = dbAdapter.daortStockOpnameDetail
        val daortCashbankin: RuntimeExceptionDao<CashBankIn, Int> = dbAdapter.daortCashBankIn
        val daortCashbankout: RuntimeExceptionDao<CashBankOut, Int> = dbAdapter.daortCashBankOut
        try {
            // Opening the database and beginning the transaction sit inside the outer try, so a
            // failure here is also only printed.
            db = dbAdapter.writableDatabase
            db.beginTransaction()
            try {
            // Child tables are cleared first because each one is matched to its sale through
            // EXISTS on RealTransactionID and DeviceNo; deleting from sale earlier would leave
            // these rows with nothing to match, and they would remain.
            db.execSQL("DELETE FROM saleitemdetailingredients\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID=saleitemdetailingredients.TransactionID\n" +
                    "AND s.DeviceNo=saleitemdetailingredients.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            db.execSQL("DELETE FROM SaleItemDetailModifier\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID =SaleItemDetailModifier.TransactionID\n" +
                    "AND s.DeviceNo=SaleItemDetailModifier.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            db.execSQL("DELETE FROM SaleItemDetailTax\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID=SaleItemDetailTax.TransactionID\n" +
                    "AND s.DeviceNo=SaleItemDetailTax.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            db.execSQL("DELETE FROM SaleItemDetail\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID=SaleItemDetail.TransactionID\n" +
                    "AND s.DeviceNo=SaleItemDetail.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            db.execSQL("DELETE FROM SaleDiningTableDetail\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID=SaleDiningTableDetail.TransactionID\n" +
                    "AND s.DeviceNo=SaleDiningTableDetail.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            db.execSQL("DELETE FROM SaleDiscountDetail\n" +
                    "WHERE EXISTS(\n" +
                    "SELECT s.TransactionID FROM\n" +
                    "sale s WHERE s.RealTransactionID=SaleDiscountDetail.TransactionID\n" +
                    "AND s.DeviceNo=SaleDiscountDetail.TransactionDeviceNo\n" +
                    "AND SaleDate<='" + strDate + "'\n" +
                    ")")
            // Sale headers go last, once no child query needs them.
            db.execSQL("DELETE FROM sale\n" +
                    "WHERE SaleDate<='" + strDate + "'")
            // Only the cash/bank headers are removed here, and each one dated on or before the
            // cutoff is deleted individually.
            for (cashbankin in daortCashbankin.query(daortCashbankin.queryBuilder().where().le("TransactionDate", strDate).prepare())) {
                daortCashbankin.delete(cashbankin)
            }
            for (cashbankout in daortCashbankout.query(daortCashbankout.queryBuilder().where().le("TransactionDate", strDate).prepare())) {
                daortCashbankout.delete(cashbankout)
            }
            // For each purchase, its item details are found by matching TransactionID to the
            // purchase's RealTransactionID and TransactionDeviceNo to its DeviceNo, and they are
            // removed before the purchase itself.
            for (purchase in daortPurchase.query(daortPurchase.queryBuilder().where().le("PurchaseDate", strDate).prepare())) {
                val conditionsPurchaseitemdetail = java.util.HashMap<String, Any>()
                conditionsPurchaseitemdetail["TransactionID"] = purchase.RealTransactionID
                conditionsPurchaseitemdetail["TransactionDeviceNo"] = purchase.DeviceNo
                daortPurchaseItemdetail.delete(daortPurchaseItemdetail.queryForFieldValues(conditionsPurchaseitemdetail))
                daortPurchase.delete(purchase)
            }
            // Stock opname follows the same pattern: details keyed by RealTransactionID and
            // DeviceNo are removed first, then the header.
            for (stockopname in daortStockopname.query(daortStockopname.queryBuilder().where().le("StockOpnameDate", strDate).prepare())) {
                val conditionsStockOpnameDetail = java.util.HashMap<String, Any>()
                conditionsStockOpnameDetail["TransactionID"] = stockopname.RealTransactionID
                conditionsStockOpnameDetail["TransactionDeviceNo"] = stockopname.DeviceNo
                daortStockopnamedetail.delete(daortStockopnamedetail.queryForFieldValues(conditionsStockOpnameDetail))
                daortStockopname.delete(stockopname)
            }
            // This is reached only if no step threw; without it, endTransaction below rolls the
            // transaction back.
            db.setTransactionSuccessful()
            } finally {
                // It sits in finally so the transaction is always closed, whether it commits or
                // rolls back.
                db.endTransaction()
            }
            // The success message is built only after the transaction ends without an exception;
            // an exception skips it, and the catch just prints the trace.
            val message = context.getString(R.string.hapus_transaksi_sampai_dengan
            ) + " " + fullFormat.format(date)
            mvpView?.setMessage(message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Marker view type for this presenter: the reset-data fragment implements it and receives
     * setMessage from deleteAll.
     */
    interface Interface : BaseInterface
}
