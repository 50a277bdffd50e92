package com.brinolia.nuta.service

import androidx.work.Worker
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.CashBankOut
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.GopayTransaction
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.LogSync
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.RecycleBin
import com.brinolia.nuta.dataclass.TableNameNotSync
import com.brinolia.nuta.dataclass.TypeNotSync
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.download.DownloadJSON

// This file holds one section of the UploadWorker class: the routines that check which local
// records still await synchronisation, record their counts, and fetch pending images.
// Members used here but declared in other sections:
//   private fun insertDataNotSync(dataNotSync: DataNotSync, tableNameNotSync: TableNameNotSync)
//   private fun deleteDataNotSync(tableNameNotSync: TableNameNotSync)
class UploadWorker : Worker, DownloadJSON.OnDownloadInteractionListener {

    private lateinit var dbAdapter: DBAdapter

    /**
     * Finds the first access permission still waiting for upload (SynMode 1 or 2) and records how
     * many there are in the not-synced list. Any exception gives null, which callers cannot tell
     * apart from having nothing pending.
     */
    private fun getAccessPermissionNotSync(): AccessPermission? {

        return try {
            val query = dbAdapter.daoAccessPermission.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daoAccessPermission.queryForFirst(statement)
            if (result != null) {
                // The same prepared statement is run again to count every pending row, so the
                // recorded count is the full backlog, not just the one returned.
                val list = dbAdapter.daoAccessPermission.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Izin.name),
                            TableNameNotSync.AccessPermission)
                } else {
                    deleteDataNotSync(TableNameNotSync.AccessPermission)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.AccessPermission)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Besides recording the pending count, this fills in the first pending item's ingredient,
     * variant and modifier details so the item can be sent whole.
     */
    private fun getMasterItemNotSync(): MasterItem? {
        return try {
            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.masterItemRuntimeDao.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Produk.name),
                            TableNameNotSync.MasterItem)
                } else {
                    deleteDataNotSync(TableNameNotSync.MasterItem)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.MasterItem)

            }

            val map = HashMap<String, Any?>()
            // When no row has SynMode 1 or 2, result is null here, so the !! throws and the catch
            // returns null after the not-synced entry has already been deleted.
            map["ItemID"] = result!!.RealItemID
            map["ItemDeviceNo"] = result.DeviceNo

            val varian = dbAdapter.daortMasterVarian
            val modifier = dbAdapter.daortMasterItemDetailModifier
            val ingredient = dbAdapter.daortMasterItemDetail
            // The detail lists are matched on both ItemID and DeviceNo, using the item's
            // RealItemID, so details from another device with the same item id are not attached.
            result.Details_Ingredients = ArrayList(ingredient.queryForFieldValues(map))
            result.Details_Varian = ArrayList(varian.queryForFieldValues(map))
            result.Details_Modifier = ArrayList(modifier.queryForFieldValues(map))

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getCashBankOutNotSync(): CashBankOut? {
        return try {
            val query = dbAdapter.daortCashBankOut.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortCashBankOut.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortCashBankOut.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.CashBankOut)
                } else {
                    deleteDataNotSync(TableNameNotSync.CashBankOut)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.CashBankOut)
            }

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getCashBankInNotSync(): CashBankIn? {
        return try {
            val query = dbAdapter.daortCashBankIn.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortCashBankIn.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortCashBankIn.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.CashBankIn)
                } else {
                    deleteDataNotSync(TableNameNotSync.CashBankIn)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.CashBankIn)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Pending Gopay transactions are counted under the Transaksi type, like the cash-in and
     * cash-out records.
     */
    private fun getGopayTransactionNotSync(): GopayTransaction? {
        return try {
            val query = dbAdapter.daortGopay.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortGopay.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortGopay.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Transaksi.name),
                            TableNameNotSync.AccessPermission)
                } else {
                    deleteDataNotSync(TableNameNotSync.AccessPermission)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.AccessPermission)
            }
            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getOptionNotSync(): GoposOptions? {
        return try {
            val query = dbAdapter.daortGoposOptions.queryBuilder()
            query.where().eq("SynMode", 1).or().eq("SynMode", 2)
            val statement = query.prepare()

            val result = dbAdapter.daortGoposOptions.queryForFirst(statement)
            if (result == null) {
                deleteDataNotSync(TableNameNotSync.GoposOption)
            } else {
                // Options are tracked as a single pending entry, so the count is always 1 rather
                // than a row count.
                insertDataNotSync(DataNotSync(0, "", 1, TypeNotSync.Pengaturan.name),
                        TableNameNotSync.GoposOption)
            }

            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The logo is pending while IsImageSync is false, whatever the SynMode, so it can be queued
     * even after the option values themselves have synced.
     */
    private fun getOptionLogoNotSync(): GoposOptions? {
        return try {
            val query = dbAdapter.daortGoposOptions.queryBuilder()
            query.where().eq("IsImageSync", false)
            val statement = query.prepare()

            val result = dbAdapter.daortGoposOptions.queryForFirst(statement)
            if (result == null) {
                deleteDataNotSync(TableNameNotSync.OptionLogo)
            } else {
                insertDataNotSync(DataNotSync(0, "", 1, TypeNotSync.Gambar.name),
                        TableNameNotSync.OptionLogo)
            }

            result
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Only SynMode 1 is read here; unlike the other tables, SynMode 2 rows are not picked up.
     */
    private fun getLogSync(): LogSync? {

        try {
            val query = dbAdapter.daoLogSync.queryBuilder()
            query.where().eq("SynMode", 1)
            val statement = query.prepare()

            return dbAdapter.daoLogSync.queryForFirst(statement)
        } catch (e: Exception) {

        }
        return null

    }

    private fun getRecycleBin(): MutableList<RecycleBin>? {
        try {
            // Takes at most 20 recycle-bin rows per call, skipping rows with no TransactionID, so
            // a large bin is drained over several runs.
            return dbAdapter.daortRecycleBin.queryRaw("SELECT * FROM RecycleBin WHERE TransactionID IS NOT NULL LIMIT 0,20", dbAdapter.daortRecycleBin.rawRowMapper).results as MutableList<RecycleBin>
        } catch (e: Exception) {

        }
        return null

    }

    /**
     * Images are only queued for items with SynMode 0, so an item whose data is still pending is
     * uploaded first and its image follows on a later run.
     */
    private fun getImageNotSync(): MasterItem? {
        return try {

            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("IsImageSync", false).and().eq("SynMode", 0)
            val statement = query.prepare()

            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.masterItemRuntimeDao.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Gambar.name),
                            TableNameNotSync.ImageMasterItem)
                } else {
                    deleteDataNotSync(TableNameNotSync.ImageMasterItem)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.ImageMasterItem)

            }

            result
        } catch (e: Exception) {
            null
        }

    }

    private fun getUserImageNotSync(): User? {
        return try {

            val query = dbAdapter.daortUser.queryBuilder()
            // Same rule as for item images: a user's picture waits until the user record itself
            // has SynMode 0.
            query.where().eq("IsImageSync", false).and().eq("SynMode", 0)
            val statement = query.prepare()

            val result = dbAdapter.daortUser.queryForFirst(statement)
            if (result != null) {
                val list = dbAdapter.daortUser.query(statement)
                if (list.isNotEmpty()) {
                    insertDataNotSync(DataNotSync(0, "", list.size, TypeNotSync.Gambar.name),
                            TableNameNotSync.ImageUser)
                } else {
                    deleteDataNotSync(TableNameNotSync.ImageUser)
                }
            } else {
                deleteDataNotSync(TableNameNotSync.ImageUser)

            }
            result
        } catch (e: Exception) {
            null
        }

    }


    private fun getMasterItemNotDownloadGambar(): MasterItem? {
        return try {
            val query = dbAdapter.masterItemRuntimeDao.queryBuilder()
            query.where().eq("ImageHasBeenDownloaded", false)

            // queryForFirst yields null when every item has been downloaded; reading ImageLink
            // then throws, and the catch turns that into a null result.
            val result = dbAdapter.masterItemRuntimeDao.queryForFirst(query.prepare())

            // Nothing to download when the item has no image link at all
            if (result.ImageLink.isEmpty() && result.OnlineImageFullPath.isEmpty()) return null
            result
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Looks only at cash-out records from this device, taken from goposOptions.DeviceNo, whose
     * image has not been downloaded yet.
     */
    private fun getCashBankOutNotDownloadImage(goposOptions: GoposOptions): CashBankOut? {
        return try {
            val query = dbAdapter.daortCashBankOut.queryBuilder()
            query.where().eq("IsImageDownloaded", false).and().eq("DeviceNo", goposOptions.DeviceNo)

            val output = dbAdapter.daortCashBankOut.queryForFirst(query.prepare())
            // Only an item whose ImageURL is not empty is returned for download. An item with an
            // empty URL is flagged here so the next call moves on to the next row.
            if (output.ImageURL.isNotEmpty()) return output
            // Without an image URL there is nothing to fetch, so mark it as downloaded
            dbAdapter.getWritableDatabase().execSQL("UPDATE CashBankOut SET IsImageDownloaded= 1 WHERE RealTransactionID=${output.RealTransactionID} AND DeviceNo=${goposOptions.DeviceNo}")
            null
        } catch (e: Exception) {
            null
        }
    }
}
