package com.brinolia.nuta.service

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseNotDownloaded
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.download.DownloadJSON

/**
 * Worker that picks pending upload and download records from the local database one at a time;
 * each getter returns null both when nothing is pending and when the query fails.
 */
class UploadWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams), DownloadJSON.OnDownloadInteractionListener {

    private lateinit var dbAdapter: DBAdapter

    // Returns the first cash-in record whose image is not downloaded yet; records without an image URL are marked as downloaded.
    private fun getCashBankInNotDownloadImage(goposOptions: GoposOptions): CashBankIn? {
        try{
            // When no row matches, queryForFirst yields null, the property access below throws,
            // and the catch returns null.
            val ci: CashBankIn = dbAdapter.daortCashBankIn.queryForFirst(dbAdapter.daortCashBankIn.queryBuilder().where().eq("IsImageDownloaded", false).and().eq("DeviceNo",goposOptions.DeviceNo).prepare())
            if (ci.ImageURL.isNotEmpty()){
                return ci
            }else{
                // A record with no image URL is flagged as downloaded here, so the next call moves
                // on to the following record; a null return therefore does not mean nothing is
                // left.
                val db= dbAdapter.writableDatabase
                // The row is matched on both RealTransactionID and DeviceNo.
                db.execSQL("UPDATE CashBankIn SET IsImageDownloaded= 1 WHERE RealTransactionID="+ci.RealTransactionID+" AND "+
                        "DeviceNo="+goposOptions.DeviceNo)
                return null}
        }catch (ignored: Exception){}
        return null
    }


    private fun getCashBankInImageNotSync():CashBankIn?{
        try {
            // The same prepared query picks the first record and then counts all pending ones, so
            // the count and the returned record come from the same filter.
            val query= dbAdapter.daortCashBankIn.queryBuilder().where().eq("IsImageSync",false).and().eq("SynMode",0).prepare()
            val cashBankIn= dbAdapter.daortCashBankIn.queryForFirst(query)
            if (cashBankIn== null){
                deleteDataNotSync(TableNameNotSync.ImageCashBankIn)
            }else{
                // Returning here leaves the ImageCashBankIn not-sync counter unchanged.
                if (cashBankIn.ImageLink.isNullOrEmpty()) return  null
                else{
                    val cashBankInImageNotSync= dbAdapter.daortCashBankIn.query(query)
                    if (cashBankInImageNotSync.isNotEmpty()){
                        // The stored count is the total of pending image rows, for example 3 when
                        // three cash-in records still wait for upload.
                        insertDataNotSync(DataNotSync(0,"",cashBankInImageNotSync.size,TypeNotSync.Gambar.name),TableNameNotSync.ImageCashBankIn)
                    }else{
                        deleteDataNotSync(TableNameNotSync.ImageCashBankIn)
                    }
                }
            }
            return cashBankIn
        }catch (e:Exception){}
        return null
    }

    private fun getCashBankOutImageNotSync():CashBankOut?{
        try {
            val query= dbAdapter.daortCashBankOut.queryBuilder().where().eq("IsImageSync",false).and().eq("SynMode",0).prepare()
            val cashBankOut= dbAdapter.daortCashBankOut.queryForFirst(query)
            if (cashBankOut== null){
                deleteDataNotSync(TableNameNotSync.ImageCashBankOut)
            }else{
                // Returning here leaves the ImageCashBankOut not-sync counter unchanged.
                if (cashBankOut.ImageLink.isNullOrEmpty()) return null
                else{
                    val cashBankOutImageNotSync= dbAdapter.daortCashBankOut.query(query)
                    if (cashBankOutImageNotSync.isNotEmpty()){
                        insertDataNotSync(DataNotSync(0,"",cashBankOutImageNotSync.size,TypeNotSync.Gambar.name),TableNameNotSync.ImageCashBankOut)
                    }else{
                        deleteDataNotSync(TableNameNotSync.ImageCashBankOut)
                    }
                }
            }
            return cashBankOut
        }catch (e:Exception){}
        return null
    }

    private fun getSaleNoteImageSyn():Sale?{
        try {
            // All three LIKE filters must hold together, so CardType must start with '0' and
            // contain both '#' and '/'.
            val sale= dbAdapter.daortSale.queryForFirst(dbAdapter.daortSale.queryBuilder().where()
                .like("CardType","%#%").and()
                .like("CardType","0%").and()
                .like("CardType","%/%").and()
                .eq("SynMode",0).prepare())
            // A matching sale with no notes photo path is treated as nothing to upload.
            if (!sale.getNotesPhotoPath().isNullOrEmpty()) return sale
        }catch (ignored: Exception){}
        return null
    }


