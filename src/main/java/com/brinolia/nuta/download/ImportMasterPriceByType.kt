/*
 * Imports one price by type JSON object into MasterPriceByType as an insert or an update. It also
 * deletes rows either by real ID and device or by item. singleImport looks for an existing row
 * only in CHECK_IS_EXIST mode; in any other mode it sets the keys and always creates. The lookup
 * and singleDelete both match columnRealID together with DeviceNo, so the same real ID on two
 * devices stays as two rows. Failures are recorded with Crashlytics and end in a 0 return, or in
 * deleteByItem are swallowed.
 */
package com.brinolia.nuta.download

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterPriceByType
import com.brinolia.nuta.jsondataimport.JsonDataHandler
import java.sql.SQLException
import org.json.JSONException
import org.json.JSONObject

class ImportMasterPriceByType(db: DBAdapter) :
        JsonDataHandler(db, "MasterPriceByType", "RealPriceByTypeID", "ID") {
    override fun singleImport(jsonObject: JSONObject, mode: Int): Int {
        var masterPriceByType: MasterPriceByType
        var isUpdate = false
        try {
            masterPriceByType = MasterPriceByType()
            val daoPriceByType = mDBAdapter.daoPriceByType
            if (mode == JsonDataHandler.CHECK_IS_EXIST) {
                val queryBuilder = daoPriceByType.queryBuilder()
                val where = queryBuilder.where()
                //masukan parameter where ke dalam prepare statement
                where.eq(columnRealID, jsonObject.getInt(columnPK))
                        .and().eq("DeviceNo", jsonObject.getInt("DeviceNo"))
                val lisMasterPriceByType = daoPriceByType.query(where.prepare())
                // Example: JSON with ID 12 and DeviceNo 3 matches a stored row with real ID 12 on
                // device 3, so that row is reused and keeps its local id; without a match, a new
                // row gets real ID 12 and device 3.
                if (lisMasterPriceByType.size > 0) {
                    masterPriceByType = lisMasterPriceByType[0]
                    isUpdate = true
                } else {
                    masterPriceByType.deviceNo = jsonObject.getInt("DeviceNo")
                    masterPriceByType.realPriceByTypeId = jsonObject.getInt(columnPK)
                }
            } else {
                masterPriceByType.deviceNo = jsonObject.getInt("DeviceNo")
                masterPriceByType.realPriceByTypeId = jsonObject.getInt(columnPK)
            }
            // These fields are overwritten on both paths, and a missing key throws JSONException
            // before update or create, so nothing is written.
            masterPriceByType.opsiMakanId = jsonObject.getInt("OpsiMakanID")
            masterPriceByType.opsiMakanDeviceNo = jsonObject.getInt("OpsiMakanDeviceNo")
            masterPriceByType.price = jsonObject.getDouble("Price")
            masterPriceByType.itemId = jsonObject.getInt("ItemID")
            masterPriceByType.itemDeviceNo = jsonObject.getInt("ItemDeviceNo")
            masterPriceByType.varianId = jsonObject.getInt("VarianID")
            masterPriceByType.varianDeviceNo = jsonObject.getInt("VarianDeviceNo")
            masterPriceByType.rowVersion = jsonObject.getInt("RowVersion")
            masterPriceByType.createdVersionCode = jsonObject.getInt("CreatedVersionCode")
            masterPriceByType.editedVersionCode = jsonObject.getInt("EditedVersionCode")
            // synMode is reset to 0 on every imported row, new or updated.
            masterPriceByType.synMode = 0
            if (isUpdate) {
                daoPriceByType.update(masterPriceByType)
            } else {
                daoPriceByType.create(masterPriceByType)
            }
            // This returns the real ID taken from the JSON, not the local id; failures fall
            // through to return 0.
            return masterPriceByType.realPriceByTypeId
        } catch (e: JSONException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    override fun singleDelete(realID: Int, deviceNo: Int): Int {
        try {
            val daoPriceByType = mDBAdapter.daoPriceByType
            val queryBuilder = daoPriceByType.queryBuilder()
            val where = queryBuilder.where()
            //masukan parameter where ke dalam prepare statement
            where.eq(columnRealID, realID)
                    .and().eq("DeviceNo", deviceNo)
            val lis = daoPriceByType.query(where.prepare())
            if (lis.size > 0) {
                // The local id of the first match is returned, but every match is deleted.
                val id = lis[0].id
                daoPriceByType.delete(lis)
                return id
            }
        } catch (e: SQLException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * This deletes by the owning item's ID and device rather than by price row, so all price rows
     * for that item go; both values are ints, so only digits are concatenated into the SQL.
     */
    fun deleteByItem(realItemID: Int, deviceNo: Int) {
        try {
            val db = mDBAdapter.writableDatabase
            db.execSQL(
                    ("DELETE FROM MasterPriceByType" +
                            " WHERE ItemID = " + realItemID.toString() +
                            " AND ItemDeviceNo = " + deviceNo.toString())
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
