/*
 * Writes the products used by a sale line from synced JSON into SaleItemDetailProduct. A local row
 * is matched on its real detail-product ID and DeviceNo. A matched row is updated in place, and
 * otherwise a row is created; either way it is marked SYN_NONE. Rows are removed one at a time by
 * the same key, or per sale through raw SQL. Failures are sent to Crashlytics and turned into a
 * return of 0.
 */
package com.brinolia.nuta.jsondataimport

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.base.SynModeConstant
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Handle sync data import for Sale Item Detail Product
 */
class ImportSaleItemDetailProduct(db: DBAdapter)
    : JsonDataHandler(db, "SaleItemDetailProduct", "RealDetailProductID", "DetailProductID"){
    /**
     * In CHECK_IS_EXIST mode the row is looked up first. In any other mode a new row is always
     * inserted with DeviceNo and the real ID copied from the JSON.
     */
    override fun singleImport(`object`: JSONObject, mode: Int):Int{
        try{
            val m: SaleItemDetailProduct
            var isExist = false

            val daortSaleItemDetailProduct = mDBAdapter.daortSaleItemDetailProduct

            if (mode == CHECK_IS_EXIST){
                //find back the record
                val rec = daortSaleItemDetailProduct.query(
                        daortSaleItemDetailProduct.queryBuilder().where()
                                .eq(columnRealID,`object`.getInt(columnPK)).and()
                                .eq("DeviceNo",`object`.getInt("DeviceNo"))
                                .prepare())

                // When duplicates exist, only the first matching row is updated.
                if (rec.size>0){
                    isExist = true
                    m = rec[0]
                }else{
                    m = SaleItemDetailProduct()
                    m.DeviceNo = `object`.getInt("DeviceNo")
                    m.RealDetailProductID = `object`.getInt(columnPK)
                }
            }else{
                m = SaleItemDetailProduct()
                m.DeviceNo = `object`.getInt("DeviceNo")
                m.RealDetailProductID = `object`.getInt(columnPK)
            }
            // The foreign keys come as pairs of ID and DeviceNo (transaction, detail, product,
            // variant, category), since an ID alone identifies a record only together with the
            // device that created it. A missing key aborts the import with 0.
            m.TransactionID = `object`.getInt("TransactionID")
            m.TransactionDeviceNo = `object`.getInt("TransactionDeviceNo")
            m.DetailID = `object`.getInt("DetailID")
            m.DetailDeviceNo = `object`.getInt("DetailDeviceNo")
            m.DetailNumber = `object`.getInt("DetailNumber")
            m.ProductID = `object`.getInt("ProductID")
            m.ProductDeviceNo = `object`.getInt("ProductDeviceNo")
            m.VariantID = `object`.getInt("VariantID")
            m.VariantDeviceNo = `object`.getInt("VariantDeviceNo")
            m.ProductName = `object`.getString("ProductName")
            m.VariantName = `object`.getString("VariantName")
            m.QtyUsed = `object`.getDouble("QtyUsed")
            m.ProductPrice = `object`.getDouble("ProductPrice")
            m.RowVersion = `object`.getInt("RowVersion")
            m.CreatedVersionCode = `object`.getInt("CreatedVersionCode")
            m.EditedVersionCode = `object`.getInt("EditedVersionCode")
            m.QtyUsedCancel = `object`.getDouble("QtyUsedCancel")
            m.CategoryID = `object`.getInt("CategoryID")
            m.CategoryDeviceNo = `object`.getInt("CategoryDeviceNo")
            // Imported rows are stored with SYN_NONE, whether they were newly created or updated.
            m.SynMode = SynModeConstant.SYN_NONE

            if (isExist) daortSaleItemDetailProduct.update(m) else daortSaleItemDetailProduct.create(m)
            // Returns DetailID, the parent sale-detail ID from the JSON, not this row's own
            // DetailProductID. For example, a product row under detail 15 returns 15.
            return m.DetailID
        }
        catch (e: JSONException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        catch (e: SQLException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Deletes every row matching realID and deviceNo. Unlike singleImport, it returns the local
     * DetailProductID of the first match, or 0 when none matched.
     */
    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        try{
            val daortSaleItemDetailProduct = mDBAdapter.daortSaleItemDetailProduct

            //find back the record
            val rec = daortSaleItemDetailProduct.query(
                    daortSaleItemDetailProduct.queryBuilder().where()
                            .eq(columnRealID,realID).and()
                            .eq("DeviceNo",deviceNo)
                            .prepare())

            if (rec.size>0){
                val id = rec[0].DetailProductID
                daortSaleItemDetailProduct.delete(rec)
                return id
            }
        }
        catch (e: SQLException){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Removes all detail-product rows of one sale, matched on TransactionID and
     * TransactionDeviceNo. Both values are Ints, so the concatenated SQL holds only numbers, and
     * any Exception is reported and swallowed.
     */
    fun deleteBySale(transactionID: Int, transactionDeviceNo: Int){
        try{
            mDBAdapter.writableDatabase.execSQL("DELETE FROM SaleItemDetailProduct WHERE TransactionID = "+transactionID+" AND TransactionDeviceNo = "+transactionDeviceNo)
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