    private fun getMasterItemNotDownloadGambar2():MasterItemNotDownloaded?{
        try {
            // The inner join keeps only entries whose item exists locally under the same DeviceNo;
            // if none remain, indexing [0] throws and the catch returns null.
            val query="SELECT d.* FROM MasterItemNotDownloaded d INNER JOIN masteritem s ON s.RealItemID=d.ItemID AND s.DeviceNo=d.DeviceNo WHERE d.SynMode=3"
            val masterItemNotDownloaded= dbAdapter.daortMasterItemNotDownloaded.queryRaw(query,dbAdapter.daortMasterItemNotDownloaded.rawRowMapper).results
            return masterItemNotDownloaded[0]
        }catch (ignored: Exception){
        }
        return null
    }

    private fun getMasterItemNotDownloaded(): MasterItemNotDownloaded?{
        try {
            // The master getters share one table and differ only in SynMode: 2 items, 4
            // categories, 5 discounts, 6 modifiers, 7 taxes, 8 opsi makan, and 3 is read by the
            // join above.
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",2).prepare()
            )
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterCategoryNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",4).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterDiscountNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",5).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterModifierNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",6).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterTaxNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",7).prepare())
        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterOpsiMakanNotDownloaded(): MasterItemNotDownloaded? {
        try {
            return dbAdapter.daortMasterItemNotDownloaded.queryForFirst(dbAdapter.daortMasterItemNotDownloaded.queryBuilder().where().eq("SynMode",8).prepare())
        }catch (ignored: Exception){}
        return null
    }


    private fun getSaleNotDownloaded():SaleNotDownloaded?{
        try {
            return dbAdapter.daortSaleNotDownloaded.queryForFirst(dbAdapter.daortSaleNotDownloaded.queryBuilder().where().eq("SynMode",2).prepare())
        }catch (e:Exception){
        }
        return null
    }

    private fun getPurchaseNotDownloaded():PurchaseNotDownloaded?{
        try {
            return dbAdapter.daortPurchaseNotDownloaded.queryForFirst(dbAdapter.daortPurchaseNotDownloaded.queryBuilder().where().eq(
                "SynMode",2).prepare())
        }catch (e:Exception){
        }
        return null
    }

    private fun getSaleNotUnlocked():SaleNotDownloaded?{
        try {
            // SynMode 1 selects sales waiting to be unlocked; getSaleNotDownloaded reads SynMode 2
            // from the same table.
            return dbAdapter.daortSaleNotDownloaded.queryForFirst(dbAdapter.daortSaleNotDownloaded.queryBuilder().where().eq("SynMode",1).prepare())
        }catch (ignored: Exception){
        }
        return null
    }

    private fun getPurchaseNotSync():Purchase?{
        try {
            // A purchase counts as pending when SynMode is 1 or 2.
            val query= dbAdapter.daortPurchase.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare()
            val purchase= dbAdapter.daortPurchase.queryForFirst(query)
            if (purchase!= null){
                val purchaseNotSync=dbAdapter.daortPurchase.query(query)
                if (purchaseNotSync.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0,"",purchaseNotSync.size,TypeNotSync.Transaksi.name),TableNameNotSync.Purchase)
                }else{
                    deleteDataNotSync(TableNameNotSync.Purchase)
                }
            }else{
                // With no pending purchase the counter row is removed first; the non-null
                // assertion below then throws and the catch returns null.
                deleteDataNotSync(TableNameNotSync.Purchase)
            }
            val hm = HashMap<String, Any>()
            hm["TransactionID"]=purchase!!.RealTransactionID
            hm["TransactionDeviceNo"]=purchase.DeviceNo
            // Detail rows are matched on both TransactionID and TransactionDeviceNo.
            val purchaseItemDetails =dbAdapter.daortPurchaseItemDetail.queryForFieldValues(hm)
            // The details are copied into a new ArrayList before being attached to the purchase.
            purchase.Details_Item=ArrayList(purchaseItemDetails)
            return purchase
        }catch (ignored: Exception){}
        return null
    }

    private fun getStockOpnameNotSync(): StockOpname?{
        try {
            return dbAdapter.daortStockOpname.queryForFirst(dbAdapter.daortStockOpname.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (e: Exception){
            // Only this getter logs its failure; the others drop it silently.
            Log.d("UploadWorker",e.toString())
        }
        return null
    }

    private fun getStockOpnameDetailNotSync(): StockOpnameDetail?{
        try {
            return dbAdapter.daortStockOpnameDetail.queryForFirst(dbAdapter.daortStockOpnameDetail.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (ignored: Exception){}
        return null
    }

    private fun getMasterSupplierNotSync(): MasterSupplier?{
        try {
            return dbAdapter.daortMasterSupplier.queryForFirst(dbAdapter.daortMasterSupplier.queryBuilder().where().eq("SynMode",1).or().eq("SynMode",2).prepare())

        }catch (ignored: Exception){}
        return null
    }





}
