package com.brinolia.nuta.service

import android.content.Context
import android.database.SQLException
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.j256.ormlite.stmt.PreparedQuery
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.FCMReceived
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LogSync
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.dataclass.MasterSatuan
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON
import java.io.File

/**
 * Background worker that marks local rows as synced once their upload has finished, and keeps the
 * pending-sync counters up to date.
 */
class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams),
        DownloadJSON.OnDownloadInteractionListener{

    private var context: Context = context
    private lateinit var dbAdapter: DBAdapter
    private var fileNames:File? = null
    private var waktuProses:String = ""
    private var errorMsg:String = ""
    private var typeProcess:Int = 0
    private var listPhotoNotes: MutableList<String>? = null
    private var returnValue:String = ""
    private var restOperation:String = ""
    private var showMessage:Boolean = false
    private var curPhotoIndex:Int = 0
    private var coordinate: String? = null
    private val log = LogSync()
    private var photoPath: File? = null
    private var kodePerusahaan : String? = null
    private var agentId:String = ""
    private var donwloadApp: DownloadJSON? = null
    private var dataSync:List<DataNotSync> = ArrayList()
    private var data: LoadCount? =null




    /**
     * Any failure is only printed, including the NullPointerException from a null argument, so the
     * caller cannot tell whether the flag was cleared. The sibling methods behave the same way.
     */
    private fun updateUserSyn(user: User?){
        try{
            // The RowVersion match makes this a no-op when the row was edited after it was read
            // for upload. That row keeps its SynMode and is sent again on the next pass. The same
            // guard is used by every update below that includes RowVersion.
            dbAdapter.writableDatabase.execSQL("UPDATE User SET SynMode=0 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateOpenCloseOutletSyn(openCloseOutlet: OpenCloseOutlet?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE OpenCloseOutlet SET SynMode=0 WHERE"+" OpenID="+openCloseOutlet!!.OpenID+" AND RowVersion="+openCloseOutlet.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterCategorySyn(masterCategory: MasterCategory?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterCategory SET SynMode=0 WHERE"+" CategoryID="+masterCategory!!.CategoryID+" AND RowVersion="+masterCategory.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterSatuanSyn(masterSatuan: MasterSatuan?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterSatuan SET SynMode=0 WHERE"+" SatuanID="+masterSatuan!!.SatuanID+" AND RowVersion="+masterSatuan.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierSyn(masterModifier: MasterModifier?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifier SET SynMode=0 WHERE"+" ModifierID="+masterModifier!!.ModifierID+" AND RowVersion="+masterModifier.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierDetailSyn(masterModifierDetail: MasterModifierDetail?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierDetail SET SynMode=0 WHERE"+" DetailID="+masterModifierDetail!!.DetailID+" AND RowVersion="+masterModifierDetail.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierDetailIngredientsSyn(masterModifierDetailIngredients: MasterModifierDetailIngredients?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierDetailIngredients SET SynMode=0 WHERE"+" DetailIngredientsID="+masterModifierDetailIngredients!!.DetailIngredientsID+" AND RowVersion="+masterModifierDetailIngredients.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterModifierPriceByTypeSyn(masterModifierPriceByType: MasterModifierPriceByType?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterModifierPriceByType SET SynMode=0 WHERE"+" ID="+masterModifierPriceByType!!.ID+" AND RowVersion="+masterModifierPriceByType.rowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterDiningTableSyn(masterDiningTable: MasterDiningTable?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterDiningTable SET SynMode=0 WHERE"+" TableID="+masterDiningTable!!.TableID+" AND RowVersion="+masterDiningTable.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterAreaSyn(masterArea: MasterArea?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterArea SET SynMode=0 WHERE"+" AreaID="+masterArea!!.AreaID+" AND RowVersion="+masterArea.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterOpsiMakanSyn(masterOpsiMakan: MasterOpsiMakan?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterOpsiMakan SET SynMode=0 WHERE"+" OpsiMakanID="+masterOpsiMakan!!.OpsiMakanID+" AND RowVersion="+masterOpsiMakan.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterPriceByType(masterPriceByType: MasterPriceByType?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterPriceByType SET SynMode=0 WHERE"+" ID="+masterPriceByType!!.id+" AND RowVersion="+masterPriceByType.rowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterTaxSyn(masterTax: MasterTax?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterTax SET SynMode=0 WHERE"+" TaxID="+masterTax!!.TaxID+" AND RowVersion="+masterTax.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateMasterDiscountSyn(masterDiscount: MasterDiscount?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterDiscount SET SynMode=0 WHERE"+" DiscountID="+masterDiscount!!.DiscountID+" AND RowVersion="+masterDiscount.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateFCMReceivedSyn(fcm: FCMReceived?){
        try{
            // This has no RowVersion guard, so the flag is cleared for the ReceivedID whatever its
            // current content.
            dbAdapter.writableDatabase.execSQL("UPDATE FCMReceived SET SynMode=0 WHERE"+" ReceivedID="+fcm!!.ReceivedID)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateRecycleSyn(recycleBin: RecycleBin?) {
        try{
            // A recycle-bin entry is deleted once synced rather than flagged, so it is never
            // uploaded twice.
            dbAdapter.daortRecycleBin.delete(recycleBin)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    private fun updateLogSync(logSync: LogSync?){
        try{
            // Matched by ID only, with no RowVersion check.
            dbAdapter.writableDatabase.execSQL("UPDATE LogSync SET SynMode=0 WHERE"+" ID="+logSync!!.syncId)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    private fun updateImageItemSyn(item:MasterItem?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET IsImageSync=1 WHERE"+" ItemID="+item!!.ItemID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageUserSyn(user: User?) {
        try{
            // SynMode=2 marks the row as changed again, so the new PhotoUrl is itself uploaded on
            // a later pass. PhotoUrl is bound as a parameter, and a null value becomes the text
            // "null" through toString().
            dbAdapter.writableDatabase.execSQL("UPDATE User SET PhotoUrl=?,IsImageSync=1,SynMode=2 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion,
                    arrayOf<Any?>(user.PhotoUrl.toString()))
        }catch (e:Exception){
            Log.d("tesUser","throw:"+e)
        }

    }

    private fun updateImageItemSynFail(item:MasterItem?){
        try{
            // IsImageSync=1 with an empty link stops the image from being retried after a failure.
            // The item is left with no image.
            dbAdapter.writableDatabase.execSQL("UPDATE MasterItem SET ImageLink='',IsImageSync=1 WHERE"+" ItemID="+item!!.ItemID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageUserSynFail(user: User?){
        try{
            // As with items, a failed photo is dropped and marked done, so the upload is not
            // attempted again.
            dbAdapter.writableDatabase.execSQL("UPDATE User SET LocalPhotoPath='',IsImageSync=1 WHERE"+" UserID="+user!!.UserID+" AND RowVersion="+user.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageCashBanInSynFail(item: CashBankIn?){
        try{
            // Unlike the item and user failures, IsImageSync is set to 0 here. The entry stays
            // marked as not synced while its ImageURL is cleared.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET ImageURL='', IsImageSync=0 WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBanInSynSuccess(item: CashBankIn?){
        try{
            // The URL is passed as a bound argument. A null URL is stored as the text "null".
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankIn SET ImageURL=?,IsImageSync=1 WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.ImageURL.toString()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBankOutSynFail(item: CashBankOut?){
        try{
            // Mirrors the CashBankIn failure: the URL is cleared and IsImageSync stays 0.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET ImageURL='', IsImageSync=0 WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageSaleSynFail(item: Sale?){
        try{
            // This runs before the SQL, so it still happens if the update below throws.
            item!!.syncPhotoNotes(false)
            // Only CardNumber is cleared. CardType is written back from the in-memory item.
            dbAdapter.writableDatabase.execSQL("UPDATE Sale SET CardNumber='',CardType=? "+"WHERE "
                    +"RealTransactionID="+item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.CardType.toString()))
        }catch(e: SQLException){
            e.printStackTrace()
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    internal fun updateImageCashBankOutSynSuccess(item: CashBankOut?){
        try{
            // The URL is bound as an argument. Failures are logged rather than printed.
            dbAdapter.writableDatabase.execSQL("UPDATE CashBankOut SET ImageURL=?,IsImageSync=1 WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.ImageURL.toString()))
        }catch (e:Exception){
            Log.e("Erorrr",e.toString())
        }
    }
    internal fun updateImageSaleSynSuccess(item: Sale?){
        try{
            // Both values come from the in-memory Sale. Nulls are stored as the text "null".
            dbAdapter.writableDatabase.execSQL("UPDATE Sale SET CardNumber=?,CardType=? "
                    +"WHERE "
                    +"RealTransactionID="+ item!!.RealTransactionID
                    +" AND RowVersion="+item.RowVersion,
                    arrayOf<Any?>(item.CardNumber.toString(), item.CardType.toString()))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * This overload is chosen by argument type and touches GoposOptions, not MasterItem.
     */
    private fun updateImageItemSyn(item: GoposOptions?){
        try{
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET IsImageSync=1 WHERE"+" OptionID="+item!!.OptionID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun updateImageItemSynFail(item: GoposOptions?){
        try{
            // A failed logo upload clears CompanyLogoLink and marks the image done, so it is not
            // retried.
            dbAdapter.writableDatabase.execSQL("UPDATE GoposOptions SET CompanyLogoLink='',IsImageSync=1 WHERE"+" OptionID="+item!!.OptionID+" AND RowVersion="+item.RowVersion)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Returns the first account pending sync and records how many are pending
    private fun getMasterCashBankNotSync(): MasterCashBankAccount? {
        try {
            val preparedQuery: PreparedQuery<MasterCashBankAccount> =
                    dbAdapter.daortMasterCashBank.queryBuilder().where().eq("SynMode", 1).or().eq("SynMode", 2).prepare()
            // The first row is what the caller gets. The full query below is only run to count.
            val data = dbAdapter.daortMasterCashBank.queryForFirst(preparedQuery) as MasterCashBankAccount?

            if (data != null) {
                // This is a second query over the same condition, so the count can differ from the
                // first result if rows change between the two calls.
                val list = dbAdapter.daortMasterCashBank.query(preparedQuery) as List<MasterCashBankAccount>?

                if (list!!.isNotEmpty()) {
                    // The counter holds the number of pending accounts. For example, 3 rows with
                    // SynMode 1 or 2 store a count of 3.
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Rekening.name), TableNameNotSync.MasterCashBankAccount)
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterCashBankAccount)
                }
            } else {
                // With nothing pending, the counter entry is removed rather than set to zero.
                deleteDataNotSync(TableNameNotSync.MasterCashBankAccount)
            }
            return data
        } catch (e: Exception) {
            return null
        }
    }

}
