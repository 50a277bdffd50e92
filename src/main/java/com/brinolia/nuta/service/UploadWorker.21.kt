package com.brinolia.nuta.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.j256.ormlite.stmt.PreparedQuery
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.MasterArea
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDiningTable
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterModifierDetailIngredients
import com.brinolia.nuta.dataclass.MasterModifierPriceByType
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.MasterSatuan
import com.brinolia.nuta.dataclass.MasterWaitress
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON

// Helpers that look up each master table's rows still waiting to be synced,
// then record or clear their pending entry.
class UploadWorker(val context: Context, params: WorkerParameters) : Worker(context, params),DownloadJSON.OnDownloadInteractionListener {

    /**
     * Must be assigned before any helper runs; reading it uninitialized throws, and each helper's
     * catch turns that into a null return.
     */
    private lateinit var dbAdapter: DBAdapter

    /**
     * Returns the first customer row with SynMode 1 or 2, or null. Unlike most helpers here it
     * neither records nor clears a pending entry for its table.
     */
    private fun getMasterCustomerNotSync(): MasterCustomer? {
        try {
            val preB: PreparedQuery<MasterCustomer> =
                dbAdapter.daortMasterCustomer.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            // queryForFirst yields null when no row matches, so null means either nothing pending
            // or a failed query.
            return dbAdapter.daortMasterCustomer.queryForFirst(preB)
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Returns the first waitress row with SynMode 1 or 2, or null. Like the customer helper, it
     * leaves the pending-entry table untouched.
     */
    private fun getMasterWaitressNotSync(): MasterWaitress? {
        try {
            val preB: PreparedQuery<MasterWaitress> =
                dbAdapter.daortMasterWaitress.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            return dbAdapter.daortMasterWaitress.queryForFirst(preB)
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Returns the first user row with SynMode 1 or 2 and keeps the User pending entry in step with
     * how many such rows exist.
     */
    private fun getUserNotSync(): User? {
        try {
            val preB: PreparedQuery<User> =
              dbAdapter.daortUser.queryBuilder().where().eq("SynMode", 1).or()
                  .eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortUser.queryForFirst(preB)
            if (dt!=null){
                val result :List<User> = dbAdapter.daortUser.query(preB)
                if (result.isNotEmpty()){
                    // Users are counted under TypeNotSync.Akun; the count equals the number of
                    // user rows still in SynMode 1 or 2.
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Akun.name),
                        TableNameNotSync.User)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.User)
                }
            }
            else{
                // With no pending rows the entry is deleted, so a table that has fully synced
                // stops being listed.
                deleteDataNotSync(  TableNameNotSync.User)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    private fun getOpenCloseOutletNotSync(): OpenCloseOutlet? {
        try {
            val preB: PreparedQuery<OpenCloseOutlet> =
                dbAdapter.daortOpenCloseOutlet.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            // Whenever this returns a row, a second query over the same filter is run to count
            // every pending row, so the pending entry reflects the full count and not just the
            // first match.
            val dt= dbAdapter.daortOpenCloseOutlet.queryForFirst(preB)
            if (dt!=null){
                val result :List<OpenCloseOutlet> = dbAdapter.daortOpenCloseOutlet.query(preB)
                // The else branch only runs if rows were synced between queryForFirst and query;
                // it clears the pending entry so a stale count is not left behind.
                if (result.isNotEmpty()){
                   // The count is result.size; for example, three open/close rows in SynMode 1 or
                   // 2 record a pending entry with count 3 under TypeNotSync.Transaksi.
                   insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Transaksi.name),
                       TableNameNotSync.OpenCloseOutlet)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.OpenCloseOutlet)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.OpenCloseOutlet)
            }
            return dt
        } catch (e: Exception) {
            // Any failure, including one raised by insertDataNotSync or deleteDataNotSync, is
            // reported as null, which callers cannot tell apart from "nothing pending".
            return null
        }
    }
    /**
     * Same pattern for categories, counted under TypeNotSync.Kategori.
     */
    private fun getMasterCategoryNotSync(): MasterCategory? {
        try {
            val preB: PreparedQuery<MasterCategory> =
                dbAdapter.daortMasterCategory.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterCategory.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterCategory> = dbAdapter.daortMasterCategory.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Kategori.name),
                        TableNameNotSync.MasterCategory)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.MasterCategory)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.MasterCategory)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Same pattern for units, counted under TypeNotSync.Satuan.
     */
    private fun getMasterSatuanNotSync(): MasterSatuan? {
        try {
            val preB: PreparedQuery<MasterSatuan> =
                dbAdapter.daortMasterSatuan.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt =  dbAdapter.daortMasterSatuan.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterSatuan> = dbAdapter.daortMasterSatuan.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Satuan.name),
                        TableNameNotSync.MasterSatuan)
                }
                else{
                    deleteDataNotSync(  TableNameNotSync.MasterSatuan)
                }
            }
            else{
                deleteDataNotSync(  TableNameNotSync.MasterSatuan)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Same pattern for modifiers, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierNotSync(): MasterModifier? {
        try {
            val preB: PreparedQuery<MasterModifier> =
                dbAdapter.daortMasterModifier.queryBuilder().where()
                    .eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt= dbAdapter.daortMasterModifier.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifier> = dbAdapter.daortMasterModifier.query(preB)
                if (result.isNotEmpty()){
                    // MasterModifier, MasterModifierDetail and MasterModifierPriceByType all
                    // report under TypeNotSync.Pilihan but keep separate entries keyed by their
                    // own TableNameNotSync value, so each table's count stays independent.
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifier)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifier)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifier)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier details, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierDetailNotSync(): MasterModifierDetail? {
        try {
            val preB: PreparedQuery<MasterModifierDetail> =
                dbAdapter.daortMasterModifierDetail.queryBuilder().where()
                    .eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortMasterModifierDetail.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifierDetail> = dbAdapter.daortMasterModifierDetail.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifierDetail)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifierDetail)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifierDetail)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier detail ingredients, counted under TypeNotSync.Bahan.
     */
    private fun getMasterModifierDetailIngredientsNotSync(): MasterModifierDetailIngredients? {
        try {
            val preB: PreparedQuery<MasterModifierDetailIngredients> =
                dbAdapter.daortMasterModifierDetailIngredients.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
            val dt = dbAdapter.daortMasterModifierDetailIngredients.queryForFirst(preB)
            if (dt!=null){
                    val result :List<MasterModifierDetailIngredients> = dbAdapter.daortMasterModifierDetailIngredients.query(preB)
                    if (result.isNotEmpty()){
                        insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Bahan.name),
                            TableNameNotSync.MasterModifierDetailIngredients)
                    }
                    else{
                        deleteDataNotSync( TableNameNotSync.MasterModifierDetailIngredients)
                    }
                }
             else{
                deleteDataNotSync( TableNameNotSync.MasterModifierDetailIngredients)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Same pattern for modifier prices by type, counted under TypeNotSync.Pilihan.
     */
    private fun getMasterModifierPriceByTypeNotSync(): MasterModifierPriceByType? {
        try {
            val preB: PreparedQuery<MasterModifierPriceByType> =
                dbAdapter.daortMasterModifierPriceByType.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterModifierPriceByType.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterModifierPriceByType> = dbAdapter.daortMasterModifierPriceByType.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Pilihan.name),
                        TableNameNotSync.MasterModifierPriceByType)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterModifierPriceByType)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterModifierPriceByType)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Same pattern for dining tables, counted under TypeNotSync.Meja.
     */
    private fun getMasterDiningTableNotSync(): MasterDiningTable? {
        try {
            val preB: PreparedQuery<MasterDiningTable> =
                dbAdapter.daortMasterDiningTable.queryBuilder().where().eq(
                    "SynMode",
                    1
                ).or().eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterDiningTable.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterDiningTable> = dbAdapter.daortMasterDiningTable.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Meja.name),
                        TableNameNotSync.MasterDiningTable)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterDiningTable)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterDiningTable)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Same pattern for areas, counted under TypeNotSync.Area.
     */
    private fun getMasterAreaNotSync(): MasterArea? {
        try {
            val preB: PreparedQuery<MasterArea> =
                dbAdapter.daortMasterArea.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
            val dt= dbAdapter.daortMasterArea.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterArea> = dbAdapter.daortMasterArea.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Area.name),
                        TableNameNotSync.MasterArea)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterArea)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterArea)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }
    /**
     * Same pattern for dining options, counted under TypeNotSync.Tipe.
     */
    private fun getMasterOpsiMakanNotSync(): MasterOpsiMakan? {
        try {
            val preB: PreparedQuery<MasterOpsiMakan> =
                dbAdapter.daortMasterOpsiMakan.queryBuilder().where().eq("SynMode", 1).or()
                    .eq("SynMode", 2).prepare()
           val dt= dbAdapter.daortMasterOpsiMakan.queryForFirst(preB)
            if (dt!=null){
                val result :List<MasterOpsiMakan> = dbAdapter.daortMasterOpsiMakan.query(preB)
                if (result.isNotEmpty()){
                    insertDataNotSync(DataNotSync(0, "", result.size, TypeNotSync.Tipe.name),
                        TableNameNotSync.MasterOpsiMakan)
                }
                else{
                    deleteDataNotSync( TableNameNotSync.MasterOpsiMakan)
                }
            }
            else{
                deleteDataNotSync( TableNameNotSync.MasterOpsiMakan)
            }
            return dt
        } catch (e: Exception) {
            return null
        }
    }



}
